package com.nortavan.s.sdk.view.csj;

import com.nortavan.s.sdk.view.handler.AdHandlerFactory;

/**
 * Factory of source 101 (CSJ). This build has no CSJ handler, so its requests end with the
 * default handler's error.
 */
public class CsjAdLoader extends AdHandlerFactory {
}
