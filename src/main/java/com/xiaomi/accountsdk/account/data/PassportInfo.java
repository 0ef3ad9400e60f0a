package com.xiaomi.accountsdk.account.data;

import android.content.Context;

/**
 * What a request to one of the account's services carries: the user ids and that service's token and
 * security. refreshAuthToken replaces a token the server turned down with a new one.
 */
public abstract class PassportInfo implements account.sns.SessionInfo {
    private final String userId;
    private final String serviceId;
    protected String cUserId;
    protected String serviceToken;
    protected String security;

    protected PassportInfo(String userId, String serviceId, String cUserId, String serviceToken, String security) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.cUserId = cUserId;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public String getUserId() {
        return userId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getCUserId() {
        return cUserId;
    }

    public String getEncryptedUserId() {
        return cUserId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    /** Drops the current service token and puts a newly fetched one in its place. */
    public abstract void refreshAuthToken(Context context);
}
