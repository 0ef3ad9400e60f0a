/*
 * Hosts a permission fragment after an AccessChecker gate, with behaviour that depends on the
 * build and region. International builds get KRPermissionFragment2 and others get
 * KRPermissionFragment, added once under a tag. In the KR region, back is ignored and immersive
 * mode is entered on create, on resume and after every configuration change.
 */
package com.xiaomi.account.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.account.StyleIds;

import account.cloud.BuildInfo;
import account.cloud.ImmersiveModeHelper;
import common.AccessChecker;

public class KRPermissionActivity extends BaseActivity {
    private static final String TAG = "permission";

    @Override
    public void onBackPressed() {
        // Back only works outside the KR region; in KR the key is swallowed.
        if (!isKoreaRegion()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Immersive mode is entered again after every configuration change, not only at creation.
        if (isKoreaRegion()) {
            new ImmersiveModeHelper(this).enterImmersiveMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BuildInfo.isTablet) {
            setTheme(StyleIds.TABLET_THEME);
        }
        super.onCreate(savedInstanceState);
        // Immersive mode is entered before the access check, so it is applied even when the
        // activity finishes right after.
        if (isKoreaRegion()) {
            new ImmersiveModeHelper(this).enterImmersiveMode();
        }
        if (!new AccessChecker().check(this)) {
            finish();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // A fragment is created only when none exists under this tag, so a recreated activity
        // keeps its restored one.
        if (manager.findFragmentByTag(TAG) == null) {
            Fragment permissionFrag;
            // The build flag alone picks the fragment class; the region check plays no part here.
            if (BuildInfo.isInternationalBuild) {
                permissionFrag = new KRPermissionFragment2();
            } else {
                permissionFrag = new KRPermissionFragment();
            }
            permissionFrag.setArguments(getIntent().getExtras());
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, permissionFrag, TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is also entered on each resume in the KR region.
        if (isKoreaRegion()) {
            new ImmersiveModeHelper(this).enterImmersiveMode();
        }
    }

    /**
     * The region code is fixed as "KR" and the check is delegated to BuildInfo.checkRegion.
     */
    private static boolean isKoreaRegion() {
        return BuildInfo.checkRegion("KR");
    }
}
