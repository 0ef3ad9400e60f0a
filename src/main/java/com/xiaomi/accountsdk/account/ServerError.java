package com.xiaomi.accountsdk.account;

import org.json.JSONObject;

/**
 * The error a server response describes: its code, and the title and tips that the server sends
 * for the user.
 */
public class ServerError {
    private final int code;
    private final String title;
    private final String tips;

    public ServerError(JSONObject response) {
        this.code = response.optInt("code", -1);
        this.title = response.optString("title", null);
        this.tips = response.optString("tips", response.optString("description", null));
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }
}
