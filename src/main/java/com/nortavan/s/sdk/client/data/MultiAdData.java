package com.nortavan.s.sdk.client.data;

/**
 * One ad of a multi-format load; the type tells native (0) from template (1) ads.
 */
public interface MultiAdData extends AdData {

    int getAdDataType();

    <T extends AdData> T getAdData();

    boolean recycle();
}
