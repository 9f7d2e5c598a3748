package com.nortavan.s.sdk.client;

/**
 * How a source is joined: through the SDK's own ad server (API) or through a third-party SDK.
 */
public enum JoinType {
    /**
     * Each carries its lower-case name as its string value, for example "api".
     */
    API("api"),
    SDK("sdk");

    private final String stringValue;

    JoinType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
