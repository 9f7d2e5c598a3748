package com.nortavan.s.sdk.client;

/**
 * An error handed to a client listener: a code and a message.
 */
public class AdError {

    /**
     * When an AdRequest load call throws, this is the AdSdkException's code, copied as is.
     */
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
