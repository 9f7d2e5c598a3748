package com.nortavan.s.sdk.view.feedlist;

import com.nortavan.s.sdk.view.handler.AdHandlerFactory;

/**
 * Factory of source 100. This build has no handler for it, so its requests end with the default
 * handler's error.
 */
public class FeedListAdFactory extends AdHandlerFactory {
}
