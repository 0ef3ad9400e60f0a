package com.xiaomi.accountsdk.account.serverpassthrougherror.data;

import org.json.JSONObject;

import java.util.Map;

/**
 * An error that the server hands through to the user: its code and, when the server sends them, the
 * title and message to show. A caller's default info fills what the server left out.
 */
public class PassThroughErrorInfo {
    private final int code;
    private final String title;
    private final String message;

    private PassThroughErrorInfo(int code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    /** Reads "code", "title" and "description" (or "desc") of a server response. */
    public PassThroughErrorInfo(JSONObject response) {
        this(response == null ? -1 : response.optInt("code", -1),
                response == null ? null : emptyToNull(response.optString("title", null)),
                response == null ? null : emptyToNull(response.optString("description", response.optString("desc", null))));
    }

    /** The same fields out of a response already read into a map. */
    public PassThroughErrorInfo(Map<String, ?> response) {
        this(response == null || !(response.get("code") instanceof Number) ? -1 : ((Number) response.get("code")).intValue(),
                response == null ? null : asString(response.get("title")),
                response == null ? null : asString(response.get("description") != null ? response.get("description") : response.get("desc")));
    }

    private static String asString(Object value) {
        return value == null ? null : emptyToNull(String.valueOf(value));
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return message;
    }

    /** This info with each missing title or message taken from {@code defaults}. */
    public PassThroughErrorInfo withDefaults(PassThroughErrorInfo defaults) {
        if (defaults == null) {
            return this;
        }
        return new PassThroughErrorInfo(code, title != null ? title : defaults.title,
                message != null ? message : defaults.message);
    }

    public static class PassThroughErrorInfoBuilder {
        private int code = -1;
        private String title;
        private String message;

        public PassThroughErrorInfoBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public PassThroughErrorInfoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PassThroughErrorInfoBuilder title(String title) {
            return setTitle(title);
        }

        public PassThroughErrorInfoBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public PassThroughErrorInfoBuilder message(String message) {
            return setMessage(message);
        }

        public PassThroughErrorInfoBuilder setDesc(String message) {
            return setMessage(message);
        }

        public PassThroughErrorInfo build() {
            return new PassThroughErrorInfo(code, title, message);
        }
    }

    public static class Builder extends PassThroughErrorInfoBuilder {
    }
}
