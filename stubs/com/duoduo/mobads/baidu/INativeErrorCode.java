package com.duoduo.mobads.baidu;

/** Stand-in for the duoduo ad loader's Baidu feed error; the app reads nothing from it. */
public interface INativeErrorCode {
}
