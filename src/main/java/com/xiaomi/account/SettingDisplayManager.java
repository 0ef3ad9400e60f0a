/*
 * Starts activities and picks the theme based on extras in the calling Activity's own intent. When
 * that intent's container extra equals the settings AV marker, two things happen. startActivity
 * launches the target as a new task on the caller's display id. hideActionBarIfNeeded switches to
 * a no-title theme. Callers that are not an Activity, or whose intent lacks the marker, fall
 * through to a plain startActivity.
 */
package com.xiaomi.account;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.accountsdk.utils.AccountLog;

public class SettingDisplayManager {
    public static final String TAG = "SettingDisplayManager";

    /**
     * 调用方displayId，启动activity时用于指定所在display
     */
    public static final String MIUI_DISPLAY_ID = ":miui:display.id";
    // 分屏等特殊模式标识
    public static final String MIUI_DISPLAY_CONTAINER = ":miui:display.container";
    // 从调用方显示标识识别为调用方在AV屏的分屏模块，决定是否显示ActionBar
    public static final String MIUI_DISPLAY_CONTAINER_AV = ":miui:settings_av";

    public static void startActivity(@NonNull Context context, @NonNull Intent intent) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent callerIntent = activity.getIntent();
            // The display id defaults to 0 when the caller's intent does not carry it.
            int displayId = callerIntent.getIntExtra(MIUI_DISPLAY_ID, 0);
            AccountLog.i(TAG, "callerDisplayId=" + displayId);
            if (needHideActionBar(activity)) {
                ActivityOptions option = ActivityOptions.makeBasic();
                option.setLaunchDisplayId(displayId);
                // NEW_TASK is added to the passed intent itself, so the caller's Intent object is
                // changed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent, option.toBundle());
            } else {
                context.startActivity(intent);
            }
        } else {
            // A non-Activity context has no caller intent to inspect, so no display or container
            // handling applies.
            context.startActivity(intent);
        }
    }

    private static boolean needHideActionBar(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        final String displayContainer = intent.getStringExtra(MIUI_DISPLAY_CONTAINER);
        if (!TextUtils.isEmpty(displayContainer)) {
            AccountLog.i(TAG, "displayContainer=" + displayContainer);
            // Only an exact match with the AV marker counts. Any other non-empty container value
            // is logged and ignored.
            if (MIUI_DISPLAY_CONTAINER_AV.equals(displayContainer)) {
                return true;
            }
        }
        return false;
    }

    public static void hideActionBarIfNeeded(@NonNull Activity activity) {
        if (needHideActionBar(activity)) {
            // Android applies a theme only to views inflated afterwards, so this must run before
            // the content view is set.
            activity.setTheme(R.style.Theme_Main_NoTitle);
        }
    }
}
