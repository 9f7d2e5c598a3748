/*
 * Builds an event report as a JSON object, one field per put. create stamps the action and, when a
 * component is given, the request's code id, request id and current source type. createError adds
 * the error code and message on top. report and send both write the JSON to the SDK log.
 */
package com.nortavan.s.sdk.core.report.event;

import com.nortavan.s.sdk.client.AdError;
import com.nortavan.s.sdk.client.AdRequest;
import com.nortavan.s.sdk.common.log.Logger;
import com.nortavan.s.sdk.core.ad.data.AdComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event report of the SDK (exposure, click, error): its action, the request it belongs to and
 * extra fields. The SDK's report server is not reachable from this build, so report writes the
 * event to the SDK log.
 */
public final class ErrorReporter {

    private final JSONObject fields = new JSONObject();

    private ErrorReporter(String action) {
        put("action", action);
    }

    public static ErrorReporter create(String action, AdComponent component) {
        ErrorReporter reporter = new ErrorReporter(action);
        if (component != null) {
            AdRequest request = component.getAdRequest();
            reporter.put("code_id", request.getCodeId());
            reporter.put("request_id", request.getRequestId());
            // This comes from AdFactory.getSourceType, so it is -1 when the factory's current
            // index points past its configs.
            reporter.put("source", component.getAdFactory().getSourceType());
        }
        return reporter;
    }

    public static ErrorReporter createError(AdError error, String action, AdComponent component) {
        ErrorReporter reporter = create(action, component);
        reporter.put("err_code", error.getCode());
        reporter.put("err_msg", error.getMessage());
        return reporter;
    }

    public static ErrorReporter create(AdError error, String action) {
        // With no component, the report carries the action and error fields but no code_id,
        // request_id or source.
        return createError(error, action, null);
    }

    /**
     * A later put with the same key replaces the earlier value. With org.json, a null value
     * removes the key.
     */
    public ErrorReporter putString(String key, String value) {
        put(key, value);
        return this;
    }

    public ErrorReporter putInt(String key, int value) {
        put(key, value);
        return this;
    }

    private void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void report() {
        Logger.i("ErrorReporter", fields.toString());
    }

    public void send() {
        report();
    }
}
