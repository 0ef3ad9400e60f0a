/*
 * Exposes device identifiers and device unbinding to other apps through ContentProvider.call; the
 * query, insert, update and delete methods do nothing. Each call is logged and refused if it runs
 * on the main looper. Otherwise it goes through PermissionCheckHelper.checkAppPermission, whose
 * callback picks one private handler by method name. Every reply is a Bundle with a boolean
 * "result" and a "message", plus the requested value or, for deletion, a numeric "code". Deleting
 * devices has two more checks: the calling uid must own the cloud-service package, and the
 * supplied userId must equal the current account name.
 */
package com.xiaomi.account.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import app.whitelist.AppWhiteListManager;

import com.xiaomi.account.service.PermissionCallback;
import com.xiaomi.account.service.PermissionCheckHelper;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.deviceid.AccountDeviceIdManager;
import account.deviceid.DeviceIdHelper;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.Logger;
import utils.DeviceIdUtils;

import java.io.IOException;

import account.cloud.CloudHelper;

import account.error.ResponseException;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

public class DeviceManagerProvider extends ContentProvider {
	/**
	 * Numeric outcome that only callDeleteDevices sets: 0 on success, -2 on network or server
	 * errors, otherwise the code carried by the exception.
	 */
	private static final String KEY_CODE = "code";
	/**
	 * Method names accepted by call, matched exactly and case-sensitively; any other name gets
	 * result=false with a "no method" message.
	 */
	public static final String METHOD_DELETE_DEVICES = "deleteDevices";
	public static final String METHOD_GET_DEVICE_ID = "getDeviceId";
	public static final String METHOD_GET_FID = "getFid";
	public static final String METHOD_GET_UDEVID = "getUDevId";
	public static final String TAG = "DeviceManagerProvider";
	/**
	 * Present in every reply; false means the "message" entry explains the failure.
	 */
	private static final String KEY_BOOL_RESULT = "result";
	private static final String KEY_STRING_MESSAGE = "message";

	@Override
	public Bundle call(final String method, String arg, final Bundle extras) {
		Logger.info("DeviceManagerProvider", "call method: " + method + ", arg="
				+ arg + ", extras=" + extras + ", uid="
				+ Binder.getCallingUid() + ", pid=" + Binder.getCallingPid());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Logger.info("DeviceManagerProvider",
					"error: not allow called from main thread");
			Bundle errorBundle = new Bundle();
			errorBundle.putBoolean("result", false);
			errorBundle.putString("message",
					"not allow called from main thread");
			return errorBundle;
		}
		// Dispatch the method only after the caller passes the permission check
		return (Bundle) PermissionCheckHelper.checkAppPermission(getContext(),
				null, new PermissionCallback() {

					// The constant is always the receiver of equals, so a null method safely falls
					// through to the "no method" reply.
					@Override
					public Bundle onAllowed(AppWhiteListManager.CheckResult result) {
						Bundle bundle = null;
						if (METHOD_DELETE_DEVICES.equals(method)) {
							bundle = callDeleteDevices(extras);
						} else if (METHOD_GET_DEVICE_ID.equals(method)) {
							bundle = callGetDeviceId();
						} else if (METHOD_GET_FID.equals(method)) {
							bundle = callGetFid();
						} else if (METHOD_GET_UDEVID.equals(method)) {
							bundle = callGetUDevId();
						} else {
							bundle = new Bundle();
							bundle.putBoolean(KEY_BOOL_RESULT, false);
							bundle.putString(KEY_STRING_MESSAGE, "no method: " + method);
						}
						Logger.info(TAG, "result=" + bundle);
						return bundle;
					}

					// A denied caller learns only "permission denied"; the detailed check result
					// goes to the log, not the reply.
					@Override
					public Bundle onDenied(AppWhiteListManager.CheckResult checkResult) {
						Logger.info(TAG, "error: " + checkResult);
						Bundle bundle = new Bundle();
						bundle.putBoolean(KEY_BOOL_RESULT, false);
						bundle.putString(KEY_STRING_MESSAGE, "permission denied");
						return bundle;
					}
				}, true);
	}

	/**
	 * Starts from result=false so each early return and catch only adds a message and code; only
	 * the full success path sets true. Order of checks: caller package, then a signed-in account,
	 * then a matching userId, then the server request.
	 */
	private Bundle callDeleteDevices(Bundle extras) {
		Bundle result = new Bundle();
		result.putBoolean(KEY_BOOL_RESULT, false);
		if (!isFromCloudService()) {
			result.putString(KEY_STRING_MESSAGE, "only allow cloud service call");
			return result;
		}
		// A missing userId is null, which TextUtils.equals treats as unequal to the account name,
		// so the call ends with "userId not match".
		String userId = extras.getString("userId");
		AccountManagerHelper accountHelper = AccountManagerHelper.getInstance(getContext());
		Account account = accountHelper.getCurrentAccount();
		if (account == null) {
			result.putString(KEY_STRING_MESSAGE, "no account");
			return result;
		}
		if (!TextUtils.equals(userId, account.name)) {
			result.putString(KEY_STRING_MESSAGE, "userId not match");
			return result;
		}
		try {
			// The request uses a PassportInfo built for the "deviceinfo" service id and the
			// "devIds" array taken from extras as given.
			CloudHelper.deleteBindedDevices(XMPassportInfo.build(getContext(), "deviceinfo"), extras.getStringArray("devIds"));
			result.putBoolean(KEY_BOOL_RESULT, true);
			result.putString(KEY_STRING_MESSAGE, "ok");
			result.putInt(KEY_CODE, 0);
			return result;
		} catch (IOException | ServerException e) {
			Throwable t = e;
			Logger.error(TAG, "delete devices failed1", t);
			result.putString(KEY_STRING_MESSAGE, t.getMessage());
			result.putInt(KEY_CODE, -2);
			return result;
		} catch (AuthFailedException | AccessDeniedException e) {
			ResponseException responseException = e;
			Logger.error(TAG, "delete devices failed3", responseException);
			result.putString(KEY_STRING_MESSAGE, responseException.getMessage());
			result.putInt(KEY_CODE, responseException.responseCode);
			return result;
		} catch (InvalidResponseException e) {
			InvalidResponseException invalidResponseException = e;
			Logger.error(TAG, "delete devices failed2", invalidResponseException);
			result.putString(KEY_STRING_MESSAGE, invalidResponseException.getMessage());
			result.putInt(KEY_CODE, invalidResponseException.code);
			return result;
		}
	}

	/**
	 * Has no exception path: a null or empty id is the only failure; otherwise the id is returned
	 * under "deviceId".
	 */
	private Bundle callGetDeviceId() {
		String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
		Bundle result = new Bundle();
		if (TextUtils.isEmpty(deviceId)) {
			result.putBoolean(KEY_BOOL_RESULT, false);
			result.putString(KEY_STRING_MESSAGE, "get device id failed");
			return result;
		}
		result.putBoolean(KEY_BOOL_RESULT, true);
		result.putString(KEY_STRING_MESSAGE, "ok");
		result.putString("deviceId", deviceId);
		return result;
	}

	/**
	 * An empty fid and a DeviceIdException both give result=false, but only the exception is
	 * logged and its message passed back.
	 */
	private Bundle callGetFid() {
		Bundle result = new Bundle();
		try {
			String fid = DeviceIdUtils.getInstance().getFid();
			if (TextUtils.isEmpty(fid)) {
				result.putBoolean(KEY_BOOL_RESULT, false);
				result.putString(KEY_STRING_MESSAGE, "get empty fid");
			} else {
				result.putBoolean(KEY_BOOL_RESULT, true);
				result.putString(KEY_STRING_MESSAGE, "ok");
				result.putString("fid", fid);
			}
		} catch (DeviceIdUtils.DeviceIdException e) {
			Logger.error(TAG, "get fid failed", e);
			result.putBoolean(KEY_BOOL_RESULT, false);
			result.putString(KEY_STRING_MESSAGE, e.getMessage());
		}
		return result;
	}

	/**
	 * Needs a signed-in account because the id is looked up with the account name; with none it
	 * returns "no account" without calling DeviceIdHelper.
	 */
	private Bundle callGetUDevId() {
		Bundle result = new Bundle();
		try {
			Account account = AccountManagerHelper.getInstance(getContext()).getCurrentAccount();
			if (account == null) {
				result.putBoolean(KEY_BOOL_RESULT, false);
				result.putString(KEY_STRING_MESSAGE, "no account");
				return result;
			}
			String udevId = DeviceIdHelper.getUDevId(getContext(), account.name);
			if (TextUtils.isEmpty(udevId)) {
				result.putBoolean(KEY_BOOL_RESULT, false);
				result.putString(KEY_STRING_MESSAGE, "get empty uDevId");
			} else {
				result.putBoolean(KEY_BOOL_RESULT, true);
				result.putString(KEY_STRING_MESSAGE, "ok");
				result.putString("uDevId", udevId);
			}
		} catch (DeviceIdUtils.DeviceIdException e) {
			Logger.error(TAG, "get uDevId failed", e);
			result.putBoolean(KEY_BOOL_RESULT, false);
			result.putString(KEY_STRING_MESSAGE, e.getMessage());
		}
		return result;
	}

	/**
	 * A shared uid can map to several packages, so every one is checked; a null or empty list for
	 * the binder caller's uid counts as not the cloud service.
	 */
	private boolean isFromCloudService() {
		int uid = Binder.getCallingUid();
		PackageManager pm = getContext().getPackageManager();
		String[] packages = pm.getPackagesForUid(uid);
		if (packages == null || packages.length == 0) {
			return false;
		}
		for (String packageName : packages) {
			if ("com.miui.cloudservice".equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Bundle call(String authority, String method, String arg, Bundle extras) {
		return call(method, arg, extras);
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
		return true;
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
