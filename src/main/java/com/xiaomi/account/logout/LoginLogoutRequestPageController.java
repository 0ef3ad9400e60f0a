/*
 * Runs a queue of RequestForResultPage screens one after another and reports the merged result.
 * Each page answers either as an activity result with REQUEST_CODE (handleActivityResult) or as an
 * ACTION_LOGINLOGOUT_PAGE_RESULT broadcast that this object receives itself (onReceive). Both lead
 * to onPageResult, which drops the page, merges its extras and either starts the next page or
 * calls the success or error callback. start or onRestoreInstance must run first to set the
 * activity and callbacks and register the receiver. onSaveInstance keeps the queue and flags
 * across recreation, and cancelAndRelease unregisters.
 */
package com.xiaomi.account.logout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import broadcast.BroadcastUtils;

import account.cloud.CallerPackageResolver;

import util.IntentUtils;
import common.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginLogoutRequestPageController extends BroadcastReceiver {

    private static final String ACTION_LOGINLOGOUT_PAGE_RESULT =
            "com.xiaomi.account.action.LOGINLOGOUT_PAGE_RESULT";
    private static final String KEY_BOOL_LOGINLOGOUT_HAS_ERROR = "loginlogout_has_error";
    private static final String KEY_LIST_LOGINLOGOUT_PAGES = "loginlogout_pages";
    private static final String KEY_BUNDLE_LOGINLOGOUT_PAGE_EXTRAS = "loginlogout_page_extras";
    private static final String KEY_BOOL_LOGINLOGOUT_BREAK_WHEN_ERROR = "loginlogout_break_when_error";
    /**
     * 0xfffc is 65532; handleActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE = 0xfffc;

    private static final String TAG = "LoginLogoutRequestPageController";

    public interface ActivityStarter {
        void startActivity(Intent intent);
        void startActivityForResult(Intent intent, int requestCode);
    }

    public interface ResultCallback {
        void onResult(Bundle data);
    }

    private Activity mActivity;
    private ActivityStarter mActivityStarter;
    /**
     * Set once any page fails; even a success on the last page then reports through the error
     * callback.
     */
    private boolean mHasError = false;
    private ResultCallback mSuccessCallback;
    private ResultCallback mErrorCallback;
    /**
     * Collects extras from every page result and is passed to whichever callback ends the run.
     */
    private Bundle mPageExtras = new Bundle();
    /**
     * When true, the first failure ends the run with the error callback and leaves the remaining
     * pages unstarted.
     */
    private boolean mBreakWhenError;
    /**
     * The head of the list is the page currently running.
     */
    private ArrayList<RequestForResultPage> mPages = new ArrayList<>();

    /**
     * Removes entries from the front up to and including page, so pages ahead of it are dropped
     * too, and if page isn't found the queue ends empty. Example: with queue [A, B, C], a false
     * result for B and mBreakWhenError false, A and B are removed, mHasError becomes true and C
     * starts. When C later succeeds the queue is empty and, since mHasError is set, the error
     * callback gets the extras.
     */
    private void onPageResult(RequestForResultPage page, boolean result, Bundle data) {
        Iterator<RequestForResultPage> iterator = mPages.iterator();
        while (iterator.hasNext()) {
            RequestForResultPage item = iterator.next();
            iterator.remove();
            if (item.equals(page)) {
                break;
            }
        }
        if (data != null) {
            mPageExtras.putAll(data);
        }
        // On the last page the run succeeds only if this result is true and no earlier page
        // failed.
        if (mPages.isEmpty()) {
            if (result) {
                if (mHasError) {
                    mErrorCallback.onResult(mPageExtras);
                } else {
                    mSuccessCallback.onResult(mPageExtras);
                }
            } else {
                mErrorCallback.onResult(mPageExtras);
            }
            return;
        }
        if (result) {
            startNextPage();
        } else {
            mHasError = true;
            if (mBreakWhenError) {
                mErrorCallback.onResult(mPageExtras);
            } else {
                startNextPage();
            }
        }
    }

    /**
     * An empty queue reports success at once, as when start gets an empty list; without a given
     * starter, launches go through mActivity.
     */
    private void startNextPage() {
        if (mPages.isEmpty()) {
            mSuccessCallback.onResult(mPageExtras);
            return;
        }
        RequestForResultPage page = mPages.get(0);
        if (mActivityStarter == null) {
            mActivityStarter = new ActivityStarter() {
                @Override
                public void startActivity(Intent intent) {
                    mActivity.startActivity(intent);
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    mActivity.startActivityForResult(intent, requestCode);
                }
            };
        }
        // Pages marked "receiver" are launched without a request code and must answer by
        // broadcast; any other or missing type uses startActivityForResult with REQUEST_CODE.
        String pageResultType = page.intent.getStringExtra(RequestForResultPage.KEY_STRING_PAGE_RESULT_TYPE);
        if (RequestForResultPage.VAL_PAGE_RESULT_TYPE_RECEIVER.equals(pageResultType)) {
            mActivityStarter.startActivity(page.intent);
        } else {
            mActivityStarter.startActivityForResult(page.intent, REQUEST_CODE);
        }
    }

    /**
     * Must follow start or onRestoreInstance, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered.
     */
    public void cancelAndRelease() {
        mActivity.unregisterReceiver(this);
        mActivity = null;
        mActivityStarter = null;
        mSuccessCallback = null;
        mErrorCallback = null;
    }

    /**
     * Returns false for other request codes so the caller can handle them. The result is taken as
     * the head page's: a null data Intent counts as empty extras, and only RESULT_OK counts as
     * success.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "handleActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode +
                ", data=" + (data == null ? "null" : IntentUtils.toLogString(data)));
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        RequestForResultPage page = mPages.get(0);
        Bundle extras = data != null ? data.getExtras() : new Bundle();
        onPageResult(page, resultCode == Activity.RESULT_OK, extras);
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast is accepted only when the resolved sender package is non-empty, equals the
        // "pagePackageName" extra, and a queued page has the same action and package. All of its
        // extras, pageResultCode included, are merged into mPageExtras.
        String senderPackageName = CallerPackageResolver.getSentFromPackage(this, intent);
        int pageResultCode = intent.getIntExtra("pageResultCode", 0);
        String pageAction = intent.getStringExtra("pageAction");
        String pagePackage = intent.getStringExtra("pagePackageName");
        Bundle pageResultData = intent.getExtras();
        Logger.info(TAG, "onReceive: pageResultCode=" + pageResultCode + ", sender=" + senderPackageName +
                ", pageAction=" + pageAction + ", pagePackageName=" + pagePackage + ", pageResultData=" + pageResultData);
        if (TextUtils.isEmpty(senderPackageName)) {
            Logger.info(TAG, "senderPackage is null");
        } else if (!senderPackageName.equals(pagePackage)) {
            Logger.info(TAG, "sender " + senderPackageName + " no permission");
        } else {
            for (RequestForResultPage page : mPages) {
                if (page.action.equals(pageAction) && page.packageName.equals(pagePackage)) {
                    onPageResult(page, pageResultCode == Activity.RESULT_OK, pageResultData);
                    // The break is needed because onPageResult removes items from mPages, so
                    // continuing the for-each could throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * A null state returns before the activity, callbacks or receiver are set. Otherwise it
     * restores the queue and flags written by onSaveInstance and registers the receiver again, but
     * starts no page: the head page's result is awaited through handleActivityResult or onReceive.
     */
    public void onRestoreInstance(Bundle instanceState, Activity activity,
            ResultCallback successCallback, ResultCallback errorCallback,
            ActivityStarter activityStarter) {
        if (instanceState == null) {
            return;
        }
        ArrayList<RequestForResultPage> pages = instanceState.
                getParcelableArrayList(KEY_LIST_LOGINLOGOUT_PAGES);
        if (pages != null) {
            mPages.clear();
            mPages.addAll(pages);
        }
        Bundle extras = instanceState.getBundle(KEY_BUNDLE_LOGINLOGOUT_PAGE_EXTRAS);
        if (extras != null) {
            mPageExtras.putAll(extras);
        }
        mHasError = instanceState.getBoolean(KEY_BOOL_LOGINLOGOUT_HAS_ERROR, false);
        mBreakWhenError = instanceState.getBoolean(KEY_BOOL_LOGINLOGOUT_BREAK_WHEN_ERROR, false);
        mActivity = activity;
        mSuccessCallback = successCallback;
        mErrorCallback = errorCallback;
        mActivityStarter = activityStarter;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGINLOGOUT_PAGE_RESULT);
        BroadcastUtils.registerReceiver(activity, this, filter, true);
        Logger.info(TAG, "onRestoreInstance: " + instanceState);
    }

    public void onSaveInstance(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putParcelableArrayList(KEY_LIST_LOGINLOGOUT_PAGES, mPages);
        outState.putBundle(KEY_BUNDLE_LOGINLOGOUT_PAGE_EXTRAS, mPageExtras);
        outState.putBoolean(KEY_BOOL_LOGINLOGOUT_HAS_ERROR, mHasError);
        outState.putBoolean(KEY_BOOL_LOGINLOGOUT_BREAK_WHEN_ERROR, mBreakWhenError);
        Logger.info(TAG, "onSaveInstance: " + outState);
    }

    /**
     * Replaces the queue with pages in the given order and starts the first one; this method does
     * not sort by priority.
     */
    public void start(Activity activity, List<RequestForResultPage> pages, boolean breakWhenError,
            ResultCallback successCallback, ResultCallback errorCallback, ActivityStarter activityStarter) {
        mActivity = activity;
        mPages.clear();
        mPages.addAll(pages);
        mBreakWhenError = breakWhenError;
        mSuccessCallback = successCallback;
        mErrorCallback = errorCallback;
        mActivityStarter = activityStarter;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGINLOGOUT_PAGE_RESULT);
        BroadcastUtils.registerReceiver(activity, this, filter, true);
        startNextPage();
    }
}
