/*
 * Stand-in for the client of the ad SDK's own ad server (not reachable from this build): an error
 * of a load or of a bound ad.
 */
package com.nortavan.s.api.error;

public class ApiError {

    private final int code;
    private final String message;

    public ApiError(int code, String message) {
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
        return "ApiError{code=" + code + ", message=" + message + "}";
    }
}
