/*
 * Hosts a license agreement fragment full screen. It picks the tablet theme, enters immersive mode
 * and finishes early when AccessChecker rejects the caller. The fragment is added once under a
 * tag, and the back key is ignored.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.account.StyleIds;

import account.cloud.BuildInfo;
import account.cloud.ImmersiveModeHelper;
import common.AccessChecker;

public class KRLicenseActivity extends BaseActivity {
    private static final String TAG = "license";

    @Override
    protected int getThemeIdForPhone() {
        return StyleIds.PHONE_THEME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate to affect the inflated views; phones use
        // getThemeIdForPhone instead.
        if (BuildInfo.isTablet) {
            setTheme(StyleIds.TABLET_THEME);
        }
        super.onCreate(savedInstanceState);
        new ImmersiveModeHelper(this).enterImmersiveMode();
        if (!new AccessChecker().check(this)) {
            finish();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // Looking the fragment up by tag lets a recreated activity reuse the restored fragment
        // instead of adding a second one.
        LicenseAgreementFragment licenseFrag = (LicenseAgreementFragment) manager.findFragmentByTag(TAG);
        if (licenseFrag == null) {
            licenseFrag = new LicenseAgreementFragment();
            // The fragment receives this activity's intent extras, or null when there are none, as
            // its arguments.
            licenseFrag.setArguments(getIntent().getExtras());
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, licenseFrag, TAG).commit();
        }
    }

    /**
     * Left empty, so the back key does nothing and the screen can only be left through the
     * fragment.
     */
    @Override
    public void onBackPressed() {
    }
}
