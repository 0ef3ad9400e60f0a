/*
 * Reads and adds platform-specific intent flags through reflection, so the code still runs where
 * Intent lacks addMiuiFlags or getMiuiFlags; reflection failures are logged and swallowed.
 * Separately, it manages a boolean marker extra and removes a split-mode extra, both as plain
 * intent extras.
 */
package account.cloud;

import android.content.Intent;

import common.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MiuiIntentFlags {
   public static void addMiuiFlag(Intent intent, int flag) {
      Class cls = intent.getClass();

      try {
         Method method = cls.getMethod("addMiuiFlags", Integer.TYPE);
         method.invoke(intent, Integer.valueOf(flag));
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
         Logger.info("SplitUtils", "reflect addMiuiFlag error: " + e);
      }

   }

   private static int getMiuiFlags(Intent intent) {
      Class cls = intent.getClass();

      try {
         Method method = cls.getMethod("getMiuiFlags");
         return ((Integer)method.invoke(intent)).intValue();
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
         Logger.info("SplitUtils", "reflect getMiuiFlags error: " + e);
         // -1 marks a failed reflective read, and callers must check for it.
         return -1;
      }
   }

   public static boolean hasForceSplitFlag(Intent intent) {
      return intent.getBooleanExtra("exempt_add_force_split_flag", false);
   }

   public static boolean isForceSplit(Intent intent) {
      int flags = getMiuiFlags(intent);
      // The -1 check matters because -1 has every bit set: without it, a failed read would make
      // (flags & 4) nonzero and report true.
      return flags != -1 && (flags & 4) != 0;
   }

   public static void clearForceSplitFlag(Intent intent) {
      intent.removeExtra("exempt_add_force_split_flag");
   }

   public static void removeSplitModeExtra(Intent intent) {
      if (intent.hasExtra("miui.extra.splitmode")) {
         intent.removeExtra("miui.extra.splitmode");
      }

   }

   public static void setForceSplitFlag(Intent intent) {
      intent.putExtra("exempt_add_force_split_flag", true);
   }
}
