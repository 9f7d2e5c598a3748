package com.duoduo.mobads.baidu;

import java.util.List;

/** Stand-in for the duoduo ad loader's Baidu feed callback. */
public interface IBaiduNativeNetworkListener {
    void onNativeLoad(List<INativeResponse> ads);

    void onNativeFail(INativeErrorCode code);
}
