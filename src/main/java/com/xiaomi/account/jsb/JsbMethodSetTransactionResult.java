/*
 * JavaScript bridge method "setTransactionResult" that hands a page's transaction outcome to a
 * TransactionResultCb. The callback is Parcelable, so the method can be written to a Parcel and
 * rebuilt through CREATOR with the same callback. invoke forwards the "type" and "result" params
 * to it and returns whether it handled them, and release drops it.
 */
package com.xiaomi.account.jsb;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.webview.PassportJsbWebView;

import jsbridge.PassportJsbMethodResult;

import common.Logger;

import org.json.JSONObject;

public class JsbMethodSetTransactionResult extends ParcelablePassportJsbMethod {
    public static final String NAME = "setTransactionResult";
    private static final String TAG = "JsbMethodSetTransactionResult";
    /**
     * Null after release or when none was parcelled; invoke then reports false.
     */
    private TransactionResultCb resultCallback;
    public static final Parcelable.Creator<JsbMethodSetTransactionResult> CREATOR = new Parcelable.Creator<JsbMethodSetTransactionResult>() {
        @Override
        public JsbMethodSetTransactionResult createFromParcel(Parcel parcel) {
            return new JsbMethodSetTransactionResult(parcel);
        }

        @Override
        public JsbMethodSetTransactionResult[] newArray(int size) {
            return new JsbMethodSetTransactionResult[size];
        }
    };

    /**
     * Returns true when it handled the result; that value becomes the bridge result.
     */
    public interface TransactionResultCb extends Parcelable {
        boolean onTransactionResult(String type, String result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private JsbMethodSetTransactionResult(Parcel parcel) {
        // Reads the single field written by writeToParcel; the two must stay in step.
        this.resultCallback = (TransactionResultCb) parcel.readParcelable(getClass().getClassLoader());
        Logger.info(TAG, "resultCb:" + this.resultCallback);
    }

    public JsbMethodSetTransactionResult(TransactionResultCb transactionResultCb) {
        this.resultCallback = transactionResultCb;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject params) {
        Logger.info(TAG, "params:" + params);
        // optString, so a missing key does not throw.
        String type = params.optString("type");
        String result = params.optString("result");
        Logger.info(TAG, "invoke>>>type=" + type + "  result=" + result + "  resultCb=" + this.resultCallback);
        boolean handled = false;
        TransactionResultCb transactionResultCb = this.resultCallback;
        if (transactionResultCb != null && transactionResultCb.onTransactionResult(type, result)) {
            handled = true;
        }
        return new PassportJsbMethodResult(handled);
    }

    @Override
    public void release(PassportJsbWebView webView) {
        Logger.info(TAG, "release>>>");
        // Cleared before the superclass release, so any later invoke reports false.
        this.resultCallback = null;
        super.release(webView);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.resultCallback, flags);
    }
}
