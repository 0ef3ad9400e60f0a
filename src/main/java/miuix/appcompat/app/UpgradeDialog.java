package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import kb.m_2;

import miuix.appcompat.internal.widget.DialogButtonPanel;
import miuix.appcompat.internal.widget.DialogParentPanel2;
import miuix.miuixbasewidget.widget.RoundCornerImageView;

import wa.f_2;
import wa.h_2;
import wa.j_2;

import yb.l_2;

/**
 * A dialog showing upgrade information with an optional label, message, comment and banner image.
 */
public class UpgradeDialog extends AlertDialog {

    /**
     * The banner height is the width divided by this ratio, e.g. 460 px wide gives (int)(460 /
     * 2.3) = 200 px high.
     */
    public static final float RATIO = 2.3f;

    private TextView mLabelTitleView;
    private TextView mLabelSummaryView;
    private View mLabelImageView;
    private TextView mMessageView;
    private TextView mCommentView;
    private RoundCornerImageView mBannerView;

    private LayoutInflater mInflater;
    private CharSequence mLabelTitle;
    private Drawable mLabelImageDrawable;
    private int mLabelImageResource;
    private CharSequence mLabelSummary;
    private CharSequence mMessage;
    private CharSequence mComment;
    private Drawable mBannerImageDrawable;
    private int mBannerImageResource;

    private ViewGroup mContentPanel;
    private LinearLayout mTopPanel;
    private DialogParentPanel2 mParentPanel;
    private DialogButtonPanel mButtonPanel;
    private LinearLayout mRootView;
    private NestedScrollView mButtonScrollView;
    private LinearLayout mLayoutAfterChangeHierarchy;
    private TextView mDialogTitle;
    private float mCornerRadius;
    private int mCommentViewLandscapeVerticalPadding;
    private int mBannerViewHorizontalPadding;
    // The banner is hidden while the parent panel is shorter than this height.
    private int mMinDialogHeightWithBanner;
    private View.OnLayoutChangeListener mParentPanelLayoutChangeListener;

    /**
     * Creates an upgrade dialog that uses the default style.
     *
     * @param context the context of dialog
     */
    public UpgradeDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates an upgrade dialog.
     *
     * @param context the context of dialog.
     * @param themeResId the style resource.
     */
    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Creates an upgrade dialog.
     *
     * @param context the context of dialog.
     * @param cancelable whether the dialog is cancelable or not.
     * @param cancelListener the listener will be called when the dialog is canceled.
     */
    public UpgradeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Set label elements.
     *
     * @param imageDrawable the image of label
     * @param labelTitle the title of label content
     * @param labelSummary the summary of label content
     */
    public void setLabel(Drawable imageDrawable, CharSequence labelTitle, CharSequence labelSummary) {
        // The drawable and resource id exclude each other; clearing the other makes the last
        // setter call win.
        mLabelImageDrawable = imageDrawable;
        mLabelImageResource = 0;
        mLabelTitle = labelTitle;
        mLabelSummary = labelSummary;
    }

    /**
     * Set label elements.
     *
     * @param imageResId the image of label
     * @param labelTitle the title of label content
     * @param labelSummary the summary of label content
     */
    public void setLabel(int imageResId, CharSequence labelTitle, CharSequence labelSummary) {
        mLabelImageDrawable = null;
        mLabelImageResource = imageResId;
        mLabelTitle = labelTitle;
        mLabelSummary = labelSummary;
    }

    /**
     * Set the upgrade message.
     *
     * @param message the upgrade message
     */
    @Override
    public void setMessage(CharSequence message) {
        // Only stored; it is read when onCreate builds the views, so calls after creation don't
        // change the shown dialog.
        mMessage = message;
    }

    /**
     * Set the comment.
     *
     * @param comment the comment text shown below the content
     */
    public void setComment(CharSequence comment) {
        // Only stored; setupCommentView and addCommentView read it during onCreate.
        mComment = comment;
    }

    /**
     * Set the drawable resource of a banner image.
     *
     * @param drawable the drawable resource of a banner image
     */
    public void setBannerImageDrawable(Drawable drawable) {
        mBannerImageDrawable = drawable;
        mBannerImageResource = 0;
    }

    /**
     * Set the resource id of a banner image.
     *
     * @param resId the resource id of a banner image
     */
    public void setBannerImageResource(int resId) {
        mBannerImageDrawable = null;
        mBannerImageResource = resId;
    }

    /**
     * Get the banner view.
     *
     * @return the banner view
     */
    public RoundCornerImageView getBannerView() {
        return mBannerView;
    }

    /**
     * Get the comment view.
     *
     * @return the comment view
     */
    public TextView getCommentView() {
        return mCommentView;
    }

    /**
     * Get the default label image view.
     *
     * @return the label image view
     */
    public View getLabelImageView() {
        return mLabelImageView;
    }

    /**
     * Get the default label summary view.
     *
     * @return the label summary view
     */
    public TextView getLabelSummaryView() {
        return mLabelSummaryView;
    }

    /**
     * Get the default label title view.
     *
     * @return the label title view
     */
    public TextView getLabelTitleView() {
        return mLabelTitleView;
    }

    /**
     * Get the default message view.
     *
     * @return the message view
     */
    @Override
    public TextView getMessageView() {
        return mMessageView;
    }

    /**
     * Get the root view.
     *
     * @return the root container in this upgrade dialog
     */
    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * Get the flag if this upgrade dialog has the banner view.
     *
     * @return true if this upgrade dialog has the banner view
     */
    public boolean hasBanner() {
        // A resource id of 0 counts as no banner.
        return mBannerImageDrawable != null || mBannerImageResource != 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a banner no listener is registered, so nothing ties banner visibility to panel
        // height.
        if (!hasBanner() || mBannerView == null) {
            return;
        }
        // The same listener instance is kept so onDetachedFromWindow removes exactly the object
        // added here.
        if (mParentPanelLayoutChangeListener == null) {
            mParentPanelLayoutChangeListener = getOnDialogParentPanelLayoutChangeListener();
        }
        mParentPanel.addOnLayoutChangeListener(mParentPanelLayoutChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the setup steps fill the views before setView, and setView must come
        // before super.onCreate so the alert installs this content.
        View messageView = mInflater.inflate(j_2.g0, null);
        beforeInstallDialogContent(messageView);
        setupMessageView();
        setupCommentView();
        setupLabelImageView();
        setupLabelTitle();
        setupLabelSummary();
        setupBannerView();

        setView(messageView);
        super.onCreate(savedInstanceState);
        // Looks up panels in the installed dialog with findViewById, so it can only run after
        // super.onCreate.
        afterInstallDialogContent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mParentPanel.removeOnLayoutChangeListener(mParentPanelLayoutChangeListener);
    }

    private void addBannerView() {
        if (!hasBanner()) {
            return;
        }
        // With a button scroll view, the comment and banner go into the wrapper above the button
        // panel; otherwise the comment is appended to the root view and the banner goes first in
        // the parent panel.
        if (mButtonScrollView != null) {
            changeHierarchyIfNeed();
            mBannerView.setClipToPadding(true);
            mBannerView.setCornerRadiusEnabled(true);
            mLayoutAfterChangeHierarchy.addView(mBannerView, 0);
        } else if (mParentPanel != null) {
            // Moves the top padding of the parent panel to the dialog title, above which the banner is placed.
            int mDialogTitlePaddingTop = mParentPanel.getPaddingTop();
            l_2.k(mParentPanel, 0);
            TextView dialogTitle = mParentPanel.findViewById(h_2.G);
            if (dialogTitle != null) {
                l_2.k(dialogTitle, mDialogTitlePaddingTop);
            }
            mParentPanel.addView(mBannerView, 0);
            mBannerView.setClipToPadding(false);
            mBannerView.setCornerRadiusEnabled(false);
        }
    }

    private void addCommentView() {
        // A null or empty comment leaves the view detached, so it takes no space.
        if (mCommentView == null || TextUtils.isEmpty(mComment)) {
            return;
        }
        if (mButtonScrollView != null) {
            changeHierarchyIfNeed();
            // Top and bottom padding both become the landscape dimension; the left padding is
            // kept.
            mCommentView.setPadding(mCommentView.getPaddingLeft(), mCommentViewLandscapeVerticalPadding,
                    mCommentView.getCompoundPaddingRight(), mCommentViewLandscapeVerticalPadding);
            mLayoutAfterChangeHierarchy.addView(mCommentView, 0);
        } else if (mRootView != null) {
            mRootView.addView(mCommentView);
        }
    }

    private void afterInstallDialogContent() {
        Context context = getContext();
        mParentPanel = (DialogParentPanel2) findViewById(h_2.G0);
        mButtonPanel = (DialogButtonPanel) findViewById(h_2.J);
        mButtonScrollView = mParentPanel.findViewById(h_2.K);
        // Both calls insert at index 0, so calling comment first and banner second leaves the
        // banner on top, then the comment, then the buttons.
        addCommentView();
        addBannerView();
        boolean isPortrait = m_2.h(context) == Configuration.ORIENTATION_LANDSCAPE;
        boolean isWideScreen = m_2.r(context);
        boolean isFoldScreen = m_2.p(context);
        // The scroll mode is decided once, from the banner's visibility at this point; later
        // visibility changes made by the layout listener don't call this again.
        setContentForceFullScroll(isWideScreen && !isFoldScreen, isPortrait,
                hasBanner() && mBannerView.getVisibility() == View.VISIBLE);
    }

    private void beforeInstallDialogContent(View messageView) {
        mLabelImageView = messageView.findViewById(h_2.j1);
        mLabelTitleView = messageView.findViewById(h_2.l1);
        mLabelSummaryView = messageView.findViewById(h_2.k1);
        mMessageView = messageView.findViewById(h_2.m1);
        mCommentView = (TextView)mInflater.inflate(j_2.h0, null);
        mBannerView = new RoundCornerImageView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // The height follows only the offered width and ignores heightMeasureSpec; the
                // cast truncates, e.g. 345 / 2.3 = 150.
                int height = (int) (width / RATIO);
                setMeasuredDimension(width, height);
            }
        };
        // Horizontal padding only; init has already read it because every constructor calls init
        // before onCreate can run.
        mBannerView.setPadding(mBannerViewHorizontalPadding, 0,
                mBannerViewHorizontalPadding, 0);
        if (messageView instanceof LinearLayout) {
            mRootView = (LinearLayout)messageView;
        }
        setPreferLandscape(true);
    }

    /**
     * The first call replaces the scroll view's children with a vertical wrapper that holds the
     * button panel. Later calls reuse it. removeAllViews is needed because NestedScrollView
     * accepts only one direct child.
     */
    private void changeHierarchyIfNeed() {
        if (mLayoutAfterChangeHierarchy == null) {
            mButtonScrollView.removeAllViews();
            mLayoutAfterChangeHierarchy = new LinearLayout(getContext());
            mLayoutAfterChangeHierarchy.setOrientation(LinearLayout.VERTICAL);
            mLayoutAfterChangeHierarchy.addView(mButtonPanel);
            mButtonScrollView.addView(mLayoutAfterChangeHierarchy, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View.OnLayoutChangeListener getOnDialogParentPanelLayoutChangeListener() {
        return new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                // A strictly shorter panel hides the banner; equal height keeps it. Example:
                // threshold 600 px and panel 550 px gives GONE.
                int bannerVisibility = height < mMinDialogHeightWithBanner ? View.GONE : View.VISIBLE;
                mBannerView.setVisibility(bannerVisibility);
            }
        };
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        // getDimension keeps fractional pixels for the radius; the other sizes are rounded to
        // whole pixels.
        mCornerRadius = res.getDimension(f_2.T0);
        mCommentViewLandscapeVerticalPadding = res.getDimensionPixelSize(f_2.V0);
        mBannerViewHorizontalPadding = res.getDimensionPixelSize(f_2.U0);
        mMinDialogHeightWithBanner = res.getDimensionPixelSize(f_2.W0);
    }

    // Forces the content to scroll as a whole when the first flag holds together with either of the others;
    // when all three hold, the top panel is moved into the content panel as well.
    private void setContentForceFullScroll(boolean isScreenSmall, boolean isPortrait, boolean isVisibleBanner) {
        // Example: small screen, isPortrait false, banner visible gives full scroll, but the top
        // panel stays where it is.
        boolean expandScrollable = isScreenSmall && (isPortrait || isVisibleBanner);
        if (isScreenSmall && isPortrait && isVisibleBanner) {
            // Lookups are cached in fields, so a repeated call skips findViewById.
            if (mDialogTitle == null) {
                mDialogTitle = mParentPanel.findViewById(h_2.G);
            }
            if (mTopPanel == null) {
                mTopPanel = mParentPanel.findViewById(h_2.h1);
            }
            if (mContentPanel == null) {
                mContentPanel = mParentPanel.findViewById(h_2.O);
            }
            // A view can have only one parent, so it is removed before being added; adding it
            // while still attached throws IllegalStateException.
            mParentPanel.removeView(mTopPanel);
            mContentPanel.addView(mTopPanel, 0);
        }
        mAlert.setContentForceFullScroll(expandScrollable);
    }

    private void setupBannerView() {
        if (!hasBanner()) {
            return;
        } else {
            mBannerView.setCornerRadius(mCornerRadius);
        }
        // The drawable takes precedence; the resource id is used only when no drawable is set.
        if (mBannerImageDrawable != null) {
            mBannerView.setImageDrawable(mBannerImageDrawable);
        } else if (mBannerImageResource != 0) {
            mBannerView.setImageDrawable(mBannerImageResource);
        }
    }

    private void setupCommentView() {
        if (mCommentView == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        if (!TextUtils.isEmpty(mComment)) {
            mCommentView.setText(mComment);
            mCommentView.setVisibility(View.VISIBLE);
        } else {
            mCommentView.setVisibility(View.GONE);
        }
    }

    private void setupLabelImageView() {
        if (mLabelImageView == null) {
            return;
        }
        // With neither a drawable nor a resource id the image view is hidden.
        if (mLabelImageDrawable != null) {
            mLabelImageView.setBackground(mLabelImageDrawable);
            mLabelImageView.setVisibility(View.VISIBLE);
        } else if (mLabelImageResource != 0) {
            mLabelImageView.setBackgroundResource(mLabelImageResource);
            mLabelImageView.setVisibility(View.VISIBLE);
        } else {
            mLabelImageView.setVisibility(View.GONE);
        }
    }

    private void setupLabelSummary() {
        if (mLabelSummaryView == null) {
            return;
        }
        // A null or empty summary hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(mLabelSummary)) {
            mLabelSummaryView.setText(mLabelSummary);
            mLabelSummaryView.setVisibility(View.VISIBLE);
        } else {
            mLabelSummaryView.setVisibility(View.GONE);
        }
    }

    private void setupLabelTitle() {
        if (mLabelTitleView == null) {
            return;
        }
        // A null or empty title hides the view.
        if (!TextUtils.isEmpty(mLabelTitle)) {
            mLabelTitleView.setText(mLabelTitle);
            mLabelTitleView.setVisibility(View.VISIBLE);
        } else {
            mLabelTitleView.setVisibility(View.GONE);
        }
    }

    private void setupMessageView() {
        if (mMessageView == null) {
            return;
        }
        // A null or empty message hides the view.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setText(mMessage);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
    }
}
