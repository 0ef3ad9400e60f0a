/*
 * Shows the account-protection settings screen: a login-guard switch kept in step with the server,
 * and one category per locked-device type listing that type's devices. onCreate loads the
 * preference XML, hooks the switch and starts two background queries, one for the lock flag and
 * one for the device lists, and each fills its part of the screen when it completes. Every server
 * call runs as a SimpleAsyncTask on a shared executor and is recorded in mAsyncTasks, so onDestroy
 * can cancel the ones still running. Results that need a verify code send the user to
 * VerifyPhoneActivity, and a successful return re-runs both queries.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.data.LockedDeviceInfo.LockedDeviceType;
import com.xiaomi.account.data.LockedDeviceUIMetaInfo;
import com.xiaomi.account.data.SetupData;
import com.xiaomi.account.exception.NullPassportInfoException;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.account.utils.DeviceInfoRequest;
import com.xiaomi.account.widget.LockedDevicePreference;
import com.xiaomi.account.widget.TextPreference;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountProtectionFragment extends BasePreferenceFragment {
    /**
     * Serves both as the log tag and as the page name returned by getPageName.
     */
    private static final String TAG = "AccountProtectionFragment";

    /**
     * Must match the switch's key in account_protection_detail. It is looked up in onCreate and
     * compared in onPreferenceTreeClick.
     */
    private static final String PREF_LOGIN_GUARD_SWITCH = "login_guard_switch";

    /**
     * Request code for the full device list screen. onActivityResult reloads the device lists on
     * any result for this code.
     */
    private static final int REQUEST_CODE_VIEW_LOCKED_DEVICE_LIST = 1;
    /**
     * Shared by both VerifyPhoneActivity launches (device deletion and switch change), so
     * onActivityResult handles them the same way.
     */
    private static final int REQUEST_CODE_VERIFY_PHONE = 16;

    /**
     * Disabled while a set-flag request is in flight. Its checked state is overwritten by
     * whichever query or set result arrives.
     */
    private CheckBoxPreference mPrefLoginGuardSwitch;
    /**
     * Every task started by this fragment, kept so clearAsyncTasks can cancel the ones still
     * running; finished tasks stay here until onDestroy clears the list.
     */
    private List<SimpleAsyncTask> mAsyncTasks = new ArrayList<>();

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference. If the XML lacks the switch key, findPreference returns
        // null and the next statement throws.
        addPreferencesFromResource(R.xml.account_protection_detail);

        mPrefLoginGuardSwitch = (CheckBoxPreference) findPreference(PREF_LOGIN_GUARD_SWITCH);
        mPrefLoginGuardSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Blocks further toggles until the post-execute step of setDeviceLockSwitchFlag
                // re-enables the switch, so only one set request runs at a time from here.
                mPrefLoginGuardSwitch.setEnabled(false);

                // CheckBoxPreference flips its checked state before the click listener runs, so
                // this is the newly requested value, not the old one.
                boolean isLoginGuardOn = mPrefLoginGuardSwitch.isChecked();
                setDeviceLockSwitchFlag(isLoginGuardOn);

                // Reports the click as handled to the preference framework.
                return true;
            }
        });
        // Both queries start without waiting on each other; each updates only its own views, so
        // the order in which they finish does not matter.
        queryIsDeviceLocked();
        queryLockedDevices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_VIEW_LOCKED_DEVICE_LIST:
                // Reloads whatever resultCode is, so the categories are rebuilt from the server
                // after any visit to the list screen.
                queryLockedDevices();
                break;
            case REQUEST_CODE_VERIFY_PHONE:
                // A cancelled verification triggers no refresh, so the switch keeps the reverted
                // state set when the request failed.
                if (resultCode == Activity.RESULT_OK) {
                    // returns to AccountProtectionFragment from VerifyPhoneActivity if has verified.
                    queryIsDeviceLocked();
                    queryLockedDevices();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The base-class account check runs on every resume, not only on creation.
        if (!ensureHasMiAccountOrStartLogin()) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels running tasks before the fragment is torn down. The post-execute callbacks also
        // check getActivity(), so a callback that still runs does nothing once the activity is
        // gone.
        clearAsyncTasks();
        super.onDestroy();
    }

    private void startVerifyPhoneActivity(LockedDeviceInfo lockedDeviceInfo) {
        Intent intent = new Intent(getActivity(), VerifyPhoneActivity.class);
        // Passes the device whose deletion was refused for want of a verify code.
        intent.putExtra("extra_selected_locked_device_info", lockedDeviceInfo);
        // Restricts the explicit intent to this app's own package.
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, REQUEST_CODE_VERIFY_PHONE);
    }

    private void updateLockedDeviceViews(Map<LockedDeviceType, ArrayList<LockedDeviceInfo>> lockedDevicesInfos) {
        // A null map leaves every category exactly as it was. This happens after a failed query,
        // which passes null on purpose.
        if (lockedDevicesInfos != null) {
            // Walks every enum value, not just the map's keys, so a type missing from the map gets
            // null and its category is removed.
            for (LockedDeviceType nextType : LockedDeviceType.values()) {
                updateLockedDeviceViewsByType(nextType, lockedDevicesInfos.get(nextType));
            }
        }
    }

    private void updateLockedDeviceViewsByType(LockedDeviceType type,
                                               final ArrayList<LockedDeviceInfo> lockedDeviceInfos) {
        String prefCategoryKey = LockedDeviceUIMetaInfo.fromLockedDeviceType(type).getPrefCategoryKey();
        // An empty or null list removes the whole category. This is how the last device of a type
        // disappears after a delete.
        if (lockedDeviceInfos == null || lockedDeviceInfos.size() == 0) {
            removePreferenceCategory(prefCategoryKey);
        } else {
            PreferenceCategory prefCategory = (PreferenceCategory) findPreference(prefCategoryKey);
            // The category is created on demand, either the first time a type has devices or after
            // an earlier refresh removed it.
            if (prefCategory == null) {
                prefCategory = new PreferenceCategory(getActivity());
                prefCategory.setKey(prefCategoryKey);
                prefCategory.setTitle(LockedDeviceUIMetaInfo.fromLockedDeviceType(type).getPrefCategoryTitle());
                getPreferenceScreen().addPreference(prefCategory);
            }
            // Clears old rows so that repeated refreshes, such as after a delete, rebuild the
            // category instead of appending duplicates.
            prefCategory.removeAll();
            Iterator<LockedDeviceInfo> iterator = lockedDeviceInfos.iterator();
            LockedDeviceInfo selectedDeviceInfo;
            // Only the first three devices get rows. With 5 devices the loop adds devices 1 to 3
            // and leaves the iterator at device 4.
            int displayLimit = 3;
            for (int k = 0; k < displayLimit && iterator.hasNext(); ++k) {
                selectedDeviceInfo = iterator.next();
                LockedDevicePreference lockedDevicePref = newLockedDevicePreference(lockedDeviceInfos,
                        selectedDeviceInfo);
                addPreference(prefCategoryKey, lockedDevicePref);
            }

            // Add view all AA's locked devices if has locked AAs exceed 3.
            if (iterator.hasNext()) {
                // With exactly 3 devices the iterator is exhausted after the loop and no view-all
                // entry is added. With 4 or more, one entry is added after the three rows.
                addViewAllLockedDevicesIfOverDisplayCount(type, lockedDeviceInfos);
            }

            // Show prompt of browser security.
            if (type == LockedDeviceType.BROWSER) {
                // Added last, so for browsers the prompt sits below the device rows and any
                // view-all entry.
                TextPreference browsersSecurityPrompt = new TextPreference(getActivity());
                browsersSecurityPrompt.setTitle(R.string.trusted_browsers_prompt);
                prefCategory.addPreference(browsersSecurityPrompt);
            }
        }
    }

    private LockedDevicePreference newLockedDevicePreference(final ArrayList<LockedDeviceInfo> lockedDeviceInfos,
                                                             final LockedDeviceInfo selectedDeviceInfo) {
        // Each row carries a callback that reports the outcome of its own delete request back to
        // this fragment.
        return new LockedDevicePreference(getActivity(), selectedDeviceInfo)
                .setOnDeleteDeviceResultCallback(new LockedDevicePreference.OnDeleteDeviceResultCallback() {
                    @Override
                    public void call(SimpleAsyncTask.ResultType resultType) {
                        // Skips all UI work when the activity is gone or finishing, or when no
                        // result was delivered.
                        if (getActivity() == null || getActivity().isFinishing() || resultType == null) {
                            return;
                        }

                        // A verify-code error does not remove the row. The user verifies first,
                        // and on success onActivityResult reloads everything from the server.
                        if (resultType.equals(SimpleAsyncTask.ResultType.ERROR_VERIFY_CODE)) {
                            startVerifyPhoneActivity(selectedDeviceInfo);
                        } else if (resultType.success()) {
                            Toast.makeText(getActivity(), R.string.delete_lock_device_success, Toast.LENGTH_LONG).show();
                            // Mutates the shared list passed in for this type, the same object the
                            // view-all entry hands on, then re-renders from it. For example, going
                            // from 4 devices to 3 drops the view-all entry, and going from 1 to 0
                            // removes the category.
                            lockedDeviceInfos.remove(selectedDeviceInfo);
                            updateLockedDeviceViewsByType(selectedDeviceInfo.type(), lockedDeviceInfos);
                        } else {
                            // Any other failure only shows that result type's message and leaves
                            // the list and rows unchanged.
                            Toast.makeText(getActivity(), resultType.getErrorMessageResId(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void addViewAllLockedDevicesIfOverDisplayCount(final LockedDeviceType type,
                                                           final ArrayList<LockedDeviceInfo> lockedDeviceInfos) {
        Preference viewAllLockedDevicesPref = new Preference(getActivity());
        // The list size is used both to pick the plural form and as the format argument. With 7
        // devices the title uses the "other" plural form filled with 7.
        viewAllLockedDevicesPref.setTitle(getResources().getQuantityString(
                LockedDeviceUIMetaInfo.fromLockedDeviceType(type).getViewAllLockedDevicesTitle(),
                lockedDeviceInfos.size(), lockedDeviceInfos.size()));
        viewAllLockedDevicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The list activity receives the devices through SetupData, not through intent
                // extras, so this list object must be stored before the activity starts.
                SetupData.setSelectedLockedDeviceInfos(lockedDeviceInfos);
                Intent intent = new Intent(getActivity(), LockedDeviceListActivity.class);
                intent.setPackage(getActivity().getPackageName());
                startActivityForResult(intent, REQUEST_CODE_VIEW_LOCKED_DEVICE_LIST);
                return true;
            }
        });
        // Appended to the same category after the three device rows.
        addPreference(LockedDeviceUIMetaInfo.fromLockedDeviceType(type).getPrefCategoryKey(), viewAllLockedDevicesPref);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean response = true;
        String key = preference.getKey();
        // Reads the switch's current checked state and sends it to the server. Other keys go to
        // the base class.
        if (PREF_LOGIN_GUARD_SWITCH.equals(key)) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            boolean isLoginGuardOn = checkBoxPreference.isChecked();
            setDeviceLockSwitchFlag(isLoginGuardOn);
            // Reports the switch click as not consumed by this override.
            response = false;
        } else {
            response = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return response;
    }

    private void queryLockedDevices() {
        // The application context is captured for the toasts so that they don't keep a reference
        // to the activity.
        final Context context = getActivity().getApplicationContext();
        // The loading dialog cannot be cancelled, so the user waits for the device query to
        // finish.
        SimpleAsyncTask currentTask = new SimpleAsyncTask.Builder<Pair<SimpleAsyncTask.ResultType,
                Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>>>()
                .setProgressDialogMessage(getFragmentManager(), getString(R.string.passport_loading))
                .setProgressDialogCancelable(false)
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<Pair<SimpleAsyncTask.ResultType,
                        Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>>>() {
                    @Override
                    public Pair<SimpleAsyncTask.ResultType, Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>> run() {
                        Pair<SimpleAsyncTask.ResultType, Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>> result = null;
                        String logMsg = "query locked devices";

                        try {
                            Map<LockedDeviceType, ArrayList<LockedDeviceInfo>> lockedDevicesInfos =
                                    DeviceInfoRequest.getInstance().getLockDevices();
                            // The map is passed on as returned. A null map on success leaves the
                            // views unchanged, through the null check in updateLockedDeviceViews.
                            result = Pair.create(SimpleAsyncTask.ResultType.SUCCESS, lockedDevicesInfos);
                        } catch (AuthenticationFailureException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_AUTH_FAIL, null);
                        } catch (AccessDeniedException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_ACCESS_DENIED, null);
                        } catch (InvalidResponseException e) {
                            AccountLog.e(TAG, logMsg, e);
                            // Malformed responses and cipher failures both map to the same server
                            // error.
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_SERVER, null);
                        } catch (CipherException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_SERVER, null);
                        } catch (IOException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_NETWORK, null);
                        } catch (IllegalDeviceException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_DEVICE_ID, null);
                        } catch (NullPassportInfoException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_UNKNOWN, null);
                        }

                        // Each caught exception produces a typed error paired with a null map. Any
                        // other exception is not caught here.
                        return result;
                    }
                })
                .setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<Pair<SimpleAsyncTask.ResultType,
                        Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>>>() {
                    @Override
                    public void run(Pair<SimpleAsyncTask.ResultType, Map<LockedDeviceType, ArrayList<LockedDeviceInfo>>> result) {
                        // Exit running if current fragment is invalid.
                        if (getActivity() == null || getActivity().isFinishing() || result == null) {
                            return;
                        }

                        String logMsg = "query locked devices";
                        if (!result.first.success()) {
                            // The message is the fixed English prefix joined directly to the
                            // localized error text, with no separator between them.
                            Toast.makeText(context, logMsg + getString(result.first.getErrorMessageResId()), Toast.LENGTH_LONG).show();
                        }
                        // On failure, null is passed so that existing categories stay on screen
                        // instead of being cleared.
                        updateLockedDeviceViews(result.first.success() ? result.second : null);
                    }
                })
                .build();

        executeAndAddInTaskSet(currentTask);
    }

    private void queryIsDeviceLocked() {
        // Used only for the failure toast.
        final Context context = getActivity().getApplicationContext();
        // Query and update is device locked flag.
        SimpleAsyncTask currentTask = new SimpleAsyncTask.Builder<Pair<SimpleAsyncTask.ResultType, Boolean>>()
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<Pair<SimpleAsyncTask.ResultType,
                        Boolean>>() {
                    @Override
                    public Pair<SimpleAsyncTask.ResultType, Boolean> run() {
                        Pair<SimpleAsyncTask.ResultType, Boolean> result = null;
                        String logMsg = "query is device locked";

                        try {
                            // Unlike the other two tasks, this one shows no progress dialog, so
                            // the switch keeps its current state until the answer arrives.
                            boolean isDeviceLocked = DeviceInfoRequest.getInstance().queryIsDeviceLocked();
                            result = Pair.create(SimpleAsyncTask.ResultType.SUCCESS, isDeviceLocked);
                        } catch (AuthenticationFailureException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_AUTH_FAIL, null);
                        } catch (AccessDeniedException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_ACCESS_DENIED, null);
                        } catch (InvalidResponseException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_SERVER, null);
                        } catch (CipherException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_SERVER, null);
                        } catch (IOException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_NETWORK, null);
                        } catch (IllegalDeviceException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_DEVICE_ID, null);
                        } catch (NullPassportInfoException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = Pair.create(SimpleAsyncTask.ResultType.ERROR_UNKNOWN, null);
                        }
                        return result;
                    }
                })
                .setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<Pair<SimpleAsyncTask.ResultType,
                        Boolean>>() {
                    @Override
                    public void run(Pair<SimpleAsyncTask.ResultType, Boolean> result) {
                        // Exit running if current fragment is invalid.
                        if (getActivity() == null ||
                                getActivity().isFinishing() || result == null) {
                            return;
                        }

                        String logMsg = "query is device locked";
                        if (result.first.success()) {
                            // result.second is always set on success, so unboxing it here cannot
                            // meet a null.
                            mPrefLoginGuardSwitch.setChecked(result.second);
                        } else {
                            // Failures leave the switch as it was and only show the prefixed error
                            // message.
                            Toast.makeText(context, logMsg + getString(result.first.getErrorMessageResId()), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .build();

        executeAndAddInTaskSet(currentTask);
    }

    private void setDeviceLockSwitchFlag(final boolean isLock) {
        // Used only for the failure toast in the default branch.
        final Context context = getActivity().getApplicationContext();

        // Shows a blocking "setting" dialog while the flag is written to the server.
        SimpleAsyncTask currentTask = new SimpleAsyncTask.Builder<SimpleAsyncTask.ResultType>()
                .setProgressDialogMessage(getFragmentManager(), getString(R.string.passport_setting))
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<SimpleAsyncTask.ResultType>() {
                    @Override
                    public SimpleAsyncTask.ResultType run() {
                        SimpleAsyncTask.ResultType result = null;
                        String logMsg = "set device lock switch flag";

                        try {
                            DeviceInfoRequest.getInstance().setDeviceLockSwitchFlag(isLock, null, true);
                            result = SimpleAsyncTask.ResultType.SUCCESS;
                        } catch (AuthenticationFailureException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_AUTH_FAIL;
                        } catch (AccessDeniedException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_ACCESS_DENIED;
                        } catch (InvalidResponseException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_SERVER;
                        } catch (CipherException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_SERVER;
                        } catch (IOException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_NETWORK;
                        } catch (UserRestrictedException e) {
                            AccountLog.e(TAG, logMsg, e);
                            // Maps to a result that the post-execute step handles silently, with
                            // no toast.
                            result = SimpleAsyncTask.ResultType.ERROR_USER_ACTION_RESTRICTED;
                        } catch (InvalidVerifyCodeException e) {
                            AccountLog.e(TAG, logMsg, e);
                            // Maps to the result that sends the user to phone verification.
                            result = SimpleAsyncTask.ResultType.ERROR_VERIFY_CODE;
                        } catch (IllegalDeviceException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_DEVICE_ID;
                        } catch (NullPassportInfoException e) {
                            AccountLog.e(TAG, logMsg, e);
                            result = SimpleAsyncTask.ResultType.ERROR_UNKNOWN;
                        }

                        return result;
                    }
                })
                .setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<SimpleAsyncTask.ResultType>() {
                    @Override
                    public void run(SimpleAsyncTask.ResultType result) {
                        // Exit running if current fragment is invalid.
                        if (getActivity() == null
                                || getActivity().isFinishing() || result == null) {
                            return;
                        }

                        // Undoes the disable done by the click listener, for every result.
                        mPrefLoginGuardSwitch.setEnabled(true);
                        // On failure the switch reverts to the opposite of the request. For
                        // example, turning it on with isLock true and then hitting a network error
                        // leaves it unchecked again.
                        mPrefLoginGuardSwitch.setChecked(result.success() ? isLock : !isLock);
                        switch (result) {
                            // A restricted user action gets no toast; the switch has already been
                            // reverted above.
                            case ERROR_USER_ACTION_RESTRICTED:
                                break;
                            case ERROR_VERIFY_CODE:
                                // Opens verification with the requested state. When the user
                                // returns with RESULT_OK, both queries re-run.
                                startVerifyPhoneActivity(isLock);
                                break;
                            default:
                                // SUCCESS also reaches this branch, so the check keeps success
                                // silent.
                                if (!result.success()) {
                                    Toast.makeText(context, result.getErrorMessageResId(), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                })
                .build();

        executeAndAddInTaskSet(currentTask);
    }

    private void startVerifyPhoneActivity(boolean isLock) {
        Intent intent = new Intent(getActivity(), VerifyPhoneActivity.class);
        // Carries the switch state that was refused for want of a verify code.
        intent.putExtra("extra_device_lock_flag", isLock);
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, REQUEST_CODE_VERIFY_PHONE);
    }

    private void executeAndAddInTaskSet(SimpleAsyncTask<?> task) {
        // The task is started before it is recorded. Tasks are never removed here when they
        // finish, only when clearAsyncTasks runs.
        task.executeOnExecutor(ExecutorUtil.getExecutor());
        mAsyncTasks.add(task);
    }

    private void clearAsyncTasks() {
        for (SimpleAsyncTask task : mAsyncTasks) {
            // Only running tasks are cancelled, with interruption allowed. Null entries and
            // finished tasks are skipped.
            if (task != null && task.isRunning()) {
                task.cancel(true);
            }
        }
        // Empties the list after cancelling, so each task is cancelled at most once per clear.
        mAsyncTasks.clear();
    }
}
