/*
 * Turns download samples into a smoothed kbps estimate and a stable quality level, shared through
 * one lazily created instance. A level that differs from the stable one becomes pending. It is
 * adopted, and listeners are notified, only after several samples agree and the average clears the
 * stable band by a margin, so brief swings do not flip it.
 */
package com.nortavan.sdk.common.network.bandwidth;

import com.nortavan.s.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 采用 私有静态内部类 创建线程安全单例，使用的时候不用担心初始化或者同步问题
 *
 */
public class BandwidthTracker {

    public interface QualityListener {
        void onQualityChanged(BandwidthQuality newQuality);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final BandwidthTracker INSTANCE = new BandwidthTracker();
    }

    private ExponentialMovingAverage smoother;
    /**
     * True while a pending quality is being confirmed; pendingQuality stays null until measuring
     * first starts.
     */
    private volatile boolean measuring = false;
    private int stableCount;
    private AtomicReference<BandwidthQuality> stableQuality;
    private AtomicReference<BandwidthQuality> pendingQuality;
    private ArrayList<QualityListener> listeners;

    private BandwidthTracker() {
        smoother = new ExponentialMovingAverage(0.05);
        stableQuality = new AtomicReference<>(BandwidthQuality.UNKNOWN);
        listeners = new ArrayList<>();
    }

    public static BandwidthTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 添加采样数据
     *
     * @param bytes                   字节数
     * @param elapsedMilliSeconds 消费时间 单位毫秒 (ms)
     */
    public synchronized void addBandwidthSample(long bytes, long elapsedMilliSeconds) {
        // 如果传入的时间数据为 0，则返回
        if (elapsedMilliSeconds == 0) {
            Logger.d("networkTrace", "addBandwidth return");
            return;
        }

        //将数据 单位 换算为 千比特/秒：字节/毫秒 * 8
        double bandwidth = bytes * 1.0 / elapsedMilliSeconds * 8;
        if (bandwidth < 10.) {
            // 当带宽小于 10kbps，则视为无有效数据直接返回
            Logger.d("networkTrace", "addBandwidth return");
            return;
        }
        // 利用 指数移动平均模型 处理一条采样的数据
        smoother.update(bandwidth);
        Logger.d("networkTrace", "addBandwidth bandwidth = " + bandwidth + " , mValue = " + smoother.getValue());

        // stableCount is not cleared when measuring starts, so the first confirmation needs five
        // samples and later ones count on from 1.
        if (measuring) {
            stableCount++;
            // A change in the raw level cancels the confirmation; the next sample starts a new one
            // if that level still differs from the stable one.
            if (getCurrentQuality() != pendingQuality.get()) {
                measuring = false;
                stableCount = 1;
            }
            if (stableCount >= 5.) {
                if (shouldSwitchQuality()) {
                    measuring = false;
                    stableCount = 1;
                    stableQuality.set(pendingQuality.get());
                    notifyListeners();
                }
            }
        } else {
            if (stableQuality.get() != getCurrentQuality()) {
                measuring = true;
                pendingQuality = new AtomicReference<>(getCurrentQuality());
            }
        }
    }

    /**
     * A switch is allowed only when the average goes above 1.25 times the stable band's upper
     * bound or below 0.8 times its lower one; with FAIR stable (150 to 550), 600 is rejected and
     * 700 accepted, and UNKNOWN accepts at once.
     */
    private boolean shouldSwitchQuality() {
        boolean result = true;
        if (smoother == null) return false;
        double upper = 0;
        double lower = 0;
        if (stableQuality.get() == BandwidthQuality.POOR) {
            upper = 150.;
            lower = 0.;
        } else if (stableQuality.get() == BandwidthQuality.FAIR) {
            upper = 550.;
            lower = 150.;
        } else if (stableQuality.get() == BandwidthQuality.GOOD) {
            upper = 2000.;
            lower = 550.;
        } else if (stableQuality.get() == BandwidthQuality.EXCELLENT) {
            upper = Float.MAX_VALUE;
            lower = 2000.;
        } else {
            return true;
        }
        double average = smoother.getValue();
        if (average > upper) {
            if (average > upper * 1.25) {
                result = true;
            } else {
                result = false;
            }
        } else if (average < lower * .8) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Leaves measuring, pendingQuality and stableCount as they are.
     */
    public void reset() {
        if (smoother != null) {
            smoother.reset();
        }
        stableQuality.set(BandwidthQuality.UNKNOWN);
    }


    /**
     * 当前网络情况
     *
     * @return 当前网络情况
     */
    public synchronized BandwidthQuality getCurrentQuality() {
        if (smoother == null) return BandwidthQuality.UNKNOWN;
        return qualityFor(smoother.getValue());
    }

    /**
     * Bands in kbps: below 150 is POOR, below 550 FAIR, below 2000 GOOD, and anything higher
     * EXCELLENT, so 1000 gives GOOD; a negative estimate gives UNKNOWN.
     */
    private BandwidthQuality qualityFor(double bandwidthEstimate) {
        if (bandwidthEstimate < 0)
            return BandwidthQuality.UNKNOWN;
        if (bandwidthEstimate < 150)
            return BandwidthQuality.POOR;
        if (bandwidthEstimate < 550)
            return BandwidthQuality.FAIR;
        if (bandwidthEstimate < 2000)
            return BandwidthQuality.GOOD;
        return BandwidthQuality.EXCELLENT;
    }

    /**
     * 网络平均速度
     *
     * @return 网络平均速度 -1为 网络不可用
     */
    public synchronized double getAverageBandwidth() {
        if (smoother == null) {
            return -1;
        }
        return smoother.getValue();
    }

    /**
     * Gives each listener, in list order, the newly adopted stable quality; it is called only from
     * addBandwidthSample while that method's lock is held.
     */
    private void notifyListeners() {
        int s = listeners.size();
        for (int i = 0; i < s; i++) {
            listeners.get(i).onQualityChanged(stableQuality.get());
        }
    }

}
