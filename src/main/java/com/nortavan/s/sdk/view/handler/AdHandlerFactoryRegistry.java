/*
 * Maps integer source-type keys to the AdHandlerFactory instances that FACTORY looks up.
 * registerAll fills the map once, and getFactory reads it and never returns null. Keys 106, 108
 * and 109 are bound to EMPTY_FACTORY, and 10086 is the key used for API joins.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.view.csj.CsjAdLoader;
import com.nortavan.s.sdk.view.baidu.AdStrategyFactory;
import com.nortavan.s.sdk.view.dispatch.dsp.DspAdRequestDispatcher;
import com.nortavan.s.sdk.view.feedlist.FeedListAdFactory;
import com.nortavan.s.sdk.view.feeds.FeedsAdFactory;
import com.nortavan.s.sdk.view.juhe.JuHeNativeAdStrategyFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 注册各sdk的创建工厂的地方
 */
final class AdHandlerFactoryRegistry {

    /**
     * A concurrent map, so lookups from any thread read entries without extra locking.
     */
    static Map<Integer, AdHandlerFactory> factories = new ConcurrentHashMap<>();

    static AtomicBoolean registered = new AtomicBoolean();

    /**
     * 开启各sdk的注册，仅注册一次,为各个类型的sdk创建各厂商的定义ad实现工厂
     */
    public static void registerAll() {
        //compareAndSet 保证多线程下只注册一次
        Logger.d("AHRFCYC", "register enter , cr = " + registered.get());
        // Only the caller that flips the flag from false to true performs the puts; every later
        // call just logs and returns.
        if (registered.compareAndSet(false, true)) {
            Logger.d("AHRFCYC", "push to container");
            factories.put(100, new FeedListAdFactory());
            factories.put(101, new CsjAdLoader());
            factories.put(1, new AdStrategyFactory());
            factories.put(105, new DspAdRequestDispatcher());
            factories.put(10086, new JuHeNativeAdStrategyFactory());
            factories.put(106, AdHandlerFactory.EMPTY_FACTORY);
            factories.put(108, AdHandlerFactory.EMPTY_FACTORY);
            factories.put(107, new FeedsAdFactory());
            factories.put(109, AdHandlerFactory.EMPTY_FACTORY);
        }
    }

    public static AdHandlerFactory getFactory(int factoryKey) {
        AdHandlerFactory adHandlerFactory = factories.get(factoryKey);
        Logger.d("AHRFCYC", "find AdHandlerFactory = " + factoryKey);
        // Unknown keys, such as 999, get EMPTY_FACTORY, whose handler creation returns null.
        return (adHandlerFactory != null) ? adHandlerFactory : AdHandlerFactory.EMPTY_FACTORY;
    }
}
