/*
 * Picks the AdRequestDispatcher for an ad request. The shared FACTORY reads the request's
 * AdFactory and derives a registry key from its source type. It then asks the registered
 * sub-factory for a handler through the protected two-argument method. Callers use the
 * one-argument method through getFactory(). When the sub-factory yields null, FACTORY returns
 * DEFAULT_HANDLER, so the caller never gets null.
 */
package com.nortavan.s.sdk.view.handler;

import com.nortavan.s.sdk.core.ad.data.AdComponent;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.client.JoinType;
import com.nortavan.s.sdk.common.log.Logger;

/**
 * 创建ad处理器的工厂
 *
 */
public abstract class AdHandlerFactory {

    /**
     * Bound to keys that have no implementation; it keeps the base methods, so its two-argument
     * method returns null and FACTORY substitutes DEFAULT_HANDLER.
     */
    public static final AdHandlerFactory EMPTY_FACTORY = new AdHandlerFactory() {
        @Override
        public String toString() {
            return "AdHandlerFactory_Empty";
        }
    };

    static final AdHandlerFactory FACTORY;

    static {
        //ad handler 注册
        AdHandlerFactoryRegistry.registerAll();
        // Registration runs in this static initializer before FACTORY is assigned, so the registry
        // is already filled when FACTORY can first be used.
        FACTORY = new AdHandlerFactory() {
            @Override
            public AdRequestDispatcher createAdHandler(AdComponent adRequest) {
                AdRequest request = adRequest.getAdRequest();
                AdFactory adFactory = adRequest.getAdFactory();
                JoinType joinType = adFactory.getJoinType();
                int factoryRealKey = adFactory.getSourceType();
                //api 接入统一使用 10086 对应的工厂
                if(joinType == JoinType.API){
                    // API joins ignore the source type; for example, source type 101 with
                    // JoinType.API is looked up under key 10086.
                    factoryRealKey = 10086;
                }
                AdHandlerFactory adHandlerFactory = AdHandlerFactoryRegistry.getFactory(factoryRealKey);
                AdRequestDispatcher handler = adHandlerFactory.createAdHandler(request, adFactory);

                Logger.d("ADHRFCT", (handler != null) ? ("AdHandler class = " + handler.getClass().getName()
                        + " , joinType = " + joinType.getStringValue()) : ("createAdHandler = null " + factoryRealKey + " , adHandlerFactory = " + adHandlerFactory));
                return (handler == null) ? AdRequestDispatcher.DEFAULT_HANDLER : handler;
            }
        };
    }

    public AdRequestDispatcher createAdHandler(AdComponent adRequest) {
        return AdRequestDispatcher.DEFAULT_HANDLER;
    }

    /**
     * Sub-factories override this hook; the null default tells FACTORY that no handler exists for
     * the request.
     */
    protected AdRequestDispatcher createAdHandler(AdRequest request, AdFactory adFactory) {
        return null;
    }

    public static AdHandlerFactory getFactory() {
        return FACTORY;
    }

}
