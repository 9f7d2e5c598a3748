package com.baidu.mobad.feeds;

/** Stand-in for the Baidu feed ad SDK's load error. */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
