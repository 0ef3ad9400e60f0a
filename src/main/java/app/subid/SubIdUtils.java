/*
 * Maps a SIM slot index to a subscription id, with -1 meaning none found, and keeps no state
 * between calls. getSubIdBySlot uses the active subscription lookup when PermissionChecker allows
 * it. Otherwise, or when that lookup gives -1, it uses getSubIdWithoutPermission. That method
 * tries SubscriptionManager.getSubId by reflection, then on API 29 and up matches default ids to
 * the slot, and below that accepts a default id only when the slot holds the sole ready SIM.
 */
package app.subid;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;

import checker.PermissionChecker;
import reflection.ReflectionUtils;

public abstract class SubIdUtils {



    public static int getSubIdBySlot(Context context, int slotIndex) {
        String debugTag = "SubId";

        Log.e(debugTag, "get sub id with slotIndex=" + slotIndex);

        // With permission the active subscription in the slot is asked for directly; a -1 there
        // still drops to the reflective and default-id fallback rather than being returned.
        if (PermissionChecker.hasPermission(context)) {
            Log.e(debugTag, "get sub id with permission");

            int subId = getActiveSubId(context, slotIndex);
            Log.i(debugTag, "subId=" + subId);

            if (subId == -1) {
                return getSubIdWithoutPermission(context, slotIndex);
            }

            return subId;
        }

        return getSubIdWithoutPermission(context, slotIndex);
    }

    /**
     * Asks SubscriptionManager.getSlotIndex by reflection for the slot of a subscription id; a
     * null reflective result becomes -1.
     */
    private static int getSlotIndexByReflection(int subId) {
        Object result = ReflectionUtils.invokeStatic("android.telephony.SubscriptionManager", "getSlotIndex", subId);
        if (result == null) {
            return -1;
        }

        return (int) result;
    }

    private static int getSubIdBySimState(TelephonyManager tm, int slotIndex) {
        String debugTag = "SubId";

        int simState;
        int phoneCount = tm.getPhoneCount();

        // check sim state
        int insertedSimCount = 0;
        boolean slotIndexSimReady = false;
        // Counts READY SIMs over slots 0 to phoneCount-1 and notes whether the asked slot is one
        // of them. Two slots with only slot 1 ready give a count of 1 and the search goes on. Both
        // ready give 2 and -1, since the default ids below carry no slot and fit a slot only when
        // it holds the sole ready SIM.
        for (int i = 0; i < phoneCount; i++) {
            simState = tm.getSimState(i);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                insertedSimCount++;
                if (i == slotIndex) {
                    slotIndexSimReady = true;
                }
            }
        }

        if (!slotIndexSimReady) {
            Log.e(debugTag, "slotIndex=" + slotIndex + " sim not ready");
            return -1;
        }

        if (insertedSimCount != 1) {
            Log.e(debugTag, "insertedSimCount=" + insertedSimCount);
            return -1;
        }

        // Defaults are tried as data, SMS, voice, then general, and the first that is not -1 wins.
        int subId = -1;
        subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (subId != -1) {
            return subId;
        }
        subId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (subId != -1) {
            return subId;
        }
        subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (subId != -1) {
            return subId;
        }

        subId = SubscriptionManager.getDefaultSubscriptionId();
        if (subId != -1) {
            return subId;
        }

        return -1;
    }

    private static int getSubIdBySlotApi29(TelephonyManager tm, int slotIndex) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new IllegalStateException("sdk int not satisfied");
        }

        // Each default id counts only when its slot equals slotIndex: with default data on slot 0
        // and default SMS on slot 1, asking for slot 1 returns the SMS id.
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        if (getSlotIndexByReflection(subId) == slotIndex) {
            return subId;
        }

        subId = SubscriptionManager.getDefaultSmsSubscriptionId();
        if (getSlotIndexByReflection(subId) == slotIndex) {
            return subId;
        }

        subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        if (getSlotIndexByReflection(subId) == slotIndex) {
            return subId;
        }

        subId = SubscriptionManager.getDefaultSubscriptionId();
        if (getSlotIndexByReflection(subId) == slotIndex) {
            return subId;
        }

        return -1;
    }

    private static int getSubIdByReflection(TelephonyManager tm, int slotIndex) {
        String debugTag = "SubId";

        Object ret = ReflectionUtils.invokeStatic("android.telephony.SubscriptionManager",
                "getSubId", slotIndex);

        if (ret == null) {
            Log.e(debugTag, "SubIdReflection ret=null");
            return -1;
        }

        // The reflective call may return long[] or int[]; only a single-element result is
        // accepted, and a long id is narrowed to int by the cast.
        if (ret instanceof long[]) {
            long[] subIds = (long[]) ret;
            Log.e(debugTag, "SubIdReflection ret=" + Arrays.toString(subIds));
            if (subIds.length != 1) {
                return -1;
            }

            return (int) subIds[0];
        }

        if (ret instanceof int[]) {
            int[] subIds = (int[]) ret;
            Log.e(debugTag, "SubIdReflection ret=" + Arrays.toString(subIds));
            if (subIds.length != 1) {
                return -1;
            }

            return subIds[0];
        }

        return -1;
    }

    private static int getActiveSubId(Context context, int slotIndex) {
        SubscriptionManager sm = SubscriptionManager.from(context);
        // Returns null when the slot has no active subscription, which maps to -1 below.
        SubscriptionInfo subInfo = sm.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (subInfo != null) {
            return subInfo.getSubscriptionId();
        }

        return -1;
    }



    private static int getSubIdWithoutPermission(Context context, int slotIndex) {
        String debugTag = "SubId";

        Log.i(debugTag, "get sub id without permission slotIndex=" + slotIndex);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;

        int subId = getSubIdByReflection(tm, slotIndex);
        Log.i(debugTag, "reflection subId=" + subId);

        if (subId != -1) {
            return subId;
        }

        // Reached only when reflection gave -1; the branch keeps getSubIdBySlotApi29's version
        // guard from throwing.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            subId = getSubIdBySlotApi29(tm, slotIndex);
        } else {
            subId = getSubIdBySimState(tm, slotIndex);
        }

        Log.i(debugTag, "sdkInt=" + sdkInt + ", subId=" + subId);

        return subId;
    }
}
