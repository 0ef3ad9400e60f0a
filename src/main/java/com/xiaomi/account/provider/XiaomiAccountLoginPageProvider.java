/*
 * Answers ContentProvider.call with method "getLoginPostPages" by returning a Bundle whose
 * "loginPostPageIntents" list holds the pages to show after login. The list has at most one
 * intent: the cloud-service sync-data settings page. It is added only when the cloud-service
 * package has no login page provider of its own and neither BuildInfo.isInternationalBuild nor
 * DeviceModelUtils.isRedmiDevice() holds. Any other method name gets null, and the table methods
 * do nothing.
 */
package com.xiaomi.account.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import common.Logger;

import java.util.ArrayList;
import java.util.List;

import account.cloud.BuildInfo;
import account.cloud.DeviceModelUtils;

public class XiaomiAccountLoginPageProvider extends ContentProvider {
	public static final String KEY_BOOL_SKIP_LOGIN_PRE_PAGE = "skip_login_pre_page";
	private static final String PACKAGE_NAME_CLOUD_SERVICE = "com.miui.cloudservice";
	public static final String TAG = "XiaomiAccountLoginPageProvider";

	@Override
	public Bundle call(String authority, String method, String arg, Bundle extras) {
		return call(method, arg, extras);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Logger.info(TAG, "method=" + method + ", arg=" + arg);
		// An unknown method gets null rather than an error bundle.
		return "getLoginPostPages".equals(method) ? getLoginPostPages(extras) : null;
	}

	/**
	 * The caller's "originPageIntent" extras, if any, are copied onto the settings intent so that
	 * page gets the same arguments. A missing origin is replaced by an empty Intent so the copy
	 * step needs no extra null branch. The intent is tagged with priority 10.
	 */
	private Intent getLoginCloudServiceSyncDataSettingsPostPageIntent(Bundle extras) {
		// When the cloud-service package answers LOGIN_PAGE_PROVIDER itself, it supplies its own
		// page, so adding this one would show it twice.
		if (hasLoginPageProvider(PACKAGE_NAME_CLOUD_SERVICE)) {
			Logger.info(TAG, "has cloud service provider, skip");
			return null;
		} else if (BuildInfo.isInternationalBuild || DeviceModelUtils.isRedmiDevice()) {
			return null;
		} else {
			Intent originPageIntent = null;
			if (extras!= null) {
				originPageIntent = extras.getParcelable("originPageIntent");
			}
			if (originPageIntent == null) {
				originPageIntent = new Intent();
			}
			Intent intent = new Intent("com.xiaomi.action.MICLOUD_SYNC_DATA_SETTINGS");
			intent.setPackage(PACKAGE_NAME_CLOUD_SERVICE);
			if (originPageIntent.getExtras() != null) {
				intent.putExtras(originPageIntent.getExtras());
			}
			intent.putExtra("loginLogoutPagePriority", 10);
			return intent;
		}
	}

	private Bundle getLoginPostPages(Bundle extras) {
		Bundle result = new Bundle();
		ArrayList<Intent> intents = new ArrayList();
		// Null extras become an empty Bundle, and the reply always contains a list, which may be
		// empty.
		if (extras == null) {
			extras = new Bundle();
		}
		Intent intent = getLoginCloudServiceSyncDataSettingsPostPageIntent(extras);
		if (intent != null) {
			intents.add(intent);
		}
		result.putParcelableArrayList("loginPostPageIntents", intents);
		return result;
	}

	/**
	 * Looks only inside the given package for content providers that handle the
	 * LOGIN_PAGE_PROVIDER action; a null or empty result means none.
	 */
	private boolean hasLoginPageProvider(String packageName) {
		Intent intent = new Intent("com.xiaomi.account.action.LOGIN_PAGE_PROVIDER");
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
