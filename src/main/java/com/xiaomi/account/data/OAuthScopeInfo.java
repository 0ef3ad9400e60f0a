/*
 * Mutable holder for the values of an OAuth authorization request: client, scope, redirect, user
 * and device fields plus the scope descriptions. It has no logic beyond getters and setters, so
 * each field is null until its setter runs and nothing checks the values. Callers fill it with
 * setters and read it back with the matching getters.
 */
package com.xiaomi.account.data;

import java.util.List;

public class OAuthScopeInfo {
    /**
     * The leading underscore is part of the name, and its accessors keep it as get_ssign and
     * set_ssign.
     */
    private String _ssign;
    private String clientId;
    private String followUp;
    private String scopeId;
    private String redirectUri;
    private String userId;
    private String switchAccountUrl;
    private String clientIconUrl;
    private String clientName;
    private String userNickName;
    private String userIcon;
    /**
     * Holds a list of description strings rather than a single value.
     */
    private List<String> scopeDescriptions;
    private String deviceId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getFollowUp() {
        return followUp;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String get_ssign() {
        return _ssign;
    }

    public void set_ssign(String _ssign) {
        this._ssign = _ssign;
    }

    public String getSwitchAccountUrl() {
        return switchAccountUrl;
    }

    public void setSwitchAccountUrl(String switchAccountUrl) {
        this.switchAccountUrl = switchAccountUrl;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientIconUrl() {
        return clientIconUrl;
    }

    public void setClientIconUrl(String clientIconUrl) {
        this.clientIconUrl = clientIconUrl;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public List<String> getScopeDescriptions() {
        return scopeDescriptions;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes by the caller show
     * through the getter.
     */
    public void setScopeDescriptions(List<String> scopeDescriptions) {
        this.scopeDescriptions = scopeDescriptions;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
