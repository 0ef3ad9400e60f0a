/*
 * Answers ContentProvider.call with method "getLogoutPrePages" by listing the pages to show before
 * logout. getLogoutPrePages calls four builders in a fixed order: account logout notice,
 * device-finding turn-off, card deletion dialog and cloud data wipe. It adds each non-null intent
 * to "logoutPrePageIntents", tagged with a "loginLogoutPagePriority" of 80, 90, 5 or 10
 * respectively. The first two builders throw LogoutPageException on failure, which discards the
 * whole list and leaves only a localized error message in the reply. Each of the last three
 * builders is skipped when its target package declares its own LOGOUT_PAGE_PROVIDER.
 */
package com.xiaomi.account.provider;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.logout.RequestForResultPage;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.EventStatHelper;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import j8.PassportParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import account.cloud.PassportWebViewIntents;
import account.cloud.MiCloudHelper;
import account.cloud.SettingsUtils;
import account.cloud.AccountUtils;
import account.cloud.MiuiIntentFlags;

import removal.AccountRemovalPolicy;

import auth.AuthMessages;

import cloud.galrinex.FindDeviceDepend;

public class XiaomiAccountLogoutPageProvider extends ContentProvider {
	private static final String PACKAGE_NAME_CLOUD_SERVICE = "com.miui.cloudservice";
	private static final String PACKAGE_NAME_FIND_DEVICE = "com.xiaomi.findevice";
	private static final String PACKAGE_NAME_MI_PAY = "com.miui.tsmclient";
	public static final String TAG = "XiaomiAccountLogoutPageProvider";

	/**
	 * Wraps failures of the account and device-finding builders so getLogoutPrePages can turn them
	 * into the error reply with a single catch.
	 */
	public static class LogoutPageException extends Exception {
		public LogoutPageException(String detailMessage) {
			super(detailMessage);
		}

		public LogoutPageException(Throwable throwable) {
			super(throwable);
		}

		public LogoutPageException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	@Override
	public Bundle call(String authority, String method, String arg, Bundle extras) {
		return call(method, arg, extras);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Logger.info(TAG, "method=" + method + ", arg=" + arg);
		// An unknown method gets null rather than an error bundle.
		return "getLogoutPrePages".equals(method) ? getLogoutPrePages(extras) : null;
	}

	/**
	 * Returns null when the cloud-service package supplies its own page or nothing has been
	 * synced. Otherwise the wipe-confirm intent goes through RequestForResultPage.fromIntent, and
	 * a null page drops the entry.
	 */
	private Intent getLogoutCloudServiceWipeDataPrePageIntent() {
		if (hasLogoutPageProvider(PACKAGE_NAME_CLOUD_SERVICE)) {
			Logger.info(TAG, "has cloud service provider, skip");
			return null;
		} else if (!MiCloudHelper.hasSyncedData(getContext())) {
			return null;
		} else {
			Intent intent = new Intent("com.xiaomi.action.MICLOUD_WIPE_DATA_CONFIRM");
			intent.setPackage(PACKAGE_NAME_CLOUD_SERVICE);
			intent.putExtra("loginLogoutPagePriority", 10);
			RequestForResultPage cloudPage = RequestForResultPage.fromIntent(getContext(), intent);
			return cloudPage != null ? cloudPage.intent : null;
		}
	}

	/**
	 * Only runs when device finding is both supported and turned on. It asks the account manager
	 * to confirm credentials for the current account with the "micloudfind" service id and returns
	 * the "intent" from that result. getResult() blocks until the account manager answers. Its
	 * three failure types are rethrown as LogoutPageException, which empties the whole reply.
	 */
	private Intent getLogoutFindDeviceTurnOffPrePageIntent() throws LogoutPageException {
		if (hasLogoutPageProvider(PACKAGE_NAME_FIND_DEVICE)) {
			Logger.info(TAG, "has find device provider, skip");
			return null;
		}
		Context context = getContext();
		if (!FindDeviceDepend.isFindDeviceSupported() || !FindDeviceDepend.isFindDeviceOpen(context)) {
			 Logger.info(TAG, "no find device page");
			 return null;
		}
		Account account = AccountManagerHelper.getInstance(context).getCurrentAccount();
		Bundle params = new Bundle();
		params.putString("androidPackageName", context.getPackageName());
		params.putString("service_id", "micloudfind");
		params.putBoolean("verify_only", false);
		params.putBoolean("skip_login_pre_page", true);
		params.putBoolean("has_password", true);
		try {
			Intent intent = (Intent) (AccountManagerHelper.getInstance(context)
					.confirmCredentials(account, params, null, null).getResult()).getParcelable("intent");
			// Priority 90 is the highest of the four pages built here.
			intent.putExtra("loginLogoutPagePriority", 90);
			RequestForResultPage findDevicePage = RequestForResultPage.fromIntent(getContext(), intent);
			return findDevicePage != null ? findDevicePage.intent : null;
		} catch (AuthenticatorException e) {
			throw new LogoutPageException("getLogoutFindDeviceTurnOffPrePageIntent", e);
		} catch (IOException e) {
			throw new LogoutPageException("getLogoutFindDeviceTurnOffPrePageIntent", e);
		} catch (OperationCanceledException e) {
			throw new LogoutPageException("getLogoutFindDeviceTurnOffPrePageIntent", e);
		}
	}

	/**
	 * The secure setting "key_bank_card_in_ese" defaults to -1, so a missing setting or a count of
	 * 0 gives no page. For example, a count of 2 yields this package's own delete-card dialog with
	 * priority 5.
	 */
	private Intent getLogoutMiPayPrePageIntent() {
		if (hasLogoutPageProvider(PACKAGE_NAME_MI_PAY)) {
			Logger.info(TAG, "has mi pay provider, skip");
			return null;
		}
		int bankCardCount = SettingsUtils.getSecureInt(getContext(), "key_bank_card_in_ese", -1);
		if (bankCardCount > 0) {
			Intent intent = new Intent("com.xiaomi.account.action.LOGOUT_DELETE_CARD_DIALOG");
			intent.setPackage(getContext().getPackageName());
			intent.putExtra("loginLogoutPagePriority", 5);
			MiuiIntentFlags.setForceSplitFlag(intent);
			RequestForResultPage miPayPage = RequestForResultPage.fromIntent(getContext(), intent);
			return miPayPage != null ? miPayPage.intent : null;
		}
		return null;
	}

	/**
	 * The order of calls fixes the list order. A throw from the account or device-finding builder
	 * stops the remaining builders, and the partly filled list is not returned.
	 */
	private Bundle getLogoutPrePages(Bundle extras) {
		Bundle result = new Bundle();
		ArrayList<Intent> intents = new ArrayList();
		try {
			Intent xiaomiAccountPageIntent = getLogoutXiaomiAccountPageIntent();
			if (xiaomiAccountPageIntent != null) {
				intents.add(xiaomiAccountPageIntent);
			}
			Intent findDevicePageIntent = getLogoutFindDeviceTurnOffPrePageIntent();
			if (findDevicePageIntent != null) {
				intents.add(findDevicePageIntent);
			}
			Intent miPayPageIntent = getLogoutMiPayPrePageIntent();
			if (miPayPageIntent != null) {
				intents.add(miPayPageIntent);
			}
			Intent cloudServicePageIntent = getLogoutCloudServiceWipeDataPrePageIntent();
			if (cloudServicePageIntent != null) {
				intents.add(cloudServicePageIntent);
			}
			result.putParcelableArrayList("logoutPrePageIntents", intents);
			return result;
		} catch (LogoutPageException e) {
			Logger.error(TAG, "getLogoutPrePages", e);
			// On failure the reply has no intent list, only this localized string.
			result.putString("loginLogoutPageProviderErrorMessage",
					getContext().getString(AuthMessages.LOGOUT_ERROR));
			return result;
		}
	}

	/**
	 * Throws when no account is signed in. It asks AccountRemovalPolicy for a notification URL,
	 * passing whether device finding is active, the "passportapi" service token id, whether this
	 * is the owner user and whether only one user has an account. A non-empty URL becomes a web
	 * view intent in this package with priority 80; an empty URL means no page.
	 */
	private Intent getLogoutXiaomiAccountPageIntent() throws LogoutPageException {
		String logoutNotificationUrl;
		Context context = getContext();
		Account currentAccount = AccountManagerHelper.getInstance(context).getCurrentAccount();
		if (currentAccount == null) {
			 throw new LogoutPageException("no xiaomi account");
		 }
		boolean isOwner = AccountUtils.isOwnerUser();
		boolean isSingleUserDevice = !AccountUtils.hasMultiUserAccount(AccountSdkConfig.getApplicationContext());
		try {
			String serviceTokenId = "passportapi";
			logoutNotificationUrl = AccountRemovalPolicy.getLogoutNotificationUrl(context,
					currentAccount,
					FindDeviceDepend.isFindDeviceSupported() && FindDeviceDepend.isFindDeviceOpen(context),
					serviceTokenId,
					isOwner,
					isSingleUserDevice);
			if (!TextUtils.isEmpty(logoutNotificationUrl)) {
				Logger.info(TAG, "get logout notification url not empty");
				// A native bar shows the page's title.
				PassportParams params = new PassportParams.PassportParamsBuilder().setUrl(logoutNotificationUrl)
						.setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, null))
						.setRequestOptions(PassportParams.RequestOptionsParams.create("native", null))
						.build();
				Intent intent = PassportWebViewIntents.createWebViewIntent(context, params);
				intent.setAction("com.xiaomi.account.action.PASSPORT_JSB_WEBVIEW");
				intent.setPackage(context.getPackageName());
				intent.putExtra("loginLogoutPagePriority", 80);
				return intent;
			}
			Logger.info(TAG, "get a empty logout notification url, skip");
			return null;
		} catch (AccessDeniedException e) {
			 throw new LogoutPageException(e);
		} catch (AuthFailedException e) {
			 Logger.info(TAG, "unauthenticate, skip, allow user logout");
			 return null;
		} catch (IOException e) {
			// SSL handshake failures are also recorded as a stat event before being wrapped.
			if (e instanceof SSLHandshakeException) {
				EventStatHelper.recordEvent(923575001);
			}
			throw new LogoutPageException(e);
		} catch (InvalidResponseException e) {
			throw new LogoutPageException(e);
		}
	}

	/**
	 * Looks only inside the given package for content providers that handle the
	 * LOGOUT_PAGE_PROVIDER action; a null or empty result means none.
	 */
	private boolean hasLogoutPageProvider(String packageName) {
		Intent intent = new Intent("com.xiaomi.account.action.LOGOUT_PAGE_PROVIDER");
		intent.setPackage(packageName);
		List<ResolveInfo> infos = getContext().getPackageManager().queryIntentContentProviders(intent, 0);
		return infos != null && !infos.isEmpty();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// AccountManagerHelper is initialized here, at provider creation, before any call reaches
		// the builders that use getInstance.
		AccountManagerHelper.initialize(getContext(), true);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
