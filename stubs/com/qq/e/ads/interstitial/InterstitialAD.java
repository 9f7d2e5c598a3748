/*
 * Stand-in for the GDT (Tencent ads) SDK's interstitial ad; the app only declares a field of it.
 */
package com.qq.e.ads.interstitial;

public class InterstitialAD {
}
