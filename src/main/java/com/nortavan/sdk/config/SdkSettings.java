/*
 * Holds process-wide switches on one shared instance reached through getInstance. Each field is
 * volatile, so a value set on one thread is seen by reads on other threads without locking, though
 * several fields set one after another are not updated as one step. Several switches have a setter
 * here but no getter. The server environment lives in a nested config object created once with the
 * instance and kept for its life.
 */
package com.nortavan.sdk.config;

/**
 * The SDK's switches, all off until set: logging, debug mode and the debug drawing options.
 */
public final class SdkSettings {

    private static final SdkSettings INSTANCE = new SdkSettings();

    /**
     * Fixed at 1; getSdkVersion returns it whatever the switches are.
     */
    private static final int SDK_VERSION = 1;

    private volatile boolean debugEnabled;
    private volatile boolean proxyHookEnabled;
    private volatile boolean printLog;
    private volatile boolean tracingHeapStack;
    private volatile boolean useNativeLog;
    private volatile boolean writeLog2File;
    private volatile boolean debugClickStrategy;
    private volatile boolean debugPluginPath;
    private volatile boolean drawCellValue;
    private volatile boolean drawTestPoints;
    private volatile boolean drawCells;
    /**
     * Starts at 0 like any int field, until setHotspotDrawNum is called.
     */
    private volatile int hotspotDrawNum;
    private final ServerEnvConfig serverEnvConfig = new ServerEnvConfig();

    private SdkSettings() {
    }

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public int getSdkVersion() {
        return SDK_VERSION;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isProxyHookEnabled() {
        return proxyHookEnabled;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    public void setTracingHeapStack(boolean tracingHeapStack) {
        this.tracingHeapStack = tracingHeapStack;
    }

    public boolean isTracingHeapStack() {
        return tracingHeapStack;
    }

    public void setUseNativeLog(boolean useNativeLog) {
        this.useNativeLog = useNativeLog;
    }

    public void setWriteLog2File(boolean writeLog2File) {
        this.writeLog2File = writeLog2File;
    }

    public void setDebugClickStrategy(boolean debugClickStrategy) {
        this.debugClickStrategy = debugClickStrategy;
    }

    /**
     * Whether the debug overlay draws the click strategy's points.
     */
    public boolean isStrategyDebugEnabled() {
        // Reads the field that setDebugClickStrategy writes; no getter is named after the field
        // itself.
        return debugClickStrategy;
    }

    public void setDebugPluginPath(boolean debugPluginPath) {
        this.debugPluginPath = debugPluginPath;
    }

    public void setDrawCellValue(boolean drawCellValue) {
        this.drawCellValue = drawCellValue;
    }

    public void setDrawTestPoints(boolean drawTestPoints) {
        this.drawTestPoints = drawTestPoints;
    }

    public void setDrawCells(boolean drawCells) {
        this.drawCells = drawCells;
    }

    public void setHotspotDrawNum(int hotspotDrawNum) {
        this.hotspotDrawNum = hotspotDrawNum;
    }

    public ServerEnvConfig getServerEnvConfig() {
        return serverEnvConfig;
    }

    /**
     * Which environment of the SDK's servers is used.
     */
    public static final class ServerEnvConfig {

        /**
         * 0 until setSdkServerEnv is called; this class has no getter for it.
         */
        private volatile int sdkServerEnv;

        public void setSdkServerEnv(int sdkServerEnv) {
            this.sdkServerEnv = sdkServerEnv;
        }
    }
}
