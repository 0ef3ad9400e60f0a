/*
 * Shows the details of one bound device on a preference screen and lets the user unbind it or open
 * find-device commands for it. The device arrives as a parcelable argument read in onCreate.
 * onCreateView then looks up the preferences, fills the header and footer views, and calls
 * refreshPreferences, which reshapes the screen depending on whether the device is the current
 * phone. Unbinding runs footer button → checkAccountAndConfirm → optional notice dialog →
 * credential confirmation → onActivityResult with code 272 → deleteDevice → success or error
 * dialog. Background tasks are kept in fields so onDestroy can cancel them.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import account.cloud.CloudHelper;
import cloud.DeviceIconHelper;
import account.cloud.DeviceNameUtils;
import account.cloud.FindDeviceJumpHelper;
import account.cloud.IntentUtils;
import account.cloud.LoginIntentHelper;
import account.cloud.TelephonyChecker;
import account.cloud.UserInfoFormatter;
import account.tasks.AccountListTask;
import account.tasks.DeviceQueryResults;
import app.ui.ArrayIds;
import cloud.galrinex.FindDeviceDepend;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import common.Logger;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.TextPreference;

public class DeviceDetailInfoFragment extends AccountPreferenceFragment implements Preference.OnPreferenceClickListener {

	/**
	 * The device on display, set in onCreate from the "device_info" argument; nearly every method
	 * dereferences it, so that argument must be present.
	 */
	private DeviceInfo deviceInfo;
	/**
	 * Host activity captured in onAttach; the find-status row hands its click to it.
	 */
	private DeviceDetailInfoActivity activity;

	private TextPreference deviceNamePref;
	private TextPreference simCardPref;
	private TextPreference deviceIdPref;
	private TextPreference loginTimePref;
	private TextPreference aboutPref;
	private TextPreference findStatusPref;
	private PreferenceCategory findDevicesCategory;
	/**
	 * Wrapper preferences that host the inflated header and footer views; their containers are
	 * emptied in onDestroyView.
	 */
	private HeaderFooterWrapperPreference headerPref;
	private HeaderFooterWrapperPreference footerPref;

	/**
	 * Task handles are kept so onDestroy can cancel them; loadTask also blocks a second concurrent
	 * delete and activatorTask is created at most once.
	 */
	private AccountListTask activatorTask;
	private DeviceQueryResults checkOpenTask;
	private DeviceQueryResults loadTask;
	/**
	 * Only the unbind-notice dialog from showConfirmDialog is stored here, so it can be dismissed
	 * in onDestroy.
	 */
	private AlertDialog dialog;

	/**
	 * Background source for the unbind request that turns every checked exception into a
	 * QueryStatus, so the callback only has to inspect the status.
	 */
	private static class DeleteBindedDeviceTask implements DeviceQueryResults.RecommendSource {
		private final Context context;
		private final String deviceId;

		public DeleteBindedDeviceTask(Context context, String deviceId) {
			this.context = context;
			this.deviceId = deviceId;
		}

		private void deleteBindedDevice(String deviceId) throws AccessDeniedException, AuthFailedException, InvalidResponseException, ServerException, IOException {
			// A null PassportInfo means no usable credentials for the "deviceinfo" service, so it
			// is reported as an auth failure rather than attempting the request.
			PassportInfo passportInfo = XMPassportInfo.build(context, "deviceinfo");
			if (passportInfo == null) {
				Logger.info("DeviceDetailInfoFragment", "null passport info");
				throw new AuthFailedException("null passport info");
			}
			try {
				CloudHelper.deleteBindedDevices(passportInfo, deviceId);
			} catch (AuthFailedException ignored) {
				// the auth token may have expired: refresh it and retry once
				passportInfo.refreshAuthToken(context);
				// A single retry after refreshing the token; a second AuthFailedException escapes
				// to run and becomes ERROR_AUTH_FAIL.
				CloudHelper.deleteBindedDevices(passportInfo, deviceId);
			}
		}

		@Override
		public DeviceQueryResults.QueryStatus run() {
			DeviceQueryResults.QueryStatus queryStatus;
			try {
				Logger.info("DeviceDetailInfoFragment", "start to delete binded device");
				deleteBindedDevice(this.deviceId);
				queryStatus = DeviceQueryResults.QueryStatus.SUCCESS;
			} catch (AccessDeniedException e) {
				Logger.warn("DeviceDetailInfoFragment", "delete binded device", e);
				queryStatus = DeviceQueryResults.QueryStatus.ERROR_ACCESS_DENIED;
			} catch (InvalidResponseException e) {
				Logger.warn("DeviceDetailInfoFragment", "delete binded device", e);
				queryStatus = DeviceQueryResults.QueryStatus.ERROR_SERVER;
				// The server error is attached only in this case, which makes the callback use
				// PassThroughErrorHandler; the ServerException branch below clears it, so that
				// case falls back to the plain error dialog.
				queryStatus.setServerError(e.getServerError());
			} catch (AuthFailedException e) {
				Logger.warn("DeviceDetailInfoFragment", "delete binded device", e);
				queryStatus = DeviceQueryResults.QueryStatus.ERROR_AUTH_FAIL;
			} catch (ServerException e) {
				Logger.warn("DeviceDetailInfoFragment", "delete binded device", e);
				queryStatus = DeviceQueryResults.QueryStatus.ERROR_SERVER;
				queryStatus.setServerError(null);
			} catch (IOException e) {
				Logger.warn("DeviceDetailInfoFragment", "delete binded device", e);
				queryStatus = DeviceQueryResults.QueryStatus.ERROR_NETWORK;
			}
			return queryStatus;
		}
	}

	/**
	 * Receives the credential-confirmation result; holding the fragment weakly lets a pending
	 * account-manager call finish without keeping a destroyed fragment alive.
	 */
	private static class ConfirmPasswordCallback implements AccountManagerCallback {
		private final WeakReference fragmentRef;

		public ConfirmPasswordCallback(DeviceDetailInfoFragment fragment) {
			this.fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void run(AccountManagerFuture accountManagerFuture) {
			try {
				DeviceDetailInfoFragment fragment = (DeviceDetailInfoFragment) this.fragmentRef.get();
				if (fragment == null) {
					Logger.info("DeviceDetailInfoFragment", "fragment is not alive");
					return;
				}
				Activity activity = fragment.getActivity();
				if (activity == null || activity.isFinishing()) {
					Logger.info("DeviceDetailInfoFragment", "activity is not alive");
					return;
				}
				// getResult can throw the three exceptions caught below; each is only logged, so a
				// cancelled or failed confirmation deletes nothing.
				Bundle bundle = (Bundle) accountManagerFuture.getResult();
				Intent intent = (Intent) bundle.getParcelable("intent");
				if (intent != null) {
					// Request code 272 routes the confirmation screen's result to
					// onActivityResult, which starts the delete only on RESULT_OK; a result bundle
					// without "intent" ends the flow silently.
					fragment.startActivityForResult(intent, 272);
				}
			} catch (OperationCanceledException e) {
				Logger.warn("DeviceDetailInfoFragment", "confirm password", e);
			} catch (AuthenticatorException e) {
				Logger.warn("DeviceDetailInfoFragment", "confirm password", e);
			} catch (IOException e) {
				Logger.warn("DeviceDetailInfoFragment", "confirm password", e);
			}
		}
	}

	/**
	 * Asks for the account password again, tagged with the "deviceinfo" service id and this app's
	 * package; the answer comes back through ConfirmPasswordCallback.
	 */
	private void confirmPasswordForDevice(Account account) {
		Bundle options = new Bundle();
		options.putString("service_id", "deviceinfo");
		options.putString("androidPackageName", getActivity().getPackageName());
		AccountManagerHelper.get(getActivity()).confirmCredentials(account, options, new ConfirmPasswordCallback(this), null);
	}

	/**
	 * With no Xiaomi account the page simply closes; a device carrying an unbind notice shows that
	 * notice before the password step, otherwise the password step starts at once.
	 */
	private void checkAccountAndConfirm() {
		Account account = AccountManagerHelper.get(getActivity()).getXiaomiAccount();
		if (account == null) {
			getActivity().finish();
		} else if (deviceInfo.hasUnbindNotice) {
			showConfirmDialog(account);
		} else {
			confirmPasswordForDevice(account);
		}
	}

	private void deleteDevice(String deviceId) {
		// Starts a delete only when none is running, so tapping unbind twice cannot send two
		// requests.
		if (this.loadTask == null || !this.loadTask.isRunning()) {
			this.loadTask = new DeviceQueryResults.RecommendTaskBuilder()
					.setProgressDialog(getChildFragmentManager(), getString(StringIds.unbinding_device))
					.setSource(new DeleteBindedDeviceTask(getActivity().getApplicationContext(), deviceId))
					.setCallback(new DeviceQueryResults.RecommendCallback() {
						public void onResult(DeviceQueryResults.QueryStatus queryStatus) {
							Activity hostActivity = DeviceDetailInfoFragment.this.getActivity();
							// The result is dropped when the host is gone or finishing, or the
							// status is null, so no dialog is shown on a dead activity.
							if (hostActivity != null && !hostActivity.isFinishing() && queryStatus != null) {
								if (queryStatus.isSuccess()) {
									DeviceDetailInfoFragment.this.showDeleteConfirmDialog();
									return;
								}
								// Only an ERROR_SERVER status that carries a server error (the
								// InvalidResponseException case) goes to the pass-through handler;
								// every other failure shows the status's message in a plain
								// dialog.
								if (queryStatus == DeviceQueryResults.QueryStatus.ERROR_SERVER && queryStatus.getServerError() != null) {
									PassThroughErrorHandler.handle(DeviceDetailInfoFragment.this.getActivity(), queryStatus.getServerError(), new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
											.setMessage(DeviceDetailInfoFragment.this.getString(queryStatus.getMessageResId()))
											.build());
								} else {
									DeviceDetailInfoFragment.this.showErrorDialog(queryStatus.getMessageResId());
								}
							}
						}

						@Override
						public void run(Object result) {
							onResult((DeviceQueryResults.QueryStatus) result);
						}
					})
					.build();
			this.loadTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
		}
	}

	/**
	 * Turns the SIM phone list into display text, for example [] → no_sim_card text, ["a"] →
	 * format(a), and ["a","b","c"] → format(a) and format(b) on two lines, with the third dropped.
	 */
	private String formatActivatorNames(List list) {
		if (list == null || list.size() == 0) {
			return getString(StringIds.no_sim_card);
		}
		if (list.size() == 1) {
			return formatName((String) list.get(0));
		}
		return String.format("%s\n%s", formatName((String) list.get(0)), formatName((String) list.get(1)));
	}

	/**
	 * Returns the settings intent only when some activity resolves it; null tells
	 * refreshPreferences to remove the about row, so that row never gets a click listener without
	 * a target.
	 */
	private Intent getDeviceInfoIntent() {
		Intent intent = new Intent();
		intent.setAction("android.settings.DEVICE_INFO_SETTINGS");
		List<ResolveInfo> resultList = getContext().getPackageManager().queryIntentActivities(intent, 0);
		if (resultList == null || resultList.isEmpty()) {
			return null;
		}
		return intent;
	}

	/**
	 * Same check for the device-name editor; refreshPreferences makes the name row clickable only
	 * when this returns non-null, and onPreferenceClick starts it with request code 1.
	 */
	private Intent getDeviceNameIntent() {
		Intent intent = new Intent();
		intent.setAction("android.settings.DEVICE_NAME_EDIT");
		List<ResolveInfo> resultList = getContext().getPackageManager().queryIntentActivities(intent, 0);
		if (resultList == null || resultList.isEmpty()) {
			return null;
		}
		return intent;
	}

	private void setupFooterClick(View view) {
		view.findViewById(IdRes.unbind_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DeviceDetailInfoFragment.this.checkAccountAndConfirm();
			}
		});
	}

	/**
	 * Falls back to the bundled default icon when no device icon is found, and hides the model
	 * line when the model is empty instead of showing a blank line.
	 */
	private void bindHeaderView(View view) {

		ImageView iconView = (ImageView) view.findViewById(IdRes.device_icon);

		Bitmap icon = DeviceIconHelper.getDeviceIcon(getActivity(), deviceInfo);
		if (icon != null) {
			iconView.setImageBitmap(icon);
		} else {
			iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), DrawableRes.default_device_icon));
		}

		TextView nameView = (TextView) view.findViewById(IdRes.device_model);

		if (!TextUtils.isEmpty(deviceInfo.model)) {
			nameView.setText(deviceInfo.model);
		} else {
			nameView.setVisibility(View.GONE);
		}
	}

	private void loadActivators() {
		// Guarded so that a later refreshPreferences (after request 1) does not start another
		// load; the SIM row shows the phone of each activator, formatted by formatActivatorNames.
		if (this.activatorTask == null) {
			this.activatorTask = new AccountListTask.Builder(getActivity())
					.setCallback(new AccountListTask.AccountListCallback() {
						@Override
						public void onAccountsLoaded(List activatorInfoList) {
							List<String> activatorNameList = new ArrayList<>();
							Iterator iterator = activatorInfoList.iterator();
							while (iterator.hasNext()) {
								activatorNameList.add(((MiuiActivatorInfo) iterator.next()).phone);
							}
							DeviceDetailInfoFragment.this.simCardPref.setText(DeviceDetailInfoFragment.this.formatActivatorNames(activatorNameList));
						}
					})
					.build();
			this.activatorTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
		}
	}

	/**
	 * Accepts exactly the four keys wired in registerActions; on non-current devices only these
	 * open the command page.
	 */
	private boolean isSupportedAction(String action) {
		return "detail".equals(action) || "noise".equals(action) || "lost".equals(action) || "wipe".equals(action);
	}

	private String formatName(String name) {
		return UserInfoFormatter.format(name);
	}

	private void registerActions() {
		setPreferenceListenerByKey("detail", this);
		setPreferenceListenerByKey("noise", this);
		setPreferenceListenerByKey("lost", this);
		setPreferenceListenerByKey("wipe", this);
	}

	private void showConfirmDialog(final Account account) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ArrayIds.alert_dialog_theme);
		// With canUnbind the positive button continues to the password step; otherwise the only
		// button is a negative one labelled with the confirm text that just closes, so the user
		// cannot go on.
		if (deviceInfo.canUnbind) {
			builder.setPositiveButton(deviceInfo.noticeConfirmText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DeviceDetailInfoFragment.this.confirmPasswordForDevice(account);
						}
					});
			builder.setNegativeButton(deviceInfo.noticeCancelText, null);
		} else {
			builder.setNegativeButton(deviceInfo.noticeConfirmText, null);
		}
		builder.setMessage(deviceInfo.noticeMessage);
		builder.setTitle(deviceInfo.noticeTitle);
		this.dialog = builder.create();
		this.dialog.show();
	}

	private void showErrorDialog(int messageId) {
		new AlertDialog.Builder(getActivity())
				.setTitle(StringIds.unbind_failed)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}

	/**
	 * Both buttons copy the incoming intent's extras into a RESULT_OK result and finish the page;
	 * "sign in again" first launches the login screen.
	 */
	private void showDeleteConfirmDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(StringIds.unbind_success_title)
				.setMessage(StringIds.unbind_success_message)
				.setPositiveButton(StringIds.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtras(DeviceDetailInfoFragment.this.getActivity().getIntent());
						((AlertDialog) dialog).dismissWithoutAnimation();
						DeviceDetailInfoFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
						DeviceDetailInfoFragment.this.getActivity().finish();
					}
				})
				.setNegativeButton(StringIds.sign_in_again, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent loginIntent = LoginIntentHelper.createLoginIntent(DeviceDetailInfoFragment.this.getActivity());
						DeviceDetailInfoFragment.this.startActivity(loginIntent);
						Intent intent = new Intent();
						intent.putExtras(DeviceDetailInfoFragment.this.getActivity().getIntent());
						DeviceDetailInfoFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
						DeviceDetailInfoFragment.this.getActivity().finish();
					}
				})
				.create()
				.show();
	}

	private void openCommandPage(String key) {
		// At HyperOS code 3 or above, the find-device app gets the key, id, URL and name as one
		// string built by Map.toString, like {key=lost, …} in HashMap order; below that, key
		// "lost" opens findDeviceUrl followed by "/command/lost" in the web view.
		if (IntentUtils.getHyperOsCode() >= 3) {
			Intent findDeviceIntent = FindDeviceJumpHelper.getFindDeviceIntent();
			Map<String, String> data = new HashMap<>();
			data.put("key", key);
			data.put("deviceId", deviceInfo.deviceId);
			data.put("findDeviceUrl", deviceInfo.findDeviceUrl);
			data.put("deviceName", deviceInfo.deviceName);
			findDeviceIntent.putExtra("intent_source", data.toString());
			startActivity(findDeviceIntent);
			return;
		}
		String url = deviceInfo.findDeviceUrl + "/command/" + key;
		PassportJsbWebViewActivity.start(getActivity(), url);
	}

	/**
	 * Builds the screen for one of two cases. For the current phone it syncs the name, and shows
	 * the SIM, about and find-status rows only where supported. It removes the unbind footer and
	 * the find-devices category. For other devices the info rows are read-only and only the
	 * command category may stay. Empty login time and masked id show "--".
	 */
	private void refreshPreferences() {
		String name = deviceInfo.deviceName;
		deviceNamePref.setText(name);
		if (!TextUtils.isEmpty(deviceInfo.loginTime)) {
			loginTimePref.setText(deviceInfo.loginTime);
		} else {
			loginTimePref.setText("--");
		}
		if (!TextUtils.isEmpty(deviceInfo.maskedDeviceId)) {
			deviceIdPref.setText(deviceInfo.maskedDeviceId);
		} else {
			deviceIdPref.setText("--");
		}
		if (deviceInfo.isCurrentDevice) {
			String deviceName = DeviceNameUtils.getDeviceName(getActivity().getApplicationContext());
			// The system device name wins when it is non-empty and differs from the stored one; it
			// is uploaded and shown so the server copy catches up.
			if (!TextUtils.isEmpty(deviceName) && !TextUtils.equals(deviceName, deviceInfo.deviceName)) {
				uploadDeviceName(deviceName);
				deviceNamePref.setText(deviceName);
			}
			if (getDeviceNameIntent() != null) {
				deviceNamePref.setOnPreferenceClickListener(this);
				deviceNamePref.setSelectable(true);
			} else {
				deviceNamePref.setOnPreferenceClickListener(null);
				deviceNamePref.setSelectable(false);
				deviceNamePref.setShouldDisableView(false);
				// A name row that can be neither edited nor filled would only show a blank line,
				// so it is removed.
				if(deviceNamePref.getText() == null || TextUtils.isEmpty(deviceNamePref.getText().toString())) {
					PreferenceCategory infoCategory = (PreferenceCategory) findPreference("pref_device_info");
					infoCategory.removePreference(deviceNamePref);
				}
			}
			if (TelephonyChecker.hasTelephony(getActivity())) {
				loadActivators();
			} else {
				simCardPref.setVisible(false);
			}
			if (getDeviceInfoIntent() != null) {
				aboutPref.setOnPreferenceClickListener(this);
			} else {
				PreferenceCategory infoCategory = (PreferenceCategory) findPreference("pref_device_info");
				infoCategory.removePreference(aboutPref);
			}
			if (FindDeviceJumpHelper.isFindDeviceAvailable()) {
				findStatusPref.setOnPreferenceClickListener(this);
			} else {
				PreferenceCategory infoCategory = (PreferenceCategory) findPreference("pref_device_info");
				infoCategory.removePreference(findStatusPref);
			}
			PreferenceScreen screen = getPreferenceScreen();
			// The unbind footer is removed for the current phone, so this page never offers to
			// unbind the device it runs on.
			screen.removePreference(footerPref);
			refreshFindDeviceStatus();
			PreferenceScreen screen2 = getPreferenceScreen();
			screen2.removePreference(findDevicesCategory);
		} else {
			deviceNamePref.setOnPreferenceClickListener(null);
			deviceNamePref.setSelectable(false);
			deviceNamePref.setShouldDisableView(false);
			// Other devices cannot be renamed from here; an empty name shows "-".
			if (TextUtils.isEmpty(deviceInfo.deviceName)) {
				deviceNamePref.setText("-");
			}
			PreferenceCategory infoCategory = (PreferenceCategory) findPreference("pref_device_info");
			infoCategory.removePreference(simCardPref);

			infoCategory = (PreferenceCategory) findPreference("pref_device_info");
			infoCategory.removePreference(aboutPref);

			infoCategory = (PreferenceCategory) findPreference("pref_device_info");
			infoCategory.removePreference(findStatusPref);
			// The find-devices command category stays for another device only when canFindDevice
			// is set.
			if (deviceInfo != null && !deviceInfo.canFindDevice) {
				PreferenceScreen screen = getPreferenceScreen();
				screen.removePreference(findDevicesCategory);
			}
		}
	}

	private void uploadDeviceName(String deviceName) {
		HashMap<String, String> extInfo = new HashMap<>();
		extInfo.put("deviceName", deviceName);
		XiaomiAccountTaskService.startUploadDeviceInfo(getActivity(), extInfo);
	}

	public void refreshFindDeviceStatus() {
		// Cancels any earlier check so an older result cannot overwrite the status text after a
		// newer request.
		if (this.checkOpenTask != null) {
			this.checkOpenTask.cancel();
		}
		this.checkOpenTask = new DeviceQueryResults.RecommendTaskBuilder()
				.setSource(new DeviceQueryResults.RecommendSource() {
					@Override
					public Boolean run() {
						try {
							return FindDeviceDepend.isFindDeviceOpen(DeviceDetailInfoFragment.this.getActivity());
						} catch (Exception e) {
							Logger.warn("DeviceDetailInfoFragment", "check is open err", e);
							// Any failure while checking is shown as "off" rather than leaving the
							// row blank.
							return false;
						}
					}
				})
				.setCallback(new DeviceQueryResults.RecommendCallback() {
					public void onResult(Boolean enabled) {
						TextPreference textPreference = DeviceDetailInfoFragment.this.findStatusPref;
						DeviceDetailInfoFragment deviceDetailInfoFragment = DeviceDetailInfoFragment.this;
						int textResId = StringIds.find_device_off;
						if (enabled) {
							textResId = StringIds.find_device_on;
						}
						textPreference.setText(deviceDetailInfoFragment.getString(textResId));
					}

					@Override
					public void run(Object result) {
						onResult((Boolean) result);
					}
				})
				.build();
		this.checkOpenTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		final String key = p.getKey();
		if (deviceInfo.isCurrentDevice) {
			if (TextUtils.equals(key, "pref_device_name")) {
				startActivityForResult(getDeviceNameIntent(), 1);
				} else if (TextUtils.equals(key, "pref_about_device_info")) {
					startActivity(getDeviceInfoIntent());
					} else if (TextUtils.equals(key, "pref_find_device_status")) {
						this.activity.startFindDeviceActivityForResult();
					}
				} else if (isSupportedAction(key)) {
					openCommandPage(key);
				}
				return true;
			}

			@Override
			protected String getPageName() {
				return null;
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Code 1 follows the name editor and re-reads the system name. Code 272 follows
				// password confirmation, and only RESULT_OK starts the delete.
				switch (requestCode) {
					case 1:
					refreshPreferences();
					break;
					case 272:
					if (resultCode == Activity.RESULT_OK) {
						Logger.info("DeviceDetailInfoFragment", "confirm password success");
						deleteDevice(this.deviceInfo.deviceId);
					} else {
						Logger.info("DeviceDetailInfoFragment", "confirm password cancelled");
					}
					break;
				}
			}

			@Override
			public void onAttach(Context context) {
				super.onAttach(context);
				// The find-status row calls a method of DeviceDetailInfoActivity, so any other
				// host fails fast here.
				if (context instanceof DeviceDetailInfoActivity) {
					activity = (DeviceDetailInfoActivity) context;
				} else {
					throw new IllegalStateException("DeviceDetailInfoFragment must be attached to a DeviceDetailInfoActivity instance");
				}
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				// Read before super.onCreate so deviceInfo is already set for anything the
				// superclass runs during creation.
				deviceInfo = (DeviceInfo) getArguments().getParcelable("device_info");
				super.onCreate(savedInstanceState);
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The preferences already exist here because androidx builds the hierarchy in
				// onCreatePreferences during onCreate.
				deviceNamePref = (TextPreference) findPreference("pref_device_name");

				simCardPref = (TextPreference) findPreference("pref_SIM_card");
				simCardPref.setSelectable(false);
				simCardPref.setShouldDisableView(false);

				deviceIdPref = (TextPreference) findPreference("pref_device_id_mask");
				deviceIdPref.setSelectable(false);
				deviceIdPref.setShouldDisableView(false);

				loginTimePref = (TextPreference) findPreference("pref_login_time");
				loginTimePref.setSelectable(false);
				loginTimePref.setShouldDisableView(false);

				aboutPref = (TextPreference) findPreference("pref_about_device_info");
				findStatusPref = (TextPreference) findPreference("pref_find_device_status");
				findDevicesCategory = (PreferenceCategory) findPreference("pref_find_devices");

				headerPref = (HeaderFooterWrapperPreference) findPreference("pref_device_detail_header");
				footerPref = (HeaderFooterWrapperPreference) findPreference("pref_device_detail_footer");

				View headerView = inflater.inflate(LayoutRes.device_detail_header, null, false);
				headerPref.addContainerView(headerView);
				bindHeaderView(headerView);

				View footerView = inflater.inflate(LayoutRes.device_detail_footer, null, false);
				footerPref.addContainerView(footerView);
				setupFooterClick(footerView);

				registerActions();

				// The header and footer are filled and listeners registered before the list view
				// is created; refreshPreferences runs afterwards and may remove rows, including
				// the footer.
				View insetTopView = super.onCreateView(inflater, container, savedInstanceState);

				refreshPreferences();

				return insetTopView;
			}

			@Override
			public void onDestroy() {
				// Cancelling the tasks keeps their callbacks from touching a destroyed fragment;
				// the stored dialog is dismissed so its window does not outlive the activity.
				if (this.loadTask != null) {
					this.loadTask.cancel();
					this.loadTask = null;
				}
				if (this.activatorTask != null) {
					this.activatorTask.cancelTask();
					this.activatorTask = null;
				}
				if (this.checkOpenTask != null) {
					this.checkOpenTask.cancel();
					this.checkOpenTask = null;
				}
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
				super.onDestroy();
			}

			@Override
			public void onDestroyView() {
				super.onDestroyView();

				// onCreateView adds freshly inflated views every time, so they are taken out when
				// the view goes away.
				headerPref.clearContainer();
				footerPref.clearContainer();
			}

			@Override
			public void onCreatePreferences(Bundle bundle, String rootKey) {
				// Loads the preference XML whose keys onCreateView and refreshPreferences look up.
				setPreferencesFromResource(ThemeIds.device_detail_preferences, rootKey);
			}
		}
