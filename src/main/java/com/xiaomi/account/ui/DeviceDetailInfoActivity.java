/*
 * Shows the details of one account device. The device comes either straight from the launching
 * intent or from a background cloud query. In onCreate, a device in the intent is shown at once,
 * unless a push locale is given and differs from the current one. Otherwise a loading view is
 * shown and DeviceInfoTask fetches the device. The task's result either turns on an error view
 * with a retry button or adds DeviceDetailInfoFragment over the content. The activity also starts
 * the find-device screen for a result and, when it returns, asks the fragment to refresh its
 * find-device status.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.account.R;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.cloud.CloudHelper;
import account.cloud.FindDeviceJumpHelper;
import account.cloud.MiuiIntentFlags;
import common.AccessChecker;
import common.Logger;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;
import account.tasks.DeviceQueryResults;
import app.util.LocaleUtils;
import app.util.ObjectHolder;

import java.io.IOException;
import java.util.Locale;

public class DeviceDetailInfoActivity extends BaseActivity {

    private static final String TAG = "DeviceDetailInfoActivity";

    /**
     * Request code used by startFindDeviceActivityForResult; onActivityResult matches on it to
     * tell find-device returns from other results.
     */
    private static final int REQUEST_CODE_FIND_DEVICE_STATUS = 2;

    /**
     * mLoadingContainer and mErrorResultContainer exist only on the fetch path, where the layout
     * is set; resetViewState must not run on the direct-display path.
     */
    private View mLoadingContainer;
    private View mErrorResultContainer;
    /**
     * The running fetch. It is kept so a new fetch or onDestroy can cancel it and drop its
     * callback.
     */
    private DeviceInfoTask mGetDeviceInfoTask;
    private DeviceDetailInfoFragment mDeviceDetailInfoFragment;

    /**
     * Puts the device under the extra key that onCreate reads back as the device to show directly.
     */
    public static final Intent newDeviceDetailInfoActivity(Context context, DeviceInfo deviceInfo, int position) {
        Intent intent = new Intent(context, DeviceDetailInfoActivity.class);
        intent.putExtra("selected_device_info", deviceInfo);
        intent.putExtra("selected_device_position", position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccessChecker accessChecker = new AccessChecker();
        if (!accessChecker.check(DeviceDetailInfoActivity.this)) {
            finish();
            return;
        }

        // A push launch may carry only push_new_device, with no parcelled device, so deviceInfo
        // can be null here.
        DeviceInfo deviceInfo = getIntent().getParcelableExtra("selected_device_info");
        String pushNewDevice = getIntent().getStringExtra("push_new_device");
        String pushLocale = getIntent().getStringExtra("push_new_device_locale");
        String currentLocaleKey = LocaleUtils.getLocaleString(Locale.getDefault());
        // A parcelled device is shown directly when no push locale was sent or it matches the
        // current locale; a mismatched locale sends a present device down the fetch path instead.
        boolean shouldInputDetailInfo = deviceInfo != null && (TextUtils.isEmpty(pushLocale) || TextUtils.equals(pushLocale, currentLocaleKey));
        if (shouldInputDetailInfo) {
            showDeviceDetailInfo(deviceInfo);
        } else {
            // With neither a parcelled device nor a push identifier, nothing can be shown or
            // fetched, so the activity closes.
            if (deviceInfo == null && TextUtils.isEmpty(pushNewDevice)) {
                Logger.info(TAG, "initDeviceInfo the device info is null");
                finish();
                return;
            }

            setContentView(R.layout.activity_device_detail_info);
            ActionBar actionBar = getAppCompatActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }
            mLoadingContainer = findViewById(R.id.loading);
            mErrorResultContainer = findViewById(R.id.error_container);
            startGetDeviceInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so signing out while this screen is in the background closes it
        // when the user returns.
        if (AccountManagerHelper.getInstance(this).getAccount() == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mGetDeviceInfoTask != null) {
            mGetDeviceInfoTask.cancelTask();
            mGetDeviceInfoTask = null;
        }
    }

    /**
     * Hides both containers first, then shows exactly one state: a null result means loading, and
     * a failed status means the error view. On success both stay hidden, because the caller then
     * adds the fragment over the content.
     */
    private void resetViewState(Pair<DeviceQueryResults.QueryStatus, DeviceInfo> result) {
        mLoadingContainer.setVisibility(View.GONE);
        mErrorResultContainer.setVisibility(View.GONE);

        if (result == null) {
            mLoadingContainer.setVisibility(View.VISIBLE);
            return;
        }

        DeviceQueryResults.QueryStatus status = result.first;
        if (!status.isSuccess()) {
            mErrorResultContainer.setVisibility(View.VISIBLE);
            ImageView statusImageView = (ImageView) mErrorResultContainer.findViewById(R.id.status_img);
            // The status image is hidden by default and shown only for the network and empty-info
            // errors, each with its own drawable; other errors show text alone.
            statusImageView.setVisibility(View.GONE);
            if (status == DeviceQueryResults.QueryStatus.ERROR_NETWORK) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.network_unavailable);
            }
            if (status == DeviceQueryResults.QueryStatus.ERROR_EMPTY_DEVICE_INFO) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.empty_data_info);
            }
            TextView statusHintTextView = (TextView) mErrorResultContainer.findViewById(R.id.status_hint);
            statusHintTextView.setText(status.getMessageResId());
            Button retryButton = (Button) mErrorResultContainer.findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the whole fetch, which cancels any task still stored and
                    // returns the view to loading.
                    startGetDeviceInfo();
                }
            });
        }
    }

    private void showDeviceDetailInfo(DeviceInfo deviceInfo) {
        String fgTag = DeviceDetailInfoFragment.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment
        // under this tag, so a new one is added only when none is found. That keeps copies from
        // stacking, and the arguments are set only on the new instance.
        mDeviceDetailInfoFragment = (DeviceDetailInfoFragment) fragmentManager.findFragmentByTag(fgTag);
        if (mDeviceDetailInfoFragment == null) {
            mDeviceDetailInfoFragment = new DeviceDetailInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable("device_info", deviceInfo);
            mDeviceDetailInfoFragment.setArguments(args);
            fragmentManager.beginTransaction().add(android.R.id.content, mDeviceDetailInfoFragment, fgTag).commit();
        }

        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            // The title depends on whether find-device is enabled for this device.
            if (deviceInfo.isFindDeviceEnabled) {
                actionBar.setTitle(R.string.device_detail_title);
            } else {
                actionBar.setTitle(R.string.device_name);
            }
        }
    }

    private void startGetDeviceInfo() {
        // First cancel the old task if it exists
        if (mGetDeviceInfoTask != null) {
            mGetDeviceInfoTask.cancelTask();
            mGetDeviceInfoTask = null;
        }

        // Passing null puts the screen into the loading state before the query starts.
        resetViewState(null);
        String pushNewDevice = getIntent().getStringExtra("push_new_device");
        mGetDeviceInfoTask = new DeviceInfoTask(this, new ResultCallback() {

            @Override
            public void onResult(Pair<DeviceQueryResults.QueryStatus, DeviceInfo> result) {
                resetViewState(result);
                // result is never null here, since doInBackground returns a Pair on every path.
                DeviceQueryResults.QueryStatus status = result.first;
                if (status.isSuccess()) {
                    showDeviceDetailInfo(result.second);
                }
            }
        }, pushNewDevice);
        mGetDeviceInfoTask.execute();
    }

    /**
     * Static so it holds no reference to the activity; it keeps only the application context and a
     * callback that cancelTask can clear.
     */
    private static class DeviceInfoTask extends AsyncTask<Void, Void, Pair<DeviceQueryResults.QueryStatus, DeviceInfo>> {

        private final Context appContext;
        private final ObjectHolder<ResultCallback> callbackHolder;
        private final String pushNewDevice;

        public DeviceInfoTask(Context context, ResultCallback callback, String pushNewDevice) {
            this.appContext = context.getApplicationContext();
            this.callbackHolder = new ObjectHolder<ResultCallback>(callback);
            this.pushNewDevice = pushNewDevice;
        }

        public void cancelTask() {
            // Clearing the callback means that even a result already on its way to onPostExecute
            // is dropped rather than delivered to a destroyed or superseded activity.
            callbackHolder.setValue(null);
            cancel(true);
        }

        @Override
        protected Pair<DeviceQueryResults.QueryStatus, DeviceInfo> doInBackground(Void... params) {
            // Stays ERROR_UNKNOWN when the cloud call returns null without throwing.
            DeviceQueryResults.QueryStatus queueStatus = DeviceQueryResults.QueryStatus.ERROR_UNKNOWN;

            PassportInfo passport = XMPassportInfo.build(this.appContext, "passportapi");
            // Without passport info no request is made, and the result is reported as an auth
            // failure.
            if (passport == null) {
                Logger.info(TAG, "null passportInfo");
                return Pair.create(DeviceQueryResults.QueryStatus.ERROR_AUTH_FAIL, null);
            }
            try {
                DeviceInfo deviceInfo = CloudHelper.getDeviceInfo(passport, pushNewDevice);
                if (deviceInfo != null) {
                    return Pair.create(DeviceQueryResults.QueryStatus.SUCCESS, deviceInfo);
                }
            } catch (AccessDeniedException e) {
                Logger.error(TAG, "access denied", e);
                queueStatus = DeviceQueryResults.QueryStatus.ERROR_ACCESS_DENIED;
            } catch (AuthFailedException e) {
                Logger.error(TAG, "auth failure", e);
                queueStatus = DeviceQueryResults.QueryStatus.ERROR_AUTH_FAIL;
                // After an auth failure, refreshAuthToken is called on the passport before the
                // status is returned.
                passport.refreshAuthToken(this.appContext);
            } catch (IOException e) {
                Logger.error(TAG, "IOException", e);
                queueStatus = DeviceQueryResults.QueryStatus.ERROR_NETWORK;
            } catch (InvalidResponseException e) {
                Logger.error(TAG, "invalid response", e);
                // An invalid response is reported as empty device info, so the error view shows
                // the empty-data image.
                queueStatus = DeviceQueryResults.QueryStatus.ERROR_EMPTY_DEVICE_INFO;
            } catch (ServerException e) {
                Logger.error(TAG, "invalid response", e);
                queueStatus = DeviceQueryResults.QueryStatus.ERROR_SERVER;
            }

            return Pair.create(queueStatus, null);
        }

        @Override
        protected void onPostExecute(Pair<DeviceQueryResults.QueryStatus, DeviceInfo> result) {
            super.onPostExecute(result);
            // The callback is read when the result arrives on the main thread; null means the task
            // was cancelled and the result is discarded.
            ResultCallback callback = callbackHolder.getValue();
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private interface ResultCallback {

        void onResult(Pair<DeviceQueryResults.QueryStatus, DeviceInfo> result);
    }

    public void startFindDeviceActivityForResult() {
        // When no find-device intent is available, nothing is started and no result will arrive.
        Intent shareEnterIntent = FindDeviceJumpHelper.getFindDeviceIntent();
        if (shareEnterIntent != null) {
            MiuiIntentFlags.setForceSplitFlag(shareEnterIntent);
            startActivityForResult(shareEnterIntent, REQUEST_CODE_FIND_DEVICE_STATUS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FIND_DEVICE_STATUS) {
            // The field is set only once showDeviceDetailInfo has run, so the fragment manager is
            // searched under the same tag used when the fragment was added.
            DeviceDetailInfoFragment fragment = mDeviceDetailInfoFragment != null ? mDeviceDetailInfoFragment
                    : (DeviceDetailInfoFragment) getSupportFragmentManager().findFragmentByTag(DeviceDetailInfoFragment.class.getName());
            if (fragment != null) {
                fragment.refreshFindDeviceStatus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
