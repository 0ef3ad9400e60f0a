/*
 * Reads the starting intent to tell whether an activity runs inside the settings_av display
 * container, and if so applies a matching theme and launches later activities on the caller's
 * display. Both public methods rely on the same private check of the ':miui:display.container'
 * extra.
 */
package com.xiaomi.account;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import common.Logger;

public abstract class DisplayContainerUtils {
   /**
    * setTheme only affects views inflated after it, so this must run before the activity builds
    * its content; outside the container the current theme is kept.
    */
   public static void applyDisplayTheme(Activity activity) {
      if (isSettingsAvDisplay(activity)) {
         activity.setTheme(StyleIds.settingsAvDisplayTheme);
      }
   }

   private static boolean isSettingsAvDisplay(Activity activity) {
      String displayContainer = activity.getIntent().getStringExtra(":miui:display.container");
      // An empty or absent extra returns false without logging; any other container value is
      // logged and also gives false.
      if (!TextUtils.isEmpty(displayContainer)) {
         Logger.log("SettingDisplayManager", "displayContainer=" + displayContainer);
         if (":miui:settings_av".equals(displayContainer)) {
            return true;
         }
      }

      return false;
   }

   public static void startActivityOnDisplay(Context context, Intent intent) {
      if (context instanceof Activity) {
         Activity activity = (Activity)context;
         // The display id defaults to 0 when the extra is absent.
         int displayId = activity.getIntent().getIntExtra(":miui:display.id", 0);
         Logger.log("SettingDisplayManager", "callerDisplayId=" + displayId);
         if (isSettingsAvDisplay(activity)) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(displayId);
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent, options.toBundle());
            return;
         }
      }

      // Non-activity contexts, and activities outside the container, start the intent with no
      // launch options.
      context.startActivity(intent);
   }
}
