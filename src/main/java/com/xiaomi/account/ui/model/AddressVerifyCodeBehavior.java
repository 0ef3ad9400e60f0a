/*
 * Describes verifying an address by code: the address, a display title and summary, a help link
 * and a channel, plus three steps that subclasses supply. Subclasses implement sending the code,
 * verifying it into a result of type T, and reacting to that result on the activity. It is
 * Parcelable, so subclasses must write and read the five fields.
 */
package com.xiaomi.account.ui.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import account.error.CaptchaException;

import java.io.IOException;

public abstract class AddressVerifyCodeBehavior<T> implements Parcelable {
    public final String channel;
    public final String address;
    public final String title;
    public final String summary;
    public final String helpUrl;

    /**
     * The url argument is stored as helpUrl; a subclass's Parcel reader must pass values in this
     * parameter order.
     */
    protected AddressVerifyCodeBehavior(String address, String title, String summary, String url, String channel) {
        this.address = address;
        this.title = title;
        this.summary = summary;
        this.helpUrl = url;
        this.channel = channel;
    }

    public abstract void sendVerifyCode(Context context, String identity, String ticket, String captcha) throws
            ServerException, InvalidResponseException, AccessDeniedException, IOException, CaptchaException;

    public abstract T verifyAndBind(Context context, String identity, String ticket) throws
            ServerException, InvalidResponseException, AccessDeniedException, IOException,CaptchaException;

    public abstract void onVerifySuccess(Activity context, T target);
}
