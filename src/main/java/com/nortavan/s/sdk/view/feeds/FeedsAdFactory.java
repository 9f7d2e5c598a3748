package com.nortavan.s.sdk.view.feeds;

import com.nortavan.s.sdk.view.handler.AdHandlerFactory;

/**
 * Factory of source 107. This build has no handler for it, so its requests end with the default
 * handler's error.
 */
public class FeedsAdFactory extends AdHandlerFactory {
}
