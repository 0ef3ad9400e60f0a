/*
 * Stand-in for the QQ SDK interface com.tencent.tauth.IUiListener (a sign-in SDK, not rebuilt):
 * how a QQ sign-in ends.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
