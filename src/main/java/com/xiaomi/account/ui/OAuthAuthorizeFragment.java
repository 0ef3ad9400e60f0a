/*
 * Runs an OAuth authorization flow for the signed-in account, using strings passed in the fragment
 * arguments. onCreate reads client_id, redirect_uri, scope and the other values, then starts
 * ScopeQueryTask, which fetches a service token, asks the server what the client requests and
 * shows a consent dialog. Confirming starts ConfirmAuthTask, which sends the user's approval and
 * fetches the token data. Every outcome ends in finishWithResult, which sets the activity result,
 * notifies the optional XiaomiOAuthResponse and finishes the activity. Both tasks share the
 * progress dialog, and the mDismissing flag separates a dismissal made by code from one made by
 * the user, which cancels the running task.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import account.deviceid.AccountDeviceIdManager;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import app.util.LocaleUtils;
import common.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

import account.cloud.CloudHelper;
import account.cloud.IntentUtils;
import account.cloud.OAuthHelper;

import account.sns.OAuthInfo;
import account.sns.OAuthParams;

import com.xiaomi.account.data.OAuthScopeInfo;

import account.error.GenericException;

public class OAuthAuthorizeFragment extends Fragment {
    private static final String TAG = "b";

    /**
     * Scope data from ScopeQueryTask; ConfirmAuthTask sends it back when confirming.
     */
    private OAuthScopeInfo mScopeInfo;
    /**
     * Kept so that a user dismissal of the progress dialog can cancel the task.
     */
    private ScopeQueryTask mScopeTask;
    private SimpleDialogFragment mProgressDialog;
    /**
     * Null until the user presses the positive button; once set, it keeps the confirm request from
     * starting a second time.
     */
    private ConfirmAuthTask mConfirmTask;
    /**
     * Optional callback set through setResponse; when it is null, only the activity result is
     * reported.
     */
    private XiaomiOAuthResponse mResponse;

    private String mClientId;
    private String mRedirectUri;
    private String mResponseType;
    private String mScope;
    private String mPt;
    private String mPackageData;
    /**
     * The device_id argument, sent as the client device id; it is separate from the local device
     * id that the tasks fetch themselves.
     */
    private String mDeviceId;
    private String mState;

    private long mStartTime = SystemClock.elapsedRealtime();
    /**
     * True while code is dismissing the progress dialog, so the dismiss listener does not treat
     * the dismissal as a user cancellation; showProgressDialog resets it.
     */
    private boolean mDismissing = false;

    private void dismissProgressDialog() {
        // The isAdded check skips a dialog not yet attached to its manager; in that case
        // mDismissing is unchanged and the reference is kept.
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mDismissing = true;
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * Loads the scope description; mMessage holds the last error text for onPostExecute.
     */
    private class ScopeQueryTask extends AsyncTask<Void, Void, OAuthScopeInfo> {
        private String mMessage;

        @Override
        protected OAuthScopeInfo doInBackground(Void... voids) {
            String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
            Account account = AccountManagerHelper.getInstance(getActivity()).getAccount();
            String language = LocaleUtils.getLocaleString(Locale.getDefault());
            OAuthHelper oAuthHelper = new OAuthHelper();
            ServiceTokenResult serviceTokenResult;
            // a second attempt is made after an expired service token has been invalidated
            for (int i = 0; i < 2; i++) {
                serviceTokenResult = oAuthHelper.fetchAuthToken(getActivity(), account);
                // Without a token no request can be made, so the task fails at once with no retry.
                if (TextUtils.isEmpty(serviceTokenResult.getServiceToken())) {
                    mMessage = "fail to get OAuth ServiceToken";
                    return null;
                }
                try {
                    return oAuthHelper.requestAuthInfo(new OAuthParams.Builder().accountName(account.name)
                        .clientId(mClientId)
                        .redirectUri(mRedirectUri)
                        .deviceId(deviceId)
                        .scope(mScope)
                        .pt(mPt)
                        .clientDeviceId(mDeviceId)
                        .state(mState)
                        .serviceToken(serviceTokenResult.getServiceToken())
                        .responseType(mResponseType)
                        .locale(language)
                        .packageData(mPackageData)
                        .build());
                } catch (AuthFailedException e) {
                    // get() blocks this background thread until invalidation finishes, so the next
                    // iteration fetches a new token.
                    AccountManagerHelper.getInstance(getActivity()).invalidateServiceToken(serviceTokenResult).get();
                } catch (AccessDeniedException e) {
                    Logger.error(TAG, "get oauth scope info error", e);
                    mMessage = e.getMessage();
                } catch (IOException e) {
                    Logger.error(TAG, "get oauth scope info error", e);
                    mMessage = e.getMessage();
                } catch (InvalidResponseException e) {
                    Logger.error(TAG, "get oauth scope info error", e);
                    mMessage = e.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The fragment itself is hidden so that only the progress dialog, and later the scope
            // dialog, is visible.
            getFragmentManager().beginTransaction()
                .hide(OAuthAuthorizeFragment.this)
                .commit();
            showProgressDialog(getActivity().getString(StringIds.j2));
        }

        @Override
        protected void onPostExecute(OAuthScopeInfo scopeInfo) {
            if (scopeInfo == null) {
                finishWithError(mMessage);
                return;
            }
            mScopeInfo = scopeInfo;
            // The consent dialog is shown before the progress dialog is dismissed;
            // dismissProgressDialog sets mDismissing first, so the listener does not cancel the
            // flow.
            showScopeDialog(scopeInfo);
            dismissProgressDialog();
        }
    }

    private void showProgressDialog(String message) {
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
            .setMessage(message)
            .create();
        // A dismissal not flagged by mDismissing while a task is still running counts as the user
        // giving up: the task is cancelled and the activity finishes with RESULT_CANCELED.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mDismissing && mScopeTask != null && mScopeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mScopeTask.cancel(true);
                    finishWithResult(Activity.RESULT_CANCELED, null);
                } else if (!mDismissing && mConfirmTask != null && mConfirmTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mConfirmTask.cancel(true);
                    finishWithResult(Activity.RESULT_CANCELED, null);
                }
            }
        });
        mProgressDialog.show(getChildFragmentManager(), "oauth precessing");
        // Reset after every show, so the next dismissal counts as coming from the user unless
        // dismissProgressDialog flags it.
        mDismissing = false;
    }

    /**
     * The title reads "appName (appDetail)" through the entities &#40; and &#41;. Permissions
     * become bullet lines with <br> between them but not after the last: ["a","b"] gives
     * "&#183;a<br>&#183;b".
     */
    private void showScopeDialog(final OAuthScopeInfo scopeInfo) {
        View dialogView = getActivity().getLayoutInflater()
            .inflate(LayoutRes.N, null);

        ImageView avatarImage = (ImageView) dialogView.findViewById(IdRes.e4);
        TextView TitleText = (TextView) dialogView.findViewById(IdRes.f4);
        TextView contentText = (TextView) dialogView.findViewById(IdRes.d2);
        Account account = AccountManagerHelper.getInstance(getActivity()).getAccount();
        String avatarFileName = AccountManagerHelper.getInstance(getActivity()).getUserData(account,
            "acc_avatar_file_name");
        Drawable avatar = IntentUtils.getAvatarDrawable(getActivity(), avatarFileName);
        if (avatar != null) {
            avatarImage.setImageDrawable(avatar);
        }

        // The title shows the user's nickname followed by the user id in parentheses, decoded
        // through Html.fromHtml.
        TitleText.setText(Html.fromHtml(scopeInfo.getUserNickName() + " &#40;" + scopeInfo.getUserId() + "&#41;"));

        List<String> permissionList = scopeInfo.getScopeDescriptions();
        StringBuilder permissions = new StringBuilder();
        // i counts the current item from 1, so the line break follows every item except the last;
        // an empty list yields an empty string.
        int i = 1;
        for (String permission : permissionList) {
            permissions.append("&#183;").append(permission);
            if (i++ < permissionList.size()) {
                permissions.append("<br>");
            }
        }
        contentText.setText(Html.fromHtml(getResources()
            .getString(
                StringIds.k2,
                String.format("%X", getResources().getColor(ColorRes.o)).substring(2), scopeInfo.getClientName(),
                permissions.toString())
        ));

        new AlertDialog.Builder(getActivity())
            .setTitle(getString(StringIds.l2))
            .setView(dialogView)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling, rather than dismissing, fires the cancel listener below, which
                    // ends the flow with RESULT_CANCELED.
                    dialog.cancel();
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mConfirmTask == null) {
                        mConfirmTask = new ConfirmAuthTask();
                        mConfirmTask.execute();
                    }
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Reached from the negative button and from any other cancel of the dialog.
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishWithResult(Activity.RESULT_CANCELED, null);
                }
            })
            .create()
            .show();
    }

    /**
     * Sends the user's consent, then requests the token data; mMessage holds the error text.
     */
    private class ConfirmAuthTask extends AsyncTask<Void, Void, OAuthInfo> {
        private String mMessage;

        @Override
        protected OAuthInfo doInBackground(Void... voids) {
            String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
            Account account = AccountManagerHelper.getInstance(getActivity()).getAccount();
            OAuthHelper oAuthHelper = new OAuthHelper();
            ServiceTokenResult serviceTokenResult = oAuthHelper.fetchAuthToken(getActivity(), account);
            if (TextUtils.isEmpty(serviceTokenResult.getServiceToken())) {
                mMessage = "fail to get OAuth ServiceToken";
                return null;
            }
            try {
                OAuthParams oAuthRequest = new OAuthParams.Builder().accountName(account.name)
                    .serviceToken(serviceTokenResult.getServiceToken())
                    .deviceId(deviceId)
                    .pt(mPt)
                    .clientDeviceId(mDeviceId)
                    .state(mState)
                    .packageData(mPackageData)
                    .build();
                // Token data is requested only after the server accepts the confirmation. A false
                // result leaves mMessage null, and the task returns null, which ends in an error
                // result.
                if (oAuthHelper.confirmUserAuthorization(mScopeInfo, oAuthRequest)) {
                    // This second request carries the client id, redirect URI, scope and response
                    // type, which the confirmation request leaves out.
                    return CloudHelper.getOAuthInfo(new OAuthParams.Builder().accountName(account.name)
                        .clientId(mClientId)
                        .redirectUri(mRedirectUri)
                        .scope(mScope)
                        .responseType(mResponseType)
                        .serviceToken(serviceTokenResult.getServiceToken())
                        .pt(mPt)
                        .clientDeviceId(mDeviceId)
                        .state(mState)
                        .packageData(mPackageData)
                        .build());
                }
            } catch (GenericException e) {
                Logger.error(TAG, "confirm oauth error", e);
                mMessage = e.getMessage();
            } catch (AccessDeniedException e) {
                Logger.error(TAG, "confirm oauth error", e);
                mMessage = e.getMessage();
            } catch (AuthFailedException e) {
                Logger.error(TAG, "confirm oauth error", e);
                mMessage = e.getMessage();
            } catch (IOException e) {
                Logger.error(TAG, "confirm oauth error", e);
                mMessage = e.getMessage();
            } catch (InvalidResponseException e) {
                Logger.error(TAG, "confirm oauth error", e);
                mMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getText(StringIds.j2).toString());
        }

        @Override
        protected void onPostExecute(OAuthInfo oAuthResult) {
            // Failures end through finishWithError with the recorded message.
            if (oAuthResult == null) {
                finishWithError(mMessage);
                return;
            }
            // Each token field is copied into the result extras; the bundle goes both to the
            // activity result intent and to the response callback.
            Bundle result = new Bundle();
            result.putString("extra_access_token", oAuthResult.getAccessToken());
            result.putString("extra_token_type", oAuthResult.getTokenType());
            result.putString("extra_mac_key", oAuthResult.getMacKey());
            result.putString("extra_mac_algorithm", oAuthResult.getMacAlgorithm());
            result.putInt("extra_expires_in", oAuthResult.getExpiresIn());
            result.putString("extra_scope", oAuthResult.getScope());
            result.putString("extra_code", oAuthResult.getCode());
            finishWithResult(Activity.RESULT_OK, result);
        }
    }

    /**
     * With no attached activity, nothing is reported, not even to mResponse.
     */
    private void finishWithResult(int resultCode, Bundle data) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent result = new Intent();
            if (data != null) result.putExtras(data);

            activity.setResult(resultCode, result);

            // RESULT_CANCELED maps to onCancel; RESULT_OK and the error result from
            // finishWithError both go to onResult with the data bundle.
            if (mResponse != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    mResponse.onCancel();
                } else {
                    mResponse.onResult(data);
                }
            }
            activity.finish();
        }
    }

    private void finishWithError(String message) {
        Bundle result = new Bundle();
        result.putString("extra_error_description", message);
        // Errors use RESULT_FIRST_USER with the fixed code -1003 and the message, which may be
        // null.
        result.putInt("extra_error_code", -1003);
        finishWithResult(Activity.RESULT_FIRST_USER, result);
    }

    public void setResponse(XiaomiOAuthResponse response) {
        mResponse = response;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; a fragment created without arguments throws
        // NullPointerException.
        Bundle arguments = getArguments();
        mClientId = arguments.getString("client_id");
        mRedirectUri = arguments.getString("redirect_uri");
        mResponseType = arguments.getString("response_type");
        mScope = arguments.getString("scope");
        mPt = arguments.getString("pt");
        mPackageData = arguments.getString("package_data");
        mDeviceId = arguments.getString("device_id");
        mState = arguments.getString("state");

        // The scope query starts as soon as the fragment is created; execute runs onPreExecute on
        // this thread before it returns.
        mScopeTask = new ScopeQueryTask();
        mScopeTask.execute();
    }
}
