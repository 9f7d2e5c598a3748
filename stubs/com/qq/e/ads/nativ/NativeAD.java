/*
 * Stand-in for the GDT (Tencent ads) SDK's old feed loader; the app only declares a field of it.
 */
package com.qq.e.ads.nativ;

public class NativeAD {
}
