/*
 * Stand-in for the Weibo SDK (a sign-in SDK, not rebuilt): interface com.sina.weibo.sdk.auth.WbAuthListener, how a
 * Weibo sign-in ends.
 */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
