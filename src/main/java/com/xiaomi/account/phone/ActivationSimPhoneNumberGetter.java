/*
 * Reads the phone number recorded at SIM activation for one subscription, and trusts it only when
 * the SIM now in that slot matches. It maps the subId to a slot, gets the current hashed SIM id,
 * asks ActivateManager for that slot's activation info, and checks that a SIM is inserted, that
 * the hashed ids agree and that a number is present. Each failed step throws
 * ActivationSimPhoneNumberGetException with a message naming it.
 */
package com.xiaomi.account.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.SimHelper;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

import miui.cloud.common.XLogger;

public class ActivationSimPhoneNumberGetter {

  private static final String TAG = "ActivationSimPhoneNumberGetter";

  private static final String BUNDLE_EXTRA_BOOL_SIM_INSERTED = "sim_inserted";
  private static final String BUNDLE_EXTRA_STRING_ACTIVATE_PHONE = "activate_phone";
  private static final String BUNDLE_EXTRA_STRING_ACTIVATE_HASHED_SIM_ID = "activate_hashed_sim_id";

  /**
   * Immutable result: subId as passed in, the non-empty activated number, and the activated hashed
   * SIM id.
   */
  public static class ActivationSimPhoneNumber {
    public final int subId;
    public final String plainPhoneNumber;
    public final String hashedSimId;

    public ActivationSimPhoneNumber(int subId, String plainPhoneNumber, String hashedSimId) {
      this.subId = subId;
      this.plainPhoneNumber = plainPhoneNumber;
      this.hashedSimId = hashedSimId;
    }
  }

  public static class ActivationSimPhoneNumberGetException extends Exception {

    public ActivationSimPhoneNumberGetException(String message) {
      super(message);
    }
  }

  public static ActivationSimPhoneNumberGetter.ActivationSimPhoneNumber syncGet(
      Context context, int subId)
      throws ActivationSimPhoneNumberGetter.ActivationSimPhoneNumberGetException {

    // stage 1 find the sim slot of subId
    PhoneUtil phoneUtil = PhoneInfoManager.getDefaultPhoneUtil(context);
    // -1 marks that no slot matched; slot indices start at 0.
    int simIndex = -1;
    // The loop has no break, so if several slots report this subId the highest slot wins; for
    // example, matches in slots 0 and 1 give simIndex 1.
    for (int slotId = 0; slotId < phoneUtil.getPhoneCount(); slotId++) {
      if (phoneUtil.getSubIdForSlotId(slotId) == subId) {
        simIndex = slotId;
      }
    }
    if (simIndex == -1) {
      throw new ActivationSimPhoneNumberGetException(
          "subId=" + subId + " sim may not inserted");
    }
    // Read before the blocking activation query, so a subscription without a hashed id fails
    // early.
    String hashedSimId = SimHelper.getHashedSimIdForSubId(subId);
    if (TextUtils.isEmpty(hashedSimId)) {
      throw new ActivationSimPhoneNumberGetException(
          "can not get hashed sim id for subId=" + subId);
    }

    // Keyed by slot index, not subId, which is why stage 1 is needed.
    Bundle result = ActivateManager.getInstance(context).blockingGetActivateInfo(simIndex);
    if (result == null) {
      throw new ActivationSimPhoneNumberGetException(
          "get result null for sim=" + simIndex);
    }
    boolean simInserted = result.getBoolean(BUNDLE_EXTRA_BOOL_SIM_INSERTED);
    if (!simInserted) {
      throw new ActivationSimPhoneNumberGetException(
          "blockingGetActivateInfo, simInserted=false simIndex=" + simIndex);
    }
    String plainPhoneNumber = result.getString(BUNDLE_EXTRA_STRING_ACTIVATE_PHONE);
    String activatedHashedSimId = result
        .getString(BUNDLE_EXTRA_STRING_ACTIVATE_HASHED_SIM_ID);
    XLogger.logi(TAG, "onResult plainPhoneNumber=" + plainPhoneNumber + ", hashedSimId=" + activatedHashedSimId);
    // Rejects activation info that belongs to a different SIM than the one now in the slot.
    // Because hashedSimId is known to be non-empty here, a missing activated id also fails.
    if (!TextUtils.equals(hashedSimId, activatedHashedSimId)) {
      throw new ActivationSimPhoneNumberGetException(
          "hashedSimId not match for simIndex=" + simIndex);
    }
    if (TextUtils.isEmpty(plainPhoneNumber)) {
      throw new ActivationSimPhoneNumberGetException(
          "get a empty plainPhoneNumber for simIndex=" + simIndex + ", subId=" + subId);
    }
    // Returns the activated hashed id, which equals hashedSimId after the check above.
    return new ActivationSimPhoneNumber(subId, plainPhoneNumber, activatedHashedSimId);
  }
}
