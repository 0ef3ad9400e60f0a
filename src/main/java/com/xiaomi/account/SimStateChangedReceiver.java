/*
 * Reacts to a SIM-state bundle by checking whether the signed-in account's phone number is among
 * the numbers activated on the device's SIMs, and posting a notification once per SIM if it is
 * not. The untyped call entry casts its arguments and forwards to onSimStateChanged, which
 * resolves the inserted SIM's id and hands it to checkActivatedSim. That loads the activator list
 * on a background executor; its callback compares numbers with isPhoneActivated and, on a miss,
 * notifyUnactivatedSim records the SIM id in account user data so later insertions of the same SIM
 * stay silent.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.phone.PhoneInfo;

import java.util.List;

import callback.TwoArgCallback;
import account.cloud.BuildInfo;
import account.cloud.IntentUtils;
import account.cloud.MiCloudHelper;
import account.cloud.NotificationChannelHelper;
import account.tasks.AccountListTask;
import common.Logger;

public class SimStateChangedReceiver implements TwoArgCallback {
   /**
    * The Bundle carries the SIM event; nothing is checked without a signed-in account or when
    * extra_sim_inserted is false or missing.
    */
   public void onSimStateChanged(Context context, Bundle intent) {
      Log.i("OMNI", "onReceive: SimStateChangedBroadcast step1");
      Context appContext = context.getApplicationContext();
      Object account = AccountManagerHelper.getInstance(context).getAccount();
      if (account == null) {
         Logger.log("SimStateChangedCallback", "account is null");
      } else {
         Logger.log("SimStateChangedCallback", "sim state changed broadcast");
         if (intent.getBoolean("extra_sim_inserted", false)) {
            Logger.log("SimStateChangedCallback", "inserted sim card");
            // A missing index arrives as -1; if no SIM id can be resolved, the check is dropped.
            int simIndex = intent.getInt("extra_sim_index", -1);
            Log.i("OMNI", "onReceive: SimStateChangedBroadcast step2");
            String simId = MiCloudHelper.getUserInfo(appContext, simIndex);
            if (TextUtils.isEmpty(simId)) {
               Logger.log("SimStateChangedCallback", "null sim id, index:" + simIndex);
               return;
            }

            Log.i("OMNI", "onReceive: SimStateChangedBroadcast step3");
            this.checkActivatedSim(appContext, simId);
         }

         Log.i("OMNI", "onReceive: SimStateChangedBroadcast step4");
      }
   }

   /**
    * The list task runs on ExecutorUtil's executor, so the comparison happens after this method
    * returns.
    */
   private void checkActivatedSim(final Context context, final String simId) {
      (new AccountListTask.Builder(context)).setCallback(new AccountListTask.AccountListCallback() {
         @Override
         public void onAccountsLoaded(List list) {
            // The account is read again here because the callback runs later; if it is gone by
            // then, nothing is compared or shown.
            Account account = AccountManagerHelper.getInstance(context).getAccount();
            if (account == null) {
               Logger.log("SimStateChangedCallback", "account is null !");
            } else {
               AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
               String phone = helper.getUserData(account, "acc_user_phone");
               if (!SimStateChangedReceiver.this.isPhoneActivated(context, list, phone)) {
                  Logger.log("SimStateChangedCallback", "not activated phone");
                  SimStateChangedReceiver.this.notifyUnactivatedSim(context, helper, account, simId);
               }

            }
         }
      }).build().executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
   }

   // Only a complete list (one entry per active SIM) can prove the account phone is missing.
   private boolean isPhoneActivated(Context context, List activatorInfos, String phone) {
      // Worked cases: a null or empty list gives true; two active SIMs but one loaded entry gives
      // true; two entries against two SIMs with neither phone equal to the account phone gives
      // false, the only result that leads to a notification.
      if (activatorInfos != null && !activatorInfos.isEmpty()) {
         if (this.countActiveSims(context) == activatorInfos.size()) {
            for(int index = 0; index < activatorInfos.size(); ++index) {
               if (TextUtils.equals(phone, ((MiuiActivatorInfo)activatorInfos.get(index)).phone)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      } else {
         Logger.log("SimStateChangedCallback", "no activated phone");
         return true;
      }
   }

   private int countActiveSims(Context context) {
      // Counts slots whose subscription id is not -1; with two slots holding ids 3 and -1, the
      // result is 1.
      PhoneInfo phoneInfo = PhoneInfo.get(context);
      int phoneCount = phoneInfo.getPhoneCount();
      int slot = 0;
      int count = 0;

      for(; slot < phoneCount; ++slot) {
         int next = count;
         if (phoneInfo.getSubIdForSlotId(slot) != -1) {
            next = count + 1;
         }

         count = next;
      }

      return count;
   }

   private void notifyUnactivatedSim(Context context, AccountManagerHelper helper, Account account, String simId) {
      String notifiedSimIds = helper.getUserData(account, "key_notified_sim_ids");
      // Ids are kept as one semicolon-joined string and matched with contains, a substring test
      // rather than a split.
      if (notifiedSimIds != null && notifiedSimIds.contains(simId)) {
         Logger.log("SimStateChangedCallback", "has notified");
      } else {
         Logger.log("SimStateChangedCallback", "notify");
         // The notification is shown before the id is saved.
         this.showSimNotification(context);
         // The first id is stored alone; a second becomes, for example, 'A;B' when 'A' was already
         // saved.
         if (!TextUtils.isEmpty(notifiedSimIds)) {
            simId = String.format("%s;%s", notifiedSimIds, simId);
         }

         helper.setUserData(account, "key_notified_sim_ids", simId);
      }
   }

   private void showSimNotification(Context context) {
      Intent contentIntent = IntentUtils.getDefaultIntent();
      // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, FLAG_IMMUTABLE
      // stops the intent from being filled in by others, priority 1 is PRIORITY_HIGH, and
      // auto-cancel removes the notification when tapped. It is posted with the fixed id 1003, so
      // a later post replaces the earlier one.
      Notification notification = NotificationChannelHelper.createNotificationBuilder(context).setSmallIcon(DrawableRes.notificationSmallIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableRes.notificationLargeIcon)).setContentTitle(context.getString(StringIds.unactivatedSimTitle)).setContentText(context.getString(StringIds.unactivatedSimText)).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setPriority(1).build();
      // The keyguard extra is added only when BuildInfo.isEnabled(); a NoSuchFieldError is logged
      // and the notification is still posted.
      if (BuildInfo.isEnabled()) {
         try {
            notification.extras.putBoolean("miui.enableKeyguard", false);
         } catch (NoSuchFieldError error) {
            Logger.logThrowable("SimStateChangedCallback", error);
         }
      }

      ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1003, notification);
   }

   /**
    * Casts its two untyped arguments; anything other than a Context and a Bundle throws
    * ClassCastException.
    */
   @Override
   public void call(Object context, Object bundle) {
      this.onSimStateChanged((Context)context, (Bundle)bundle);
   }
}
