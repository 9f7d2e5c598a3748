package com.nortavan.s.sdk.view.strategy;

/**
 * A strategy of the SDK's native strategy engine for one request; ready once the engine has
 * loaded it. The engine is not in this build (see SIndexNative), so nothing here implements this.
 */
public interface Strategy {

    /**
     * True once the engine has loaded this strategy.
     */
    boolean isRealy();
}
