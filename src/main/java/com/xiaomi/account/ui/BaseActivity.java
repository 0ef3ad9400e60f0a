/*
 * Base screen for the account UI that picks a theme, configures the action bar and offers two
 * kinds of loading indicator. Every startActivity and startActivityForResult overload first passes
 * its intent through addCommonExtrasIfNeeded, so started screens inherit the caller package, the
 * activity source and the force-split flag. onCreate applies the setup-guide state before the
 * superclass runs, then sets the action bar and reads caller data; onNewIntent and
 * onMultiWindowModeChanged repeat the intent and action bar steps. The framework calls setTheme,
 * which stores the chosen id in mCurrentThemeId.
 */
package com.xiaomi.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.account.DimenRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.StyleIds;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.ui.XiaomiAccountProvisionBaseActivity;
import com.xiaomi.passport.utils.ActivityFinishUtil;

import app.ui.ColorIds;

import metrics.stats.StatTracker;

import androidx.window.embedding.ActivityEmbeddingController;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.strategy.ActionBarConfig;
import miuix.appcompat.app.strategy.ActionBarSpec;
import miuix.appcompat.app.strategy.CommonActionBarStrategy;

import account.cloud.BuildInfo;
import account.cloud.CallerPackageResolver;
import account.cloud.IntentFlagsUtils;
import account.cloud.IntentUtils;
import account.cloud.MemoryTrimmer;
import account.cloud.MiuiIntentFlags;
import account.cloud.SettingsRedDotHelper;
import account.cloud.ThemeHelper;

@SuppressLint("Registered")
public class BaseActivity extends XiaomiAccountProvisionBaseActivity {
    /**
     * A child returning this result code makes onActivityResult report RESULT_OK to this screen's
     * own caller and finish.
     */
    public static final int ACTIVITY_RESULT_CODE_SKIP_PROVISION = -100;
    /**
     * Bit value 16 in the intent's extra flag word. It marks a screen that should open in split
     * layout.
     */
    public static final int FLAG_FORCE_SPLIT = 16;

    public static final String MIUI_DESKTOP_MODE = "miui_dkt_mode";

    protected String mCallerPackageName;
    protected int mCurrentThemeId = 0;
    private LinearLayout mFullScreenLoadingDialogLinearLayout;
    /**
     * Only one loading dialog exists at a time. It is non-null while shown and reset to null by
     * dismissLoadingDialog.
     */
    private SimpleDialogFragment mLoadingDialog;

    private ActivityEmbeddingController mActivityEmbeddingController;
    private CommonActionBarStrategy mCommonActionBarStrategy;

    public void showLoadingDialog() {
        showLoadingDialog(getString(StringIds.loading_message));
    }

    /**
     * If a dialog is already showing, nothing happens and the new message is ignored.
     * commitAllowingStateLoss lets the dialog be added after the activity state is saved without
     * throwing.
     */
    public void showLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(mLoadingDialog, "loading");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Only the "login_push" source records a view event and clears the settings red dot. Any other
     * value does nothing.
     */
    private void handleIntentSource() {
        String source = getIntent().getStringExtra("activity_source");
        if (TextUtils.equals(source, "login_push")) {
            StatTracker.getInstance().track("view", "593.64.0.1.20293");
            SettingsRedDotHelper.notifyRedDotRemoved(getApplicationContext());
        }
    }

    /**
     * The embedding controller is fetched on first use and cached for later calls.
     */
    private boolean isActivityEmbedded() {
        if (mActivityEmbeddingController == null) {
            mActivityEmbeddingController = ActivityEmbeddingController.getInstance(this);
        }
        return mActivityEmbeddingController.isActivityEmbedded(this);
    }

    /**
     * True on a pad device, in multi-window mode or when embedded. CustomActionBarStrategy then
     * fixes the action bar instead of letting it resize.
     */
    private boolean isSetActionBarUnResizable() {
        return IntentUtils.isPadDevice(this) || isInMultiWindowMode() || isActivityEmbedded();
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        addCommonExtrasIfNeeded(intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        addCommonExtrasIfNeeded(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        addCommonExtrasIfNeeded(intent);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode) {
        addCommonExtrasIfNeeded(intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        addCommonExtrasIfNeeded(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        addCommonExtrasIfNeeded(intent);
        super.startActivity(intent);
    }

    /**
     * The force-split bit is copied only when this screen's own intent has it and the target lacks
     * it, so an existing flag is never added twice. Both extras are always written, and the source
     * extra may be null when this screen had none.
     */
    protected void addCommonExtrasIfNeeded(Intent intent) {
        // Carry the force-split flag of the current intent over to the started one.
        boolean forceSplit = (IntentFlagsUtils.getMiuiFlags(this.getIntent()) & FLAG_FORCE_SPLIT) != 0;
        if (forceSplit && !MiuiIntentFlags.hasForceSplitFlag(intent)) {
            MiuiIntentFlags.addMiuiFlag(intent, FLAG_FORCE_SPLIT);
        }
        intent.putExtra("androidPackageName", mCallerPackageName);
        intent.putExtra("activity_source", getIntent().getStringExtra("activity_source"));
    }

    /**
     * This runs only outside the setup guide. Any failure while writing the secure setting is
     * ignored so activity creation continues.
     */
    public void disableImmersion() {
        if (!BaseActivity.this.mOnSetupGuide) {
            try {
                Settings.Secure.putInt(getApplicationContext().getContentResolver(), "provision_immersive_enable", 0);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * The caller package comes from the passed intent, but the source check reads getIntent().
     * onNewIntent therefore calls setIntent first so that both refer to the same intent.
     */
    protected void setupDataWhenIntentChanged(Intent intent) {
        mCallerPackageName = CallerPackageResolver.resolvePackageName(this, intent);
        if (getIntent().hasExtra("activity_source")) {
            handleIntentSource();
        }
    }

    /**
     * A force-split intent selects the split theme; otherwise the default theme is used.
     */
    protected int getThemeForPadOrFold() {
        return MiuiIntentFlags.isForceSplit(getIntent()) ? StyleIds.split_theme : StyleIds.default_theme;
    }

    protected int getThemeIdForPhone() {
        return StyleIds.default_theme;
    }

    public int getThemIdInSetupGuide() {
        return StyleIds.setup_guide_theme;
    }

    /**
     * Installed once by setActionBarState. Because config re-checks isSetActionBarUnResizable each
     * time it runs, later size or window changes are picked up.
     */
    private class CustomActionBarStrategy extends CommonActionBarStrategy {
        CustomActionBarStrategy() {
        }

        @Override
        public ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec) {
            ActionBarConfig actionbarConfig = super.config(actionBar, actionBarSpec);
            // A null config from the base strategy is replaced with a fresh one so the fields
            // below can always be set.
            if (actionbarConfig == null) {
                actionbarConfig = new ActionBarConfig();
            }
            if (isSetActionBarUnResizable()) {
                actionbarConfig.expandState = 0;
                actionbarConfig.resizable = false;
            } else {
                actionbarConfig.expandState = 1;
                actionbarConfig.resizable = true;
            }
            return actionbarConfig;
        }

    }

    /**
     * Any existing overlay is removed first, so repeated calls leave exactly one overlay on the
     * content view.
     */
    public void showFullScreenLoadingDialog() {
        dismissFullScreenLoadingDialog();
        ViewGroup contentView = findViewById(android.R.id.content);

        mFullScreenLoadingDialogLinearLayout = new LinearLayout(this);
        mFullScreenLoadingDialogLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mFullScreenLoadingDialogLinearLayout.setGravity(Gravity.CENTER);
        mFullScreenLoadingDialogLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar loadingView = new ProgressBar(this, null,
                app.ui.StyleIds.progress_bar_style);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setText(StringIds.full_screen_loading_message);
        textView.setTextAppearance(this, StyleIds.loading_text_appearance);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFullScreenLoadingDialogLinearLayout.addView(loadingView);
        mFullScreenLoadingDialogLinearLayout.addView(textView);
        // Only MODE_NIGHT_YES selects the night background. MODE_NIGHT_AUTO or MODE_NIGHT_NO both
        // get the day color.
        int nightMode = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode();
        mFullScreenLoadingDialogLinearLayout.setBackgroundColor(
                getResources().getColor(nightMode == UiModeManager.MODE_NIGHT_YES
                        ? ColorIds.loading_background_night : ColorIds.loading_background_day));
        // This cast works only because addView above replaced the plain ViewGroup params with
        // LinearLayout params. Setting the margin before that addView would fail.
        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textLayoutParams.topMargin = (int) getResources().getDimension(DimenRes.loading_text_top_margin);
        contentView.addView(mFullScreenLoadingDialogLinearLayout);
    }

    public void dismissFullScreenLoadingDialog() {
        if (mFullScreenLoadingDialogLinearLayout != null) {
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.removeView(mFullScreenLoadingDialogLinearLayout);
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    protected boolean isMainEntranceActivity() {
        return false;
    }

    /**
     * An IllegalStateException thrown by the superclass back handling is logged and swallowed, so
     * a back press does not crash the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the setup-guide state is in place before the base
        // class creates the activity.
        IntentUtils.applySetupGuideState(this, isOnSetupGuide());
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setActionBarState();
        setupDataWhenIntentChanged(getIntent());
        disableImmersion();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The skip code is turned into RESULT_OK for this screen's caller. Every other result goes
        // to the normal handling.
        if (resultCode == ACTIVITY_RESULT_CODE_SKIP_PROVISION) {
            setResult(Activity.RESULT_OK);
            ActivityFinishUtil.finishWithAnimation(this, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        setActionBarState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before setupDataWhenIntentChanged, because that method and
        // handleIntentSource read getIntent().
        setIntent(intent);
        setupDataWhenIntentChanged(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MemoryTrimmer.trimMemory(level);
    }

    /**
     * This does nothing when there is no action bar. The strategy is created and attached only on
     * the first call, while the up button is re-evaluated on every call.
     */
    protected void setActionBarState() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        if (mCommonActionBarStrategy == null) {
            mCommonActionBarStrategy = new CustomActionBarStrategy();
            actionBar.setActionBarStrategy(mCommonActionBarStrategy);
        }

        if (MiuiIntentFlags.isForceSplit(getIntent()) && IntentUtils.isPadDevice(this)) {
            int mode = 0;
            try {
                // A missing desktop-mode setting is treated as 0.
                mode = Settings.System.getInt(getContentResolver(), MIUI_DESKTOP_MODE);
            } catch (Settings.SettingNotFoundException e) {
                mode = 0;
            }
            // The main entrance hides the up button in full-screen, non-desktop mode.
            boolean showBack = !isInMultiWindowMode() && isMainEntranceActivity() && mode == 0 ? false : true;
            // The up button is hidden only when all three hold: not in multi-window, main entrance
            // and mode 0. For example, desktop mode 1 on the main entrance still shows it.
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setCompatActivityActionBarSubTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(title);
        }
    }

    protected void setCompatActivityActionBarTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * In the setup guide, the setup theme is always used. Otherwise, pad or fold devices use
     * getThemeForPadOrFold only when BuildInfo is enabled, and everything else uses the phone
     * theme. The requested resid is ignored in every branch.
     */
    @Override
    public void setTheme(int resid) {
        if (isOnSetupGuide()) {
            int themeResId = getThemIdInSetupGuide();
            mCurrentThemeId = themeResId;
            setThemeDirectly(themeResId);
        } else {
            if (BuildInfo.isEnabled()) {
                if (BuildInfo.isTablet || IntentUtils.isFoldDevice()) {
                    mCurrentThemeId = getThemeForPadOrFold();
                } else {
                    mCurrentThemeId = getThemeIdForPhone();
                }
            } else {
                mCurrentThemeId = getThemeIdForPhone();
            }
            setThemeDirectly(mCurrentThemeId);
        }
    }

    /**
     * Bypasses the theme selection in setTheme and applies the given id as is.
     */
    public void setThemeDirectly(int resid) {
        super.setTheme(resid);
    }
}
