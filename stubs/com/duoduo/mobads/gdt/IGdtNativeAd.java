package com.duoduo.mobads.gdt;

/** Stand-in for the duoduo ad loader's GDT feed loader (see DuoMobAdUtils). */
public interface IGdtNativeAd {
    void loadAD(int count);
}
