package com.duoduo.mobads.gdt;

/** Stand-in for the duoduo ad loader's GDT feed ad; the app's code reads nothing from it yet. */
public interface IGdtNativeAdDataRef {
}
