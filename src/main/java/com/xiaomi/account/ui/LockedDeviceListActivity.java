/*
 * Lists the locked devices from the selection held in SetupData as one preference row each, and
 * finishes at once when that selection is null or empty. The action bar title comes from the type
 * of the first device. Each row gets a callback for its delete result: a verify-code error opens
 * phone verification for that device, a success drops the row and the device from the list, and
 * any other result shows its error message in a toast.
 */
package com.xiaomi.account.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.data.LockedDeviceUIMetaInfo;
import com.xiaomi.account.data.SetupData;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.account.widget.LockedDevicePreference;

import java.util.ArrayList;

import miui.preference.PreferenceActivity;

public class LockedDeviceListActivity extends PreferenceActivity {
    /**
     * Request code passed to startActivityForResult when the phone verification screen is opened.
     */
    private static final int REQUEST_CODE_VERIFY_PHONE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_screen);

        final ArrayList<LockedDeviceInfo> lockedDeviceInfos = SetupData.getSelectedLockedDeviceInfos();
        if (lockedDeviceInfos == null || lockedDeviceInfos.size() == 0) {
            finish();
            return;
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Only the first device's type sets the title; get(0) cannot fail here because the
            // null and empty cases returned above.
            actionBar.setTitle(LockedDeviceUIMetaInfo.fromLockedDeviceType(lockedDeviceInfos.get(0).type())
                    .getPrefCategoryTitle());
        }

        // Rows are added in list order, one per device.
        for(LockedDeviceInfo deviceInfo : lockedDeviceInfos) {
            getPreferenceScreen().addPreference(newLockedDevicePreference(lockedDeviceInfos, deviceInfo));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared selection when this screen is finishing, so a later launch without a new
        // selection finds null and finishes at once.
        if (isFinishing()) {
            SetupData.setSelectedLockedDeviceInfos(null);
        }
        super.onDestroy();
    }

    /**
     * The list is captured so that a successful delete removes the device from the same list the
     * screen was built from.
     */
    private LockedDevicePreference newLockedDevicePreference(final ArrayList<LockedDeviceInfo> lockedDeviceInfos, final LockedDeviceInfo selectedDeviceInfo) {
        final LockedDevicePreference preference = new LockedDevicePreference(this, selectedDeviceInfo);
        preference.setOnDeleteDeviceResultCallback(new LockedDevicePreference.OnDeleteDeviceResultCallback() {
            @Override
            public void call(SimpleAsyncTask.ResultType resultType) {
                // Results that arrive after finishing has begun are dropped, so no toast or screen
                // change happens then.
                if (isFinishing() || resultType == null) {
                    return;
                }

                // deletion requires the phone to be verified first
                if (resultType.equals(SimpleAsyncTask.ResultType.ERROR_VERIFY_CODE)) {
                    startVerifyPhoneActivity(selectedDeviceInfo);
                } else if (resultType.success()) {
                    Toast.makeText(LockedDeviceListActivity.this, R.string.delete_lock_device_success, Toast.LENGTH_LONG).show();
                    getPreferenceScreen().removePreference(preference);
                    lockedDeviceInfos.remove(selectedDeviceInfo);
                } else {
                    Toast.makeText(LockedDeviceListActivity.this, resultType.getErrorMessageResId(), Toast.LENGTH_LONG).show();
                }
            }
        });
        return preference;
    }

    private void startVerifyPhoneActivity(LockedDeviceInfo lockedDeviceInfo) {
        final Intent verifyPhoneIntent = new Intent(this, VerifyPhoneActivity.class);
        verifyPhoneIntent.putExtra("extra_selected_locked_device_info", lockedDeviceInfo);
		// Limits intent resolution to this app's own package.
		verifyPhoneIntent.setPackage(getPackageName());
        startActivityForResult(verifyPhoneIntent, REQUEST_CODE_VERIFY_PHONE);
    }
}
