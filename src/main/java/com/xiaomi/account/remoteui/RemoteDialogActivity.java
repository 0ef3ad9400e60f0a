/*
 * Shows an AlertDialog whose title, message, up to three buttons and optional content view come
 * from intent extras, and reports its events through an IRemoteDialogCallback. onCreate reads the
 * extras in initParams, builds the dialog in initSettings and shows it. onShow names the buttons,
 * routes their clicks to onClick and hands a controller to the callback; the callback can then
 * dismiss the dialog, read its values or apply new ones. Closing the dialog finishes the activity,
 * and onDestroy reports onDismiss. With no callback extra, CallbackStub finishes the activity on a
 * click.
 */
package com.xiaomi.account.remoteui;

import android.content.DialogInterface;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.remoteview.ViewBuilder;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import account.cloud.ErrorLog;
import account.cloud.ThemeHelper;

import app.ui.DimenIds;

import com.xiaomi.account.ColorRes;

import common.Logger;

public class RemoteDialogActivity extends AppCompatActivity implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, View.OnClickListener {
    public static final String EXTRA_BUNDLE_CONTENT_VIEW = "contentView";
    public static final String EXTRA_PARCEL_CALLBACK = "callback";
    public static final String EXTRA_STRING_MESSAGE = "message";
    public static final String EXTRA_STRING_NEGATIVE_BUTTON_NAME = "negativeButtonName";
    public static final String EXTRA_STRING_NEGATIVE_BUTTON_TEXT = "negativeButtonText";
    public static final String EXTRA_STRING_NEUTRAL_BUTTON_NAME = "neutralButtonName";
    public static final String EXTRA_STRING_NEUTRAL_BUTTON_TEXT = "neutralButtonText";
    public static final String EXTRA_STRING_POSITIVE_BUTTON_NAME = "positiveButtonName";
    public static final String EXTRA_STRING_POSITIVE_BUTTON_TEXT = "positiveButtonText";
    public static final String EXTRA_STRING_TITLE = "title";
    private static final String TAG = "RemoteDialogActivity";
    /**
     * Either read from the extras or built around a local CallbackStub. Its callback field
     * receives every event.
     */
    private RemoteDialogCallback mCallback;
    /**
     * Wraps a ControllerStub for this activity and is handed to the callback in onShow.
     */
    private RemoteDialogController mController;
    private AlertDialog mDialog;
    private String mMessage;
    /**
     * Each pair holds the button's name (first, which may be null) and its label (second). A pair
     * exists only when the label extra was present.
     */
    private Pair<String, String> mNegativeButtonKV;
    private Pair<String, String> mNeutralButtonKV;
    private Pair<String, String> mPositiveButtonKV;
    private String mTitle;
    private View mView;

    /**
     * Must run before initSettings, which reads every field set here.
     */
    private void initParams(Bundle bundle) {
        mController = new RemoteDialogController(new ControllerStub(this));
        mCallback = bundle.getParcelable(EXTRA_PARCEL_CALLBACK);
        if (mCallback == null) {
            mCallback = new RemoteDialogCallback(new CallbackStub(this));
        }
        mTitle = bundle.getString(EXTRA_STRING_TITLE);
        mMessage = bundle.getString(EXTRA_STRING_MESSAGE);
        // The name is read only when a label exists, so a name given without a label adds no
        // button.
        String text = bundle.getString(EXTRA_STRING_POSITIVE_BUTTON_TEXT, null);
        if (text != null) {
            mPositiveButtonKV = new Pair<>(bundle.getString(EXTRA_STRING_POSITIVE_BUTTON_NAME, null), text);
        }
        String text2 = bundle.getString(EXTRA_STRING_NEGATIVE_BUTTON_TEXT, null);
        if (text2 != null) {
            mNegativeButtonKV = new Pair<>(bundle.getString(EXTRA_STRING_NEGATIVE_BUTTON_NAME, null), text2);
        }
        String text3 = bundle.getString(EXTRA_STRING_NEUTRAL_BUTTON_TEXT, null);
        if (text3 != null) {
            mNeutralButtonKV = new Pair<>(bundle.getString(EXTRA_STRING_NEUTRAL_BUTTON_NAME, null), text3);
        }
        Bundle contentViewStructure = bundle.getParcelable(EXTRA_BUNDLE_CONTENT_VIEW);
        if (contentViewStructure != null) {
            // This activity is passed to ViewBuilder only when the extras carry a callback;
            // otherwise null is passed.
            View contentView = ViewBuilder.create(this, contentViewStructure, bundle.getParcelable(EXTRA_PARCEL_CALLBACK) != null ? this : null);
            ScrollView scrollView = new ScrollView(this);
            scrollView.setFillViewport(true);
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height. The padding on
            // the next line applies to the left and right sides only.
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            scrollView.setPadding((int) getResources().getDimension(DimenIds.PADDING_HORIZONTAL), 0, (int) getResources().getDimension(DimenIds.PADDING_HORIZONTAL), 0);
            scrollView.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND));
            scrollView.addView(contentView);
            mView = scrollView;
        }
        Logger.log(TAG, "bundle=" + bundle);
    }

    private void initSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back presses and outside touches do not close the dialog; closing is left to the
        // callback, the controller or the activity.
        builder.setCancelable(false);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            builder.setMessage(mMessage);
        }
        if (mPositiveButtonKV != null) {
            // The listener given here is null. onShow replaces each visible button's click
            // listener with this activity, so a click goes to the callback instead of closing the
            // dialog.
            builder.setPositiveButton(mPositiveButtonKV.second, null);
        }
        if (mNegativeButtonKV != null) {
            builder.setNegativeButton(mNegativeButtonKV.second, null);
        }
        if (mNeutralButtonKV != null) {
            builder.setNeutralButton(mNeutralButtonKV.second, null);
        }
        if (mView != null) {
            builder.setView(mView);
        }
        // Listeners are attached before show() is called in onCreate, so the first onShow is not
        // missed.
        mDialog = builder.create();
        mDialog.setOnShowListener(this);
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name set on the view identifies which control was clicked, and the values collected
        // from that view are sent with it.
        String viewName = ViewBuilder.getViewName(v);
        try {
            mCallback.callback.onClick(viewName, ViewBuilder.collectValues(v));
        } catch (RemoteException e2) {
            ErrorLog.logError(TAG, e2);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        Bundle bundle = getIntent().getExtras();
        // Missing extras become an empty Bundle, which gives a dialog with no title, message,
        // buttons or content.
        if (bundle == null) {
            bundle = new Bundle();
        }
        initParams(bundle);
        initSettings();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, then tells the callback once for each destroyed
        // activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        try {
            mCallback.callback.onDismiss();
        } catch (RemoteException e) {
            ErrorLog.logError(TAG, e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal, whether from the controller or from onDestroy, finishes the activity.
        finish();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons are looked up here, after the dialog is shown. A visible positive button exists
        // only when initSettings added it, so mPositiveButtonKV is not null in this branch; the
        // same holds for the other two buttons.
        View button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null && button.getVisibility() == View.VISIBLE) {
            ViewBuilder.setViewName(button, mPositiveButtonKV.first);
            button.setOnClickListener(this);
        }
        View button2 = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button2 != null && button2.getVisibility() == View.VISIBLE) {
            ViewBuilder.setViewName(button2, mNegativeButtonKV.first);
            button2.setOnClickListener(this);
        }
        View button3 = mDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button3 != null && button3.getVisibility() == View.VISIBLE) {
            ViewBuilder.setViewName(button3, mNeutralButtonKV.first);
            button3.setOnClickListener(this);
        }
        try {
            // The controller is handed over only after the buttons are wired, so a callback that
            // uses it acts on the finished dialog.
            mCallback.callback.onShow(mController.controller);
        } catch (RemoteException e) {
            ErrorLog.logError(TAG, e);
            finish();
        }
    }

    /**
     * Holds the activity weakly, so a remote side keeping this binder does not keep a destroyed
     * activity alive. Each method runs on a binder thread and checks the reference first.
     */
    private static class ControllerStub extends IRemoteDialogController.Stub {
        public final WeakReference activityRef;

        public ControllerStub(RemoteDialogActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dismiss() {
            Logger.log(TAG, "dismiss pid=" + Binder.getCallingPid());
            RemoteDialogActivity dialogActivity = (RemoteDialogActivity) activityRef.get();
            if (dialogActivity == null || dialogActivity.mDialog == null || !dialogActivity.mDialog.isShowing()) {
                Logger.log(TAG, "activity not alive");
            } else {
                // This dismissal calls onDismiss, which finishes the activity.
                dialogActivity.mDialog.dismiss();
            }
        }

        @Override
        public Bundle getUIValues() {
            Logger.log(TAG, "getUIValues pid=" + Binder.getCallingPid());
            RemoteDialogActivity dialogActivity = (RemoteDialogActivity) activityRef.get();
            // Returns null when the activity is gone or finishing; otherwise it reads the values
            // from the whole dialog window.
            if (dialogActivity == null || dialogActivity.isFinishing()) {
                Logger.log(TAG, "activity not alive");
                return null;
            }
            Bundle collectValues = ViewBuilder.collectValues(dialogActivity.mDialog.getWindow().getDecorView());
            Logger.log(TAG, "getUIValues values=" + collectValues);
            return collectValues;
        }

        @Override
        public void updateUIValues(Bundle bundle) {
            Logger.log(TAG, "updateUIValues pid=" + Binder.getCallingPid());
            final RemoteDialogActivity dialogActivity = (RemoteDialogActivity) activityRef.get();
            if (dialogActivity == null || dialogActivity.isFinishing()) {
                Logger.log(TAG, "activity not alive");
            } else {
                // The call comes on a binder thread; the views change on the main thread.
                dialogActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewBuilder.applyValues(dialogActivity.mDialog.getWindow().getDecorView(), bundle);
                    }
                });
            }
            Logger.log(TAG, "updateUIValues values=" + bundle);
        }
    }

    /**
     * Used when the intent carries no callback. A click on any button finishes the activity, while
     * show and dismiss are only logged.
     */
    private static class CallbackStub extends IRemoteDialogCallback.Stub {
        public final WeakReference activityRef;

        public CallbackStub(RemoteDialogActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onClick(String name, Bundle arguments) {
            Logger.log("DefCallback", "onClick " + name + ", " + arguments);
            RemoteDialogActivity activity = (RemoteDialogActivity) activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

        @Override
        public void onDismiss() {
            Logger.log("DefCallback", "onDismiss");
        }

        @Override
        public void onShow(IRemoteDialogController iRemoteDialogController) {
            Logger.log("DefCallback", "onShow");
        }
    }
}
