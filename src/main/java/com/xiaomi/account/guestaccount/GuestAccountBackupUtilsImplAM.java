/*
 * Saves and restores a guest account's user id, pass token and type as user data on a system
 * account of type "xiaomi.guest.account". Saving creates that account through
 * GuestAccountAuthenticatorService when none exists. Otherwise it overwrites the user data of the
 * first such account and renames it, through reflection, to the masked user id. Loading reads the
 * same three keys back from the first account and rebuilds a GuestAccount, or returns null when no
 * account of that type exists. Only accounts[0] is ever read or written, so any further accounts
 * of the type are ignored.
 */
package com.xiaomi.account.guestaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.accountsdk.guestaccount.GuestAccountBackupUtil;
import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;
import com.xiaomi.accountsdk.guestaccount.data.GuestAccountType;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class GuestAccountBackupUtilsImplAM implements GuestAccountBackupUtil {

  private final Context context;
  private static final String KEY_USER_ID = "gaUserId";
  private static final String KEY_PASS_TOKEN = "gaPassToken";
  private static final String KEY_USER_TYPE = "gaType";
  private static final String TAG = "GuestAccountBackupAM";

  GuestAccountBackupUtilsImplAM(Context context) {
    this.context = context;
  }

  @Override
  public void saveGuestAccount(GuestAccount guestAccount) {
    // An empty or null user id is only logged; nothing is stored or changed.
    if (TextUtils.isEmpty(guestAccount.userId)) {
      AccountLog.i(TAG, "GuestAccountBackup: userId is empty. Bail.");
      return;
    }
    // Ids shorter than five characters are stopped here, because maskUserIdAsAccountName would
    // reject them below.
    if (guestAccount.userId.length() < 5) {
      throw new IllegalStateException("not going to happen in practice");
    }
    final String accountName = maskUserIdAsAccountName(guestAccount.userId);

    AccountManager am = AccountManager.get(context);
    Account[] accounts = am.getAccountsByType("xiaomi.guest.account");
    // A new account receives all the data at creation, including a pass token that may be null or
    // empty.
    if (accounts.length == 0) {
      Bundle userData = new Bundle();
      userData.putString(KEY_USER_ID, guestAccount.userId);
      userData.putString(KEY_PASS_TOKEN, guestAccount.passToken);
      if (guestAccount.type != null) {
        userData.putString(KEY_USER_TYPE, String.valueOf(guestAccount.type.serverValue));
      }
      GuestAccountAuthenticatorService.addAccountInAMIfNeeded(context, accountName, userData);
    } else {
      Account account = accounts[0];
      am.setUserData(account, KEY_USER_ID, guestAccount.userId);
      // When updating, an empty pass token or a null type leaves the previously stored value in
      // place.
      if (!TextUtils.isEmpty(guestAccount.passToken)) {
        am.setUserData(account, KEY_PASS_TOKEN, guestAccount.passToken);
      }
      if (guestAccount.type != null) {
        am.setUserData(account, KEY_USER_TYPE, String.valueOf(guestAccount.type.serverValue));
      }
      // The rename runs after the user data is written, so a failed rename still leaves the new
      // data under the old name.
      renameAccountInAmIfNeeded(am, account, accountName);
    }
  }

  private void renameAccountInAmIfNeeded(AccountManager am, Account account, String account_name) {
    if (!account_name.equals(account.name)) {
      try {
        // renameAccount is looked up by its four-argument signature and called with no callback or
        // handler. A missing method or a call failure is only logged.
        Method method = am.getClass().getDeclaredMethod("renameAccount", Account.class, String.class, AccountManagerCallback.class, Handler.class);
        method.invoke(am, account, account_name, null, null);
      } catch (NoSuchMethodException e) {
        AccountLog.e(TAG, "rename failed", e);
      } catch (InvocationTargetException e) {
        AccountLog.e(TAG, "rename failed", e);
      } catch (IllegalAccessException e) {
        AccountLog.e(TAG, "rename failed", e);
      }
    } else {
      AccountLog.d(TAG, "this does not need to rename account");
    }
  }

  @Override
  public GuestAccount loadGuestAccount() {
    GuestAccount guestAccount;
    AccountManager am = AccountManager.get(this.context);
    Account[] accounts = am.getAccountsByType("xiaomi.guest.account");
    if (accounts.length == 0) {
      guestAccount = null;
    } else {
      String userId = am.getUserData(accounts[0], KEY_USER_ID);
      String passToken = am.getUserData(accounts[0], KEY_PASS_TOKEN);
      String typeString = am.getUserData(accounts[0], KEY_USER_TYPE);
      // A missing or non-numeric stored type falls back to -1 before it is passed to
      // getFromServerValue.
      int typeInt = -1;
      try {
        typeInt = Integer.parseInt(typeString);
      } catch (NumberFormatException e) {
        // ignore
      }
      GuestAccountType type = GuestAccountType.getFromServerValue(typeInt);

      guestAccount = new GuestAccount.Builder()
          .userId(userId)
          .passToken(passToken)
          .type(type)
          .build();
    }
    return guestAccount;
  }

  /**
   * Masks the userId for use as account name, keeping only its first and last two characters.
   */
  static String maskUserIdAsAccountName(String userid) {
    if (userid == null) {
      throw new IllegalArgumentException("userid == null");
    }
    if (userid.length() < 5) {
      throw new IllegalArgumentException("userid should be longer than 5");
    }
    // Keeps the first two and last two characters around "***", so "123456789" becomes "12***89".
    return userid.substring(0, 2) + "***" + userid.substring(userid.length() - 2);
  }
}
