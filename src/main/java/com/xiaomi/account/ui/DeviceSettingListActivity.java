/*
 * Shows the signed-in account's devices as a paged list, loading each page on a background task
 * and the icons of its devices in parallel before the page appears. startGetDeviceSettingList
 * clears the list and fetches with the current page counter, while showNextDeviceInfoPage appends
 * further pages from a footer row; both advance mPage and mHasNext and end the list with an
 * ActionItem or EndItem footer. DeviceListTask runs the request, waits on a latch for one
 * DeviceIconTask per device, and passes the result to a callback on the main thread unless
 * cancelLoading has cleared it. Detail screens started for a result remove the matching row when
 * they return RESULT_OK.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import account.cloud.CloudHelper;
import cloud.DeviceIconHelper;
import account.cloud.EdgeToEdgeHelper;
import account.tasks.DeviceQueryResults;
import app.invite2.AccountListAdapter;
import app.util.ObjectHolder;
import decoration.ListItemDecoration;

import com.xiaomi.account.DimenRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.AccessChecker;
import common.Logger;

import model.ActionItem;
import model.DeviceListItem;
import model.DeviceListPage;
import model.EndItem;
import model.LinkItem;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miuix.recyclerview.widget.RecyclerView;

public class DeviceSettingListActivity extends BaseActivity implements AccountListAdapter.OnItemClickListener{

    private static final String TAG = "DeviceSettingListActivity";
    private static final int DEVICE_LIST_PAGE_SIZE = 20;
    /**
     * Upper bound in seconds that one page load waits for all of its icons; once it passes, the
     * whole page is reported as ERROR_SERVER.
     */
    private static final int DOWNLOAD_BITMAP_TIMEOUT_SECOND = 60;
    /**
     * Request codes tell apart a detail screen opened by a row click from one opened for a pushed
     * new device; onActivityResult removes a different row for each.
     */
    private static final int REQUEST_DELETE_DEVICE = 0;
    private static final int REQUEST_DELETE_NEW_DEVICE = 1;
    private View mLoadingContainer;
    private View mDeviceListContainer;
    private View mErrorResultContainer;
    private AccountListAdapter mAdapter;
    private RecyclerView mDeviceListView;
    /**
     * Two task slots: this one for the full reload, the next for an appended page; onDestroy
     * cancels both.
     */
    private DeviceListTask mGetDeviceListTask;
    private DeviceListTask mAddDeviceListTask;
    /**
     * Main-thread handler through which DeviceListTask starts its icon tasks; onDestroy clears its
     * queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Page number sent with the next request; starts at 1 and goes up by one after each page that
     * returns items.
     */
    private int mPage = 1;
    /**
     * Whether the last page reported another page; showNextDeviceInfoPage does nothing while this
     * is false.
     */
    private boolean mHasNext = false;
    /**
     * Adapter position of the newly reported device, -1 until a page reports one; the row at this
     * position is removed after REQUEST_DELETE_NEW_DEVICE returns RESULT_OK.
     */
    private int mNewDevicePosition = -1;
    /**
     * Device id from the push extra, passed to every list request; null when the activity was not
     * opened with that extra.
     */
    private String mNewDeviceId;

    /**
     * Shows exactly one of the three containers: loading for a null result, the list for a
     * successful status, otherwise the error container. For example, ERROR_NETWORK shows the
     * network icon and hint, ERROR_EMPTY_DEVICE_LIST shows the empty-list icon without the hint,
     * and any other error shows only the message and retry button.
     */
    private void resetViewsState(Pair<DeviceQueryResults.QueryStatus,
            Pair<DeviceListPage, List<DeviceListItem>>> deviceListResult) {
        // Hiding all three first means only the branch taken below turns one back on.
        mLoadingContainer.setVisibility(View.GONE);
        mDeviceListContainer.setVisibility(View.GONE);
        mErrorResultContainer.setVisibility(View.GONE);
        if (deviceListResult == null) {
            mLoadingContainer.setVisibility(View.VISIBLE);
            return;
        }
        DeviceQueryResults.QueryStatus status = deviceListResult.first;
        if (status.isSuccess()) {
            mDeviceListContainer.setVisibility(View.VISIBLE);
            return;
        }
        mErrorResultContainer.setVisibility(View.VISIBLE);
        // The icon and hint are hidden before the status checks, so views left from an earlier
        // network error don't carry over into a different error.
        ImageView imageView = (ImageView) mErrorResultContainer.findViewById(IdRes.error_icon);
        imageView.setVisibility(View.GONE);
        TextView error_desc = (TextView) mErrorResultContainer.findViewById(IdRes.network_error_hint);
        error_desc.setVisibility(View.GONE);
        if (status == DeviceQueryResults.QueryStatus.ERROR_NETWORK) {
            error_desc.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(DrawableRes.ic_network_error);
        }
        if (status == DeviceQueryResults.QueryStatus.ERROR_EMPTY_DEVICE_LIST) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(DrawableRes.ic_empty_device_list);
        }
        ((TextView) mErrorResultContainer.findViewById(IdRes.error_message)).setText(status.getMessageResId());
        ((Button) mErrorResultContainer.findViewById(IdRes.retry_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGetDeviceSettingList();
            }

        });
    }

    /**
     * Cancelling a running full load clears its callback, so its late result can't clear or refill
     * the list after this load.
     */
    private void startGetDeviceSettingList() {
        if (mGetDeviceListTask != null) {
            mGetDeviceListTask.cancelLoading();
            mGetDeviceListTask = null;
        }
        resetViewsState(null);
        mGetDeviceListTask = new DeviceListTask(this, new DeviceListCallback() {
            @Override
            public void onResult(Pair<DeviceQueryResults.QueryStatus,
                    Pair<DeviceListPage, List<DeviceListItem>>> deviceListResult) {
                // Empties the adapter by removing index 0 once per current item, so the new page
                // replaces the old rows instead of adding to them.
                int itemCount = mAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    mAdapter.removeItem(0);
                }

                resetViewsState(deviceListResult);

                // Failed statuses carry no page, so the error view set above stays and no counters
                // change.
                if (deviceListResult.second == null || deviceListResult.second.second == null) {
                    return;
                }
                List<DeviceListItem> items = deviceListResult.second.second;
                mAdapter.addItems(items);
                DeviceListPage page = deviceListResult.second.first;
                mHasNext = page.hasNext;
                // Advanced here so the next showNextDeviceInfoPage asks for the following page.
                mPage = mPage + 1;

                int newPosition = page.newDevicePosition;
                // A -1 from the page keeps any position recorded earlier.
                if (newPosition != -1) {
                    mNewDevicePosition = newPosition;
                }
                // Footer row: an ActionItem that loads the next page, or an EndItem when none
                // remains. showNextDeviceInfoPage removes this last row before it appends.
                if (mHasNext) {
                    mAdapter.addItem(new ActionItem(new ActionItem.Callback() {
                        @Override
                        public void onAction() {
                            DeviceSettingListActivity.this.showNextDeviceInfoPage();
                        }
                    }));
                } else {
                    mAdapter.addItem(new EndItem());
                }
            }
        }, mHandler, mNewDeviceId, mPage);
        mGetDeviceListTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Called on the main thread with the status first; the second part holds the page and its
     * items only on SUCCESS.
     */
    private interface DeviceListCallback {
        void onResult(Pair<DeviceQueryResults.QueryStatus,
                Pair<DeviceListPage, List<DeviceListItem>>> deviceListResult);
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity only
     * through the callback in callbackHolder, which cancelLoading clears.
     */
    private static class DeviceListTask extends AsyncTask<Void, Void, Pair<DeviceQueryResults.QueryStatus,
            Pair<DeviceListPage, List<DeviceListItem>>>> {
        private final Context appContext;
        private final ObjectHolder callbackHolder;
        private final Handler handler;
        private final int iconWidth;
        private final int iconHeight;
        private final String deviceId;
        private final int page;

        public DeviceListTask(Context ctx, DeviceListCallback callback, Handler handler,
                              String deviceId, int page) {
            // Only the application context is kept, so a task that outlives the activity holds no
            // reference to it through this field.
            this.appContext = ctx.getApplicationContext();
            this.callbackHolder = new ObjectHolder(callback);
            // Icon size is read once in pixels when the task is built and then used by every icon
            // load.
            this.iconWidth = ctx.getResources().getDimensionPixelSize(DimenRes.device_icon_width);
            this.iconHeight = ctx.getResources().getDimensionPixelSize(DimenRes.device_icon_height);
            this.handler = handler;
            this.deviceId = deviceId;
            this.page = page;
        }

        /**
         * The callback is cleared first, so no result reaches the activity whether or not the work
         * stops; cancel(true) can interrupt the latch wait in loadDeviceList.
         */
        public void cancelLoading() {
            this.callbackHolder.setValue(null);
            cancel(true);
        }

        /**
         * Fetches one page, then the icons of every device on it, and returns SUCCESS with the
         * page and items in server order, or an error status with a null second part. Only
         * AuthFailedException lets the loop run again; each other caught exception breaks out with
         * its mapped status.
         */
        protected Pair<DeviceQueryResults.QueryStatus, Pair<DeviceListPage, List<DeviceListItem>>> loadDeviceList(Void... voids) {
            DeviceQueryResults.QueryStatus status = DeviceQueryResults.QueryStatus.ERROR_UNKNOWN;
            PassportInfo passportInfo = XMPassportInfo.build(appContext, "passportapi");
            // A missing PassportInfo is reported as an auth failure without sending any request.
            if (passportInfo == null) {
                Logger.info(TAG, "null passportInfo");
                return Pair.create(DeviceQueryResults.QueryStatus.ERROR_AUTH_FAIL, null);
            }

            // an auth failure invalidates the credentials and retries once
            for (int i = 0; i < 2; i++) {
                try {
                    // A fresh list on each attempt, so a retried request does not append to
                    // results from the failed one.
                    List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
                    long startTime = SystemClock.elapsedRealtime();
                    // this.page is the requested page number; the local variable declared here
                    // shadows that field.
                    DeviceListPage page = CloudHelper.getLiveDeviceList(passportInfo, this.page, deviceInfoList, deviceId);
                    long costTime = SystemClock.elapsedRealtime() - startTime;
                    Logger.info(TAG, "get deviceList cost: " + costTime + " " +
                            "ms");
                    if (page == null) {
                        Logger.info(TAG, "device list is null");
                        return Pair.create(DeviceQueryResults.QueryStatus.ERROR_SERVER, null);
                    }
                    // An empty page is reported as its own status so the activity shows the
                    // empty-list view rather than an empty list.
                    if (deviceInfoList.isEmpty()) {
                        Logger.info(TAG, "device list is empty");
                        return Pair.create(DeviceQueryResults.QueryStatus.ERROR_EMPTY_DEVICE_LIST, null);
                    }
                    int size = deviceInfoList.size();
                    // One count per device; each DeviceIconTask counts down exactly once, in
                    // onPostExecute or in onCancelled.
                    final CountDownLatch downloadBitmapTask = new CountDownLatch(size);
                    // Fixed-size list filled with nulls; each icon task sets only its own index,
                    // so items keep the order of deviceInfoList whatever order the icons finish
                    // in. For example, three devices fill slots 0, 1 and 2.
                    final List<DeviceListItem> deviceIconList = Arrays.asList(new DeviceListItem[size]);
                    int index = 0;
                    for (final DeviceInfo deviceInfo : deviceInfoList) {
                        final DeviceIconTask deviceIconTask = new DeviceIconTask(deviceInfo
                                , downloadBitmapTask, deviceIconList, index);
                        // Each icon task is started through the main-thread handler rather than
                        // directly from this background thread.
                        handler.post(new Runnable() {
                            public void run() {
                                deviceIconTask.executeOnExecutor(ExecutorUtil.getExecutor());
                            }
                        });
                        index++;
                    }
                    // Blocks this background thread for up to 60 seconds; a timeout drops the
                    // whole page as ERROR_SERVER.
                    if (!downloadBitmapTask.await(DOWNLOAD_BITMAP_TIMEOUT_SECOND, TimeUnit.SECONDS)) {
                        return Pair.create(DeviceQueryResults.QueryStatus.ERROR_SERVER, null);
                    }
                    return Pair.create(DeviceQueryResults.QueryStatus.SUCCESS, Pair.create(page, deviceIconList));
                } catch (InvalidResponseException e) {
                    Logger.warn(TAG, "invalid response", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_SERVER;
                    break;
                } catch (ServerException e) {
                    Logger.warn(TAG, "CipherException", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_SERVER;
                    break;
                } catch (IOException e) {
                    Logger.warn(TAG, "IOException", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_NETWORK;
                    break;
                } catch (AuthFailedException e) {
                    Logger.warn(TAG, "auth failure", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_AUTH_FAIL;
                    // No break here: after the token refresh the loop runs the request again, and
                    // a second auth failure ends the loop with ERROR_AUTH_FAIL.
                    passportInfo.refreshAuthToken(appContext);
                } catch (AccessDeniedException e) {
                    Logger.warn(TAG, "access denied", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_ACCESS_DENIED;
                    break;
                } catch (InterruptedException e) {
                    Logger.warn(TAG, "downloadBitmapTask await interrupted", e);
                    status = DeviceQueryResults.QueryStatus.ERROR_UNKNOWN;
                    break;
                }
            }
            // Reached after any break, or after two auth failures in a row.
            return Pair.create(status, null);
        }

        @Override
        protected Pair<DeviceQueryResults.QueryStatus, Pair<DeviceListPage, List<DeviceListItem>>> doInBackground(Void[] params) {
            return loadDeviceList(params);
        }

        protected void deliverResult(final Pair<DeviceQueryResults.QueryStatus,
                Pair<DeviceListPage, List<DeviceListItem>>> result) {
            super.onPostExecute(result);
            // Null after cancelLoading, in which case the result is dropped.
            DeviceListCallback callback = (DeviceListCallback) callbackHolder.getValue();
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        protected void onPostExecute(Pair<DeviceQueryResults.QueryStatus, Pair<DeviceListPage,
                List<DeviceListItem>>> result) {
            deliverResult(result);
        }

        /**
         * Inner class, so it uses the outer task's appContext and icon size.
         */
        private class DeviceIconTask extends AsyncTask<Void, Void, DeviceListItem> {
            private final DeviceInfo deviceInfo;
            private final CountDownLatch latch;
            private final int index;
            private final List<DeviceListItem> results;

            public DeviceIconTask(DeviceInfo deviceInfo, CountDownLatch latch,
                                  List<DeviceListItem> results, int index) {
                this.deviceInfo = deviceInfo;
                this.latch = latch;
                this.results = results;
                this.index = index;
            }

            /**
             * Builds the list item for one device and attaches its icon loaded at the outer task's
             * icon size.
             */
            protected DeviceListItem loadBitmap(Void... voids) {
                Bitmap bitmap = DeviceIconHelper.loadIcon(appContext,
                        deviceInfo, iconWidth, iconHeight);
                DeviceListItem item = new DeviceListItem(deviceInfo);
                item.setBitmap(bitmap);
                return item;
            }

            @Override
            protected DeviceListItem doInBackground(Void[] params) {
                return loadBitmap(params);
            }

            /**
             * Runs on the main thread; the item is stored in its slot before the latch count is
             * released, so the waiting thread sees every slot filled.
             */
            protected void deliverBitmap(DeviceListItem item) {
                super.onPostExecute(item);
                results.set(index, item);
                latch.countDown();
            }

            @Override
            protected void onPostExecute(DeviceListItem bitmap) {
                deliverBitmap(bitmap);
            }

            /**
             * A cancelled icon task still fills its slot, without a bitmap, and counts down, so
             * the waiting page load isn't held until the timeout.
             */
            @Override
            protected void onCancelled() {
                super.onCancelled();
                Logger.info(TAG, "Download Bitmap Cancel");
                DeviceListItem item = new DeviceListItem(deviceInfo);
                results.set(index, item);
                latch.countDown();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DELETE_DEVICE) {
            if (resultCode == RESULT_OK) {
                // The position comes back in the result; it is checked against the item count
                // before removal, and -1 means none was returned.
                int position = data.getIntExtra("selected_device_position", -1);
                if (position != -1 && position < mAdapter.getItemCount()) {
                    mAdapter.removeItem(position);
                }
            }
        } else if (requestCode == REQUEST_DELETE_NEW_DEVICE) {
            if (resultCode == RESULT_OK) {
                // Uses the position recorded from the loaded pages, since this result carries
                // none.
                if (mNewDevicePosition > -1 && mNewDevicePosition < mAdapter.getItemCount()) {
                    mAdapter.removeItem(mNewDevicePosition);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once when AccessChecker rejects the caller, so no views or tasks are set up.
        boolean hasLegalPermissions = new AccessChecker().check(this);
        if (!hasLegalPermissions) {
            finish();
        } else {
            // Runs before the layout is set; it may call finish when no account is signed in, and
            // the setup below still runs afterwards.
            startNewDeviceDetailInfoActivity();
            setContentView(LayoutRes.activity_device_setting_list);
            mLoadingContainer = findViewById(IdRes.loading_container);
            mDeviceListContainer = findViewById(IdRes.device_list_container);
            mErrorResultContainer = findViewById(IdRes.error_result_container);
            mAdapter = new AccountListAdapter(this);
            mAdapter.setOnItemClickListener(this);
            mDeviceListView = (RecyclerView) findViewById(android.R.id.list);
            // Insets are applied as padding on the list; onDestroy resets them.
            EdgeToEdgeHelper.applyInsetsListener(this, mDeviceListView,
                    EdgeToEdgeHelper.InsetsStrategies.recyclerPaddingMode);
            mDeviceListView.setAdapter(mAdapter);
            mDeviceListView.setLayoutManager(new LinearLayoutManager(this));
            mDeviceListView.setSpringEnabled(false);
            mDeviceListView.addItemDecoration(new ListItemDecoration(this));

            // First load uses mPage, which starts at 1.
            startGetDeviceSettingList();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both tasks so neither callback touches views after destroy, and clears queued
        // handler posts, so icon tasks not yet started never run.
        super.onDestroy();
        EdgeToEdgeHelper.resetActivityInsets(this);
        if (mGetDeviceListTask != null) {
            mGetDeviceListTask.cancelLoading();
            mGetDeviceListTask = null;
        }
        if (mAddDeviceListTask != null) {
            mAddDeviceListTask.cancelLoading();
            mAddDeviceListTask = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(int position) {
        // Only device rows open details; footer rows are ignored. The row position is passed to
        // the detail screen, and onActivityResult reads a position back on RESULT_OK.
        if (mAdapter.getItem(position) instanceof DeviceListItem) {
            Intent intent = DeviceDetailInfoActivity.newDeviceDetailInfoActivity(this,
                    ((DeviceListItem) mAdapter.getItem(position)).deviceInfo,
                    position);
            startActivityForResult(intent, REQUEST_DELETE_DEVICE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before recreate so the rebuilt activity reads its push extra in
        // onCreate.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the list whenever it resumes with no signed-in account.
        if (AccountManagerHelper.get(this).getAccount() == null) {
            finish();
        }
    }

    private void startNewDeviceDetailInfoActivity() {
        // Acts only when the push extra is non-empty and the activity was not launched from the
        // recent-tasks history.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("push_new_device"))
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (AccountManagerHelper.get(this).getAccount() == null) {
                finish();
                return;
            }
            mNewDeviceId = getIntent().getStringExtra("push_new_device");
            Intent intent = new Intent(this, DeviceDetailInfoActivity.class);
            // All extras of the launching intent, including the push device id, are passed to the
            // detail screen.
            intent.putExtras(getIntent());
            startActivityForResult(intent, REQUEST_DELETE_NEW_DEVICE);
            // Removed after launching, so later checks of this intent do not open the detail
            // screen again.
            getIntent().removeExtra("push_new_device");
        }
    }

    /**
     * Appends the next page; nothing happens when no page remains or an earlier append is still
     * running, so repeated footer taps start at most one request.
     */
    public void showNextDeviceInfoPage() {
        if (mHasNext) {
            if (mAddDeviceListTask == null || mAddDeviceListTask.getStatus() == AsyncTask.Status.FINISHED) {
                mAddDeviceListTask = new DeviceListTask(this, new DeviceListCallback() {
                    @Override
                    public void onResult(Pair<DeviceQueryResults.QueryStatus, Pair<DeviceListPage,
                            List<DeviceListItem>>> deviceListResult) {
                        // Removes the footer row that triggered this load before the page or an
                        // error row is added.
                        mAdapter.removeItem(mAdapter.getItemCount() - 1);
                        if (deviceListResult.second != null && deviceListResult.second.second != null) {
                            List<DeviceListItem> items = deviceListResult.second.second;
                            mAdapter.addItems(items);
                            DeviceListPage page = deviceListResult.second.first;
                            mHasNext = page.hasNext;

                            int newPosition = page.newDevicePosition;
                            if (newPosition != -1) {
                                mNewDevicePosition = newPosition;
                            }
                            mPage = mPage + 1;

                            if (mHasNext) {
                                mAdapter.addItem(new ActionItem(new ActionItem.Callback() {
                                    @Override
                                    public void onAction() {
                                        showNextDeviceInfoPage();
                                    }
                                }));
                            } else {
                                mAdapter.addItem(new EndItem());
                            }
                        } else {
                            // On failure a LinkItem takes the footer's place; its action swaps
                            // itself back for an ActionItem so the page can be requested again.
                            // mPage is not advanced here, so that retry asks for the same page.
                            mAdapter.addItem(new LinkItem(new LinkItem.Callback() {
                                @Override
                                public void onAction() {
                                    mAdapter.removeItem(mAdapter.getItemCount() - 1);
                                    mAdapter.addItem(new ActionItem(new ActionItem.Callback() {
                                        @Override
                                        public void onAction() {
                                            showNextDeviceInfoPage();
                                        }
                                    }));
                                }
                            }));
                        }
                    }
                }, mHandler, mNewDeviceId, mPage);
                mAddDeviceListTask.executeOnExecutor(ExecutorUtil.getExecutor());
            }
        }
    }
}
