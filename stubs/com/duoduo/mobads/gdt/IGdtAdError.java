package com.duoduo.mobads.gdt;

/** Stand-in for the duoduo ad loader's GDT error; the app reads nothing from it. */
public interface IGdtAdError {
}
