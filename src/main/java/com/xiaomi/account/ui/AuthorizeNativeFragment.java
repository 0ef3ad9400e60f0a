/*
 * Runs a native OAuth consent flow inside its host activity. On creation it reads client_id,
 * redirect_uri, response_type and scope from the fragment arguments and starts a background task
 * that fetches scope info for the device's Xiaomi account. If that succeeds, a dialog shows the
 * user, the client name and the requested scopes, and confirming starts a second task that
 * confirms the grant and fetches the token, whose fields come back as extras. Both tasks share one
 * progress dialog whose dismissal cancels whichever task is running. Every outcome ends in
 * setResultAndFinish, which sets the activity result, notifies the optional XiaomiOAuthResponse,
 * records a stat and finishes the activity.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.account.data.OAuthScopeInfo;
import com.xiaomi.account.utils.CloudHelper;
import com.xiaomi.account.utils.OAuthHelper;
import com.xiaomi.account.utils.SysHelper;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MiCloudAuthInfo;
import com.xiaomi.accountsdk.account.exception.NeedOAuthorizeException;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import miui.accounts.ExtraAccountManager;
import miui.app.Fragment;

public class AuthorizeNativeFragment extends Fragment {
    private static final String TAG = AuthorizeNativeFragment.class.getSimpleName();

    private String clientId;
    private String redirectUri;
    private String responseType;
    private String scope;

    private OAuthScopeInfo mOAuthScopeInfo;

    private GetOAuthScopeInfoTask mGetScopeInfoTask;
    private ConfirmOAuthTask mConfirmOAuthTask;

    private SimpleDialogFragment mProgressDialog;

    private XiaomiOAuthResponse mResponse;
    /**
     * Taken from the monotonic elapsedRealtime clock when the fragment is constructed, so
     * setResultAndFinish can report how many milliseconds the whole flow took.
     */
    private final long mOAuthStartTime = SystemClock.elapsedRealtime();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundles = getArguments();
        // getArguments must be non-null here. A missing key gives null, and that null is passed on
        // to the server calls.
        clientId = bundles.getString("client_id");
        redirectUri = bundles.getString("redirect_uri");
        responseType = bundles.getString("response_type");
        scope = bundles.getString("scope");

        mGetScopeInfoTask = new GetOAuthScopeInfoTask();
        // The fetch starts in onCreate, before any view exists. The task's onPreExecute hides this
        // fragment and shows the progress dialog instead.
        mGetScopeInfoTask.execute();
    }

    /**
     * Set the XiaomiOAuthResponse to receive more detailed results.
     */
    public void setXiaomiOAuthResponse(XiaomiOAuthResponse response) {
        // Must be set before a result is delivered to have any effect. If it is left null, only
        // the activity result is set.
        mResponse = response;
    }

    /**
     * Display the AlertDailog which layout is loaded from the native_oauth_dialog.xml. It displays
     * user nickname, user avatar, client name, and requesting oauth scopes.
     */
    private void showScopeInfoDialog(OAuthScopeInfo scopeInfo) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.native_oauth_dialog, null);
        ImageView userAvatar = dialogView.findViewById(R.id.user_avatar);
        TextView userName = dialogView.findViewById(R.id.user_name);
        TextView oauthScope = dialogView.findViewById(R.id.oauth_scopes);

        Account account = ExtraAccountManager.getXiaomiAccount(getActivity());
        String avatarFileName = AccountManager.get(getActivity()).getUserData(account, "acc_avatar_file_name");
        Bitmap mUserAvatar = SysHelper.createPhoto(getActivity(), avatarFileName);
        if (mUserAvatar != null) {
            userAvatar.setImageBitmap(mUserAvatar);
        }

        // The &#40; and &#41; entities render as parentheses through Html.fromHtml, so a nickname
        // "nick" with id 12345 shows as "nick (12345)".
        String userNameAndId = scopeInfo.getUserNickName() + " &#40;" + scopeInfo.getUserId() + "&#41;";
        userName.setText(Html.fromHtml(userNameAndId));

        List<String> scopes = scopeInfo.getScopeDescriptions();
        // i counts the entries so "<br>" goes between items but not after the last. With three
        // scopes, i is 1, 2 and 3, and only the first two get a break. Each item is prefixed by
        // the &#183; middle-dot entity.
        int i = 1;
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : scopes) {
            stringBuilder.append("&#183;").append(s);
            if (i++ < scopes.size()) {
                stringBuilder.append("<br>");
            }
        }

        int clientNameColor = getResources().getColor(R.color.oauth_client_name_color);
        // "%X" turns the ARGB color int into hex, and substring(2) drops the alpha byte. For
        // example, 0xFF3366CC formats as "FF3366CC" and becomes "3366CC", which the intro string
        // uses as an HTML color.
        String scopesIntro = getResources().getString(R.string.oauth_scopes_intro, String.format("%X", clientNameColor).substring(2),
                scopeInfo.getClientName(), stringBuilder.toString());
        oauthScope.setText(Html.fromHtml(scopesIntro));

        new AlertDialog.Builder(getActivity()).
                setTitle(getString(R.string.oauth_title)).
                setView(dialogView).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check means at most one confirm task is ever created by this
                        // fragment, even if OK is handled more than once.
                        if (mConfirmOAuthTask == null) {
                            mConfirmOAuthTask = new ConfirmOAuthTask();
                            mConfirmOAuthTask.execute();
                        }
                    }
                }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Both the Cancel button (via dialog.cancel) and a back-press cancel end
                        // here, reporting RESULT_CANCELED.
                        setResultAndFinish(Activity.RESULT_CANCELED, null);
                    }
                }).
                create().show();
    }

    /**
     * Display the progressing dialog with some hint message warpped by SimpleDailogFragment.
     */
    private void showProcessingDialog(String msg) {
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).
                setMessage(msg).
                create();
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the progress dialog cancels whichever task is still in RUNNING state
                // and reports a cancel. The scope-info task is checked first.
                if (mGetScopeInfoTask != null && mGetScopeInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mGetScopeInfoTask.cancel(true);
                    setResultAndFinish(Activity.RESULT_CANCELED, null);
                } else if (mConfirmOAuthTask != null && mConfirmOAuthTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mConfirmOAuthTask.cancel(true);
                    setResultAndFinish(Activity.RESULT_CANCELED, null);
                }
            }
        });
        mProgressDialog.show(getFragmentManager(), "oauth precessing");
    }

    /**
     * Dismiss the processing dialog.
     */
    private void dismissProcessingDialog() {
        // The isAdded guard skips a dialog that was never shown or was already removed.
        // dismissAllowingStateLoss still works after the activity has saved its state. Clearing
        // the field makes a second call a no-op.
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * Finish with a failure result carrying the given message.
     *
     * @param errorMessage details for why failed
     */
    private void setResultFailed(String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_error_description", errorMessage);
        // A failure is reported as RESULT_FIRST_USER with this fixed code. The description is null
        // when the task recorded no message, for example when the token retries ran out.
        bundle.putInt("extra_error_code", -1003);
        setResultAndFinish(Activity.RESULT_FIRST_USER, bundle);
    }

    /**
     * Supposed to be the only point from which to exit this activity.
     *
     * @param resultCode the result code for setActivityResult
     * @param bundle     the extra data return to caller, may be null
     */
    private void setResultAndFinish(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result is set before finish() so the caller receives it. When bundle is null, an
        // empty intent is returned.
        getActivity().setResult(resultCode, intent);
        if (mResponse != null) {
            // Only RESULT_CANCELED maps to onCancel. Both RESULT_OK and the RESULT_FIRST_USER
            // failure go to onResult with the same bundle that was put in the intent.
            if (resultCode == Activity.RESULT_CANCELED) {
                mResponse.onCancel();
            } else {
                mResponse.onResult(bundle);
            }
        }

        // The duration passed here is in milliseconds, measured from mOAuthStartTime.
        OAuthHelper.statOAuthResult("oauth_native",
                resultCode,
                getActivity().getCallingPackage(),
                SystemClock.elapsedRealtime() - mOAuthStartTime);

        getActivity().finish();
    }

    /**
     * Fetches the scope description for the consent dialog. On success it stores the result in
     * mOAuthScopeInfo for the later confirm step. On any failure it ends the flow through
     * setResultFailed with the recorded message.
     */
    private class GetOAuthScopeInfoTask extends AsyncTask<Void, Void, OAuthScopeInfo> {
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            // hide the parent Fragment, and showing progressing dailog instead
            getFragmentManager().beginTransaction().hide(AuthorizeNativeFragment.this).commit();
            // Must run on the UI thread before doInBackground, so the progress dialog is up while
            // the network call runs.
            showProcessingDialog(getActivity().getString(R.string.oauth_getting_scopes));
        }

        @Override
        protected OAuthScopeInfo doInBackground(Void... params) {
            OAuthScopeInfo ret = null;

            String deviceId = new HashedDeviceIdUtil(getActivity()).getHashedDeviceIdNoThrow();
            Account account = ExtraAccountManager.getXiaomiAccount(getActivity());

            String locale = com.xiaomi.passport.utils.SysHelper.getISOLocaleString(Locale.getDefault());
            OAuthHelper helper = new OAuthHelper();
            // Makes at most two attempts. An AuthenticationFailureException invalidates the cached
            // token so the next getOAuthAuthToken call yields a fresh one. If both attempts fail
            // that way, the loop ends with ret null and errorMessage null.
            for (int retryCount = 0; retryCount < 2; retryCount++) {
                String authToken = helper.getOAuthAuthToken(getActivity(), account);
                ExtendedAuthToken serviceToken = ExtendedAuthToken.parse(authToken);
                // Without a usable service token there is nothing to retry with, so the loop stops
                // immediately with a message.
                if (serviceToken == null || TextUtils.isEmpty(serviceToken.authToken)) {
                    errorMessage = "fail to get OAuth ServiceToken";
                    break;
                }
                try {
                    ret = helper.getOAuthScopeInfo(account.name, clientId, redirectUri, deviceId, scope, serviceToken.authToken, responseType, locale);
                    break;
                } catch (AuthenticationFailureException e) {
                    AccountManager am = AccountManager.get(getActivity());
                    am.invalidateAuthToken(account.type, authToken);
                    continue;
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "get oauth scope info error", e);
                    errorMessage = e.getMessage();
                    break;
                } catch (IOException e) {
                    AccountLog.e(TAG, "get oauth scope info error", e);
                    errorMessage = e.getMessage();
                    break;
                } catch (InvalidResponseException e) {
                    AccountLog.e(TAG, "get oauth scope info error", e);
                    errorMessage = e.getMessage();
                    break;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(OAuthScopeInfo result) {
            // A null result covers every error path, including the exhausted retries.
            if (result == null) {
                setResultFailed(errorMessage);
            } else {
                mOAuthScopeInfo = result;
                // The consent dialog is shown before the progress dialog is dismissed.
                // mOAuthScopeInfo is assigned first because the confirm task reads it.
                showScopeInfoDialog(result);
                dismissProcessingDialog();
            }
        }
    }

    /**
     * Makes a single attempt to confirm the grant and then fetch the token. Unlike the scope
     * fetch, it has no token-refresh retry. Any caught exception just records its message and
     * yields null.
     */
    private class ConfirmOAuthTask extends AsyncTask<Void, Void, MiCloudAuthInfo> {
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessingDialog(getText(R.string.oauth_getting_scopes).toString());
        }

        @Override
        protected MiCloudAuthInfo doInBackground(Void... params) {
            MiCloudAuthInfo ret = null;

            String deviceId = new HashedDeviceIdUtil(getActivity()).getHashedDeviceIdNoThrow();
            Account account = ExtraAccountManager.getXiaomiAccount(getActivity());

            OAuthHelper helper = new OAuthHelper();
            String oauthAuthToken = helper.getOAuthAuthToken(getActivity(), account);
            ExtendedAuthToken serviceToken = ExtendedAuthToken.parse(oauthAuthToken);

            if (serviceToken == null || TextUtils.isEmpty(serviceToken.authToken)) {
                errorMessage = "fail to get OAuth ServiceToken";
                return null;
            }
            try {
                // If confirmAuth returns false, ret stays null with no message set. onPostExecute
                // then reports a failure with a null description.
                if (helper.confirmAuth(mOAuthScopeInfo, account.name, serviceToken.authToken, deviceId)) {
                    ret = CloudHelper.tryGetOAuthInfoQuietly(account.name, clientId, redirectUri, scope, responseType, serviceToken.authToken);
                }
            } catch (NeedOAuthorizeException e) {
                AccountLog.e(TAG, "confirm oauth error", e);
                errorMessage = e.getMessage();
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "confirm oauth error", e);
                errorMessage = e.getMessage();
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "confirm oauth error", e);
                errorMessage = e.getMessage();
            } catch (IOException e) {
                AccountLog.e(TAG, "confirm oauth error", e);
                errorMessage = e.getMessage();
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "confirm oauth error", e);
                errorMessage = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(MiCloudAuthInfo ret) {
            if (ret == null) {
                setResultFailed(errorMessage);
            } else {
                Bundle bundle = new Bundle();
                // Each token field is copied into the result under its own key. extra_expires_in
                // is stored as an int, and the others as strings.
                bundle.putString("extra_access_token", ret.getAccessToken());
                bundle.putString("extra_token_type", ret.getTokenType());
                bundle.putString("extra_mac_key", ret.getMacKey());
                bundle.putString("extra_mac_algorithm", ret.getMacAlgorithm());
                bundle.putInt("extra_expires_in", ret.getExpires());
                bundle.putString("extra_scope", ret.getScope());
                bundle.putString("extra_code", ret.getCode());
                setResultAndFinish(Activity.RESULT_OK, bundle);
            }
        }
    }
}
