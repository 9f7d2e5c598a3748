/*
 * Wraps an object in a dynamic proxy that times calls to MethodProbe-annotated methods while debug
 * mode is on. Those calls are reported to Collector and DebugSink. wrap decides whether to proxy
 * at all, and getProxy builds the proxy over the target's interfaces. invoke forwards each call,
 * adding probe steps around annotated methods.
 */
package com.nortavan.sdk.debug;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.sdk.config.SdkSettings;
import com.nortavan.s.sdk.debug.annotation.MethodProbe;
import com.nortavan.s.sdk.debug.collector.Collector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TimingProxy<T> implements InvocationHandler {

    protected T target;

    private TimingProxy(T target) {
        super();
        this.target = target;
        Logger.d("AOPDGGER","targetObject = " + target);
    }

    private TimingProxy(){
        super();
    }

    /**
     * If debug is off when this is called, the target itself is returned and its calls are never
     * intercepted.
     */
    public static <T> T wrap(T target,Class<?> tClass) {
        if(SdkSettings.getInstance().isDebugEnabled()){
            return (T)new TimingProxy<T>(target).getProxy();
        }else{
            return target;
        }
    }

    public static <T> T wrap(T target) {
        // The target must implement at least one interface, or indexing the empty array throws.
        return wrap(target, target.getClass().getInterfaces()[0]);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        try {
            Object result = null;
            Logger.d("AOPDGGER", "invoke enter , mname = " + method.getName());
            // This is checked on every call, so once debug is turned off, a proxy passes calls
            // straight through.
            if(SdkSettings.getInstance().isDebugEnabled()) {
                MethodProbe mp = method.getAnnotation(MethodProbe.class);
                if(mp != null){
                    // 256: before the call, 512: after the call
                    notifyAspect(mp, 256, method, args, 0);
                    long begin = System.currentTimeMillis();
                    // An exception from the target arrives wrapped and is caught below, where the
                    // original exception is thrown on to the caller.
                    result = method.invoke(target, args);
                    // If the target throws, neither the timing line nor the after-call
                    // notification happens.
                    long end = System.currentTimeMillis();
                    if(mp.methodArgs()){
                        DebugSink.DEFAULT_SINK.accept("method(" + method.getName() + ") used time = (" + (end - begin) + ")");
                    }
                    notifyAspect(mp, 512, method, args, 0);
                }else{
                    result = method.invoke(target, args);
                }
            }else{
                result = method.invoke(target, args);
            }
            return result;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void notifyAspect(MethodProbe mp, int pos, Method method, Object[] args, long obj) {
        if(mp == null)
            return;
        int bufferSize = mp.bufferSize();
        // bufferSize acts as a bit mask: with 768 both 256 and 512 pass, and with 256 only the
        // before-call collection runs.
        if((pos & bufferSize) != 0){
            Collector.methodCollector().collect(DebugSink.DEFAULT_SINK, mp, method, args, null);
        }
    }
    
    @SuppressWarnings("unchecked")
    public T getProxy() {
        return (T)Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), this);
    }

}
