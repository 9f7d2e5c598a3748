/*
 * Supplies the handler for this source's reward-video requests: a new RewardVideoHandler each
 * time, built without the request or configs. Other ad types keep the AdHandlerFactoryAdapter
 * defaults.
 */
package com.nortavan.s.sdk.view.baidu;

import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.core.ad.data.AdFactory;
import com.nortavan.s.sdk.view.handler.AdHandlerFactoryAdapter;
import com.nortavan.s.sdk.view.handler.AdRequestDispatcher;
import com.nortavan.s.sdk.view.reward.RewardVideoHandler;

/**
 * Factory of source 1 (Baidu): reward videos.
 */
public class AdStrategyFactory extends AdHandlerFactoryAdapter {

    @Override
    protected AdRequestDispatcher createRewardVideoHandler(AdRequest request, AdFactory adFactory) {
        return new RewardVideoHandler();
    }
}
