package com.duoduo.mobads.baidu;

/** Stand-in for the duoduo ad loader's Baidu feed loader (see DuoMobAdUtils). */
public interface IBaiduNative {
    void makeRequest();
}
