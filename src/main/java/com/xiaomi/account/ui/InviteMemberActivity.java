/*
 * Shows the invite-member screen in a bottom sheet inside a full-screen window. onCreate copies
 * the invite parameters from the intent into static fields, and registers three invite channels
 * when Bluetooth support is reported. It then inflates the sheet view and, once that view is
 * attached, puts a ContentFragment in the content container. ContentFragment builds an
 * InviteMemberFragment from those static fields. Touches outside the window come back as
 * ACTION_OUTSIDE events, which onTouchEvent consumes.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StyleIds;
import com.xiaomi.account.invitemember.InviteMemberResponse;
import com.xiaomi.account.invitemember.LocalShareInviter;
import com.xiaomi.account.invitemember.QrCodeInviter;
import com.xiaomi.account.invitemember.XiaomiAccountInviter;
import com.xiaomi.account.nearfield.BluetoothUtil;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import common.Logger;
import invite.InviteChannel;

import java.util.Objects;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.LayoutUiModeHelper;
import miuix.bottomsheet.BottomSheetBehavior;

public class InviteMemberActivity extends AppCompatActivity {
    private static final String TAG = "InviteMemberActivity";
    /**
     * Intent extra carrying the Parcelable InviteMemberResponse; the other EXTRA_ keys carry plain
     * strings, read in onCreate.
     */
    public static final String EXTRA_INVITE_MEMBER_CALLBACK = "extra_invite_member_callback";
    public static final String EXTRA_CALLBACK_INVITE_TYPE = "extra_callback_invite_type";
    public static final String EXTRA_CALLBACK_INVITE_MESSAGE = "extra_callback_invite_message";

    public static final String EXTRA_INVITE_MEMBER_URL = "extra_invite_member_url";

    public static final String EXTRA_INVITE_MEMBER_WEBVIEW = "extra_invite_member_webview";

    public static final String EXTRA_INVITE_MEMBER_TITLE = "extra_invite_member_title";

    public static final String EXTRA_INVITE_MEMBER_WECHAT_MINIPROGRAM_TYPE = "extra_invite_member_miniprogram_type";

    protected miuix.bottomsheet.f_2 mBottomSheetModal;

    /**
     * Static, so the static nested ContentFragment can read them without a reference to the
     * activity. Every onCreate overwrites them, so the most recently created instance's values are
     * the ones used.
     */
    protected static InviteMemberResponse mResponse;

    protected static String mInviteUrl;

    protected static String mInviteWebView;

    protected static String mInviteTitle;

    protected static String mWechatMiniprogramType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate. FLAG_NOT_TOUCH_MODAL lets touches
        // outside this window reach windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH delivers those
        // touches here as ACTION_OUTSIDE.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);

        LayoutUiModeHelper.autoSetLayoutUiMode(this);
        // A missing extra leaves the matching field null, and the null is passed on to
        // InviteMemberFragment unchanged.
        mResponse = getIntent().getParcelableExtra(EXTRA_INVITE_MEMBER_CALLBACK);

        mInviteUrl = getIntent().getStringExtra(EXTRA_INVITE_MEMBER_URL);

        mInviteWebView = getIntent().getStringExtra(EXTRA_INVITE_MEMBER_WEBVIEW);

        mInviteTitle = getIntent().getStringExtra(EXTRA_INVITE_MEMBER_TITLE);

        mWechatMiniprogramType = getIntent().getStringExtra(EXTRA_INVITE_MEMBER_WECHAT_MINIPROGRAM_TYPE);

        Logger.info(TAG, "mInviteUrl: " + mInviteUrl
                + " ,mInviteWebView: " + mInviteWebView
                + " ,mWechatMiniprogramType: " + mWechatMiniprogramType);

        // The local-share, account and QR code inviters are registered only when BluetoothUtil
        // reports system support; otherwise this activity registers no channels.
        if (BluetoothUtil.isSystemSupported()) {
            AccountManagerHelper.getInstance(InviteMemberActivity.this).registerChannel(InviteChannel.LOCAL_SHARE,
                    new LocalShareInviter(this));
            AccountManagerHelper.getInstance(InviteMemberActivity.this).registerChannel(InviteChannel.XIAOMI_ACCOUNT,
                    new XiaomiAccountInviter(this));
            AccountManagerHelper.getInstance(InviteMemberActivity.this).registerChannel(InviteChannel.QRCode,
                    new QrCodeInviter(this));
        }

        View bottomSheetView = LayoutInflater.from(this).inflate(LayoutRes.INVITE_MEMBER_SHEET, null, false);
        // The transaction runs each time the sheet view is attached to a window. Each run replaces
        // the container's fragment with a new ContentFragment.
        bottomSheetView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                getSupportFragmentManager().beginTransaction()
                        .replace(IdRes.CONTENT_CONTAINER, getContentFragment()).commit();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // The window fills the screen; the flags set above then control which touches it keeps.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetModal = new miuix.bottomsheet.f_2(this);
        mBottomSheetModal.J(bottomSheetView);
        BottomSheetBehavior behavior = mBottomSheetModal.A();
        behavior.f1(3);
        behavior.W0(0);
        behavior.M0(true);
        behavior.e1(true);
        mBottomSheetModal.K(this::finish);
        mBottomSheetModal.L();
    }

    protected Fragment getContentFragment() {
        return new ContentFragment();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is consumed and returns true without reaching the superclass. The sheet
        // is called only if it was already created in onCreate.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (mBottomSheetModal != null) {
                mBottomSheetModal.v();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Static nested fragment that reads its arguments from the activity's static fields.
     */
    public static class ContentFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is in place when the fragment's
            // view is inflated.
            setThemeRes(StyleIds.INVITE_MEMBER_THEME);
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The FrameLayout is given the same content-container id and hosts
            // InviteMemberFragment through the child fragment manager. It is added only when
            // savedInstanceState is null, so a restored child is not added a second time.
            View view = new FrameLayout(requireContext());
            view.setId(IdRes.CONTENT_CONTAINER);
            if (savedInstanceState == null) {
                InviteMemberFragment fragment = new InviteMemberFragment();
                fragment.setInviteArgs(mResponse, mInviteTitle, mInviteUrl, mInviteWebView, mWechatMiniprogramType);
                getChildFragmentManager().beginTransaction()
                        .replace(view.getId(), fragment).commit();
            }
            ActionBar actionBar = getActionBar();
            // requireNonNull throws NullPointerException if this fragment has no action bar.
            Objects.requireNonNull(actionBar).hide();
            return view;
        }
    }
}
