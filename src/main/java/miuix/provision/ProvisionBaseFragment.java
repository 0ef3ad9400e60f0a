/*
 * Builds a setup-wizard page and routes its back, next and skip clicks either straight to
 * overridable hooks or through an animation helper. onCreate computes mHasPreview, onInflateView
 * reads it while building views and button listeners, and onStart creates the helper (as a
 * DeviceDetailFragment) only when a preview is used; onStop releases it. Button locking is shared
 * state: updateButtonState disables the group buttons and the back flag, and mH posts the
 * re-enable after a delay or the helper's callbacks do it. An optional video plays on a
 * TextureView once its surface exists, using the resource id given through setNewPageAnim.
 */
package miuix.provision;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import display.ScreenUtils;

import layout.ViewPaddingUtils;

import miui.os.Build;

import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.GroupButtonsConfig;

public class ProvisionBaseFragment extends Fragment
        implements DeviceDetailFragment.ProvisionAnimListener,
        ViewTreeObserver.OnWindowFocusChangeListener {
    private static final String TAG = "OobeUtil2";
    /**
     * Milliseconds the buttons stay locked after a click when OobeUtils.useButtonTimeout() is
     * true; they unlock on this timer, not when the animation ends.
     */
    private static final int LONG_DELAY_BUTTON_TIME = 5000;
    /**
     * Milliseconds the buttons stay locked right after the view is inflated (see
     * delayEnableButton).
     */
    private static final int SHORT_DELAY_BUTTON_TIME = 1000;
    protected LottieAnimationView mLottieAnimationView;
    protected LinearLayout mProvisionLyt;
    protected View mRootView;
    private GroupButtonsConfig mConfig;
    protected View mProvisionContainer;
    protected DeviceDetailFragment mProvisionAnimHelper;
    protected LinearLayout mTitleLayout;
    protected View mTitleSpace;
    protected TextView mTitle;
    protected LinearLayout mSubTitleLayout;
    protected TextView mSubTitle;
    protected Button mSkipButton;
    protected Button mConfirmButton;
    protected ImageView mNewBackBtn;
    protected ImageView mActionBarEndView;
    protected ImageView mImageView;
    /**
     * When true, a next click only runs nextBtnCustomLogic, skipping lite-mode, animation and
     * locking checks.
     */
    private boolean mNextBtnCustomized;
    private TextureView mDisplayView;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * Raw resource id of the page video; 0 means no video, and prepareVideo then returns early.
     */
    private int mResourceId = 0;
    /**
     * The back button is never disabled as a view; mBackListener drops clicks while this flag is
     * false.
     */
    private boolean isBackBtnEnable = true;
    /**
     * Checks run in order: custom logic, then lite mode or no animation support (hook called
     * directly, no animation), then no preview (click ignored), then locking. For example, in lite
     * mode a click calls onNextAminStart, which only calls onNextButtonClick.
     */
    protected View.OnClickListener mNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNextBtnCustomized) {
                nextBtnCustomLogic();
                return;
            } else if (OobeUtils.isLiteMode(getActivity())) {
                onNextAminStart();
                return;
            } else {
                if (!OobeUtils.isAnimSupported()) {
                    onNextAminStart();
                    return;
                }
                // Reached only when animation is supported, so this drops the click when a
                // subclass's hasPreview() returned false.
                if (!mHasPreview) {
                    return;
                }
                // In timeout mode the click always proceeds and the buttons unlock after 5 s;
                // otherwise a click made while the helper's animation still runs is dropped.
                if (OobeUtils.useButtonTimeout()) {
                    updateButtonState(false);
                    mH.postDelayed(() -> restoreButtonState(), LONG_DELAY_BUTTON_TIME);
                } else {
                    if (!isAnimEnded()) {
                        Log.w(TAG, "video anim not end");
                        return;
                    }
                }
            }
            Log.d(TAG, "begin start OOBSETTINGS");
            // The helper exists only between onStart and onStop; outside that window the click
            // just logs. startAnim takes 0 for next and 1 for skip.
            if (mProvisionAnimHelper != null) {
                // The height is read again at click time because getTitleLayoutHeight uses the
                // Lottie view's current height, which is 0 before layout.
                mProvisionAnimHelper.setTitleLayoutHeight(getTitleLayoutHeight());
                mProvisionAnimHelper.startAnim(0);
            }
        }

        private void restoreButtonState() {
            updateButtonState(true);
        }
    };

    /**
     * Unlike next and skip, back has no animation-ended check outside timeout mode;
     * isBackBtnEnable is its only guard against repeated clicks.
     */
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isBackBtnEnable) {
                Log.i(TAG, " mBackListener fast click ");
                return;
            } else if (OobeUtils.isLiteMode(getActivity())) {
                onBackAnimStart();
                return;
            } else {
                if (!OobeUtils.isAnimSupported()) {
                    onBackAnimStart();
                    return;
                }
                if (!mHasPreview) {
                    return;
                }
                if (OobeUtils.useButtonTimeout()) {
                    updateButtonState(false);
                    mH.postDelayed(() -> restoreButtonState(), LONG_DELAY_BUTTON_TIME);
                }
            }
            Log.d(TAG, "begin start OOBSETTINGS");
            if (mProvisionAnimHelper != null) {
                mProvisionAnimHelper.setTitleLayoutHeight(getTitleLayoutHeight());
                // Starts the back animation on the helper, which was given this fragment as its
                // listener in onStart.
                mProvisionAnimHelper.startBackAnim();
            }
        }

        private void restoreButtonState() {
            updateButtonState(true);
        }
    };

    /**
     * Same flow as the next listener without the customized branch; it calls onSkipAminStart
     * directly and passes 1 to startAnim.
     */
    private View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OobeUtils.isLiteMode(getActivity())) {
                onSkipAminStart();
                return;
            } else {
                if (!OobeUtils.isAnimSupported()) {
                    onSkipAminStart();
                    return;
                }
                if (!mHasPreview) {
                    return;
                }
                if (OobeUtils.useButtonTimeout()) {
                    updateButtonState(false);
                    mH.postDelayed(() -> restoreButtonState(), LONG_DELAY_BUTTON_TIME);
                } else {
                    if (!isAnimEnded()) {
                        Log.w(TAG, "video anim not end");
                        return;
                    }
                }
            }
            Log.d(TAG, "begin start OOBSETTINGS");
            if (mProvisionAnimHelper != null) {
                mProvisionAnimHelper.setTitleLayoutHeight(getTitleLayoutHeight());
                mProvisionAnimHelper.startAnim(1);
            }
        }

        private void restoreButtonState() {
            updateButtonState(true);
        }
    };

    /**
     * Main-looper handler used for the delayed unlocks and passed to the helper in onStart.
     */
    private Handler mH = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate from hasPreview(), so it is fixed before onInflateView, onStart, onStop and
     * the click listeners read it.
     */
    protected boolean mHasPreview;

    /**
     * When the provision layout is disabled it returns super's view early, so every view field
     * stays null; the null checks in the other methods cover that case.
     */
    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These two calls come before the early return, so they apply to both layouts.
        setExtraHorizontalPaddingEnable(true);
        setExtraPaddingApplyToContentEnable(false);
        if (!OobeUtils.isProvisionLayoutEnabled(getActivity())) {
            return super.onInflateView(inflater, container, savedInstanceState);
        }
        mRootView = inflater.inflate(ProvisionLayouts.provision_layout, null);
        mProvisionLyt = mRootView.findViewById(ProvisionIds.provision_lyt);
        mProvisionContainer = mRootView.findViewById(ProvisionIds.provision_container);
        mNewBackBtn = mRootView.findViewById(ProvisionIds.back_button);
        mActionBarEndView = mRootView.findViewById(ProvisionIds.action_bar_end_view);
        // getConfig is overridable; its button 0 becomes the primary (next) button and button 1
        // the secondary (skip) button.
        mConfig = getConfig();
        addGroupButtons(mConfig);
        mConfirmButton = mConfig.getPrimaryButton();
        mSkipButton = mConfig.getSecondaryButton();
        // The pages tell the two buttons apart by these ids in their click listeners.
        mConfirmButton.setId(ProvisionIds.provision_next);
        mSkipButton.setId(ProvisionIds.provision_skip);
        mConfirmButton.setVisibility(hasNavigationButton() ? View.VISIBLE : View.GONE);
        mConfirmButton.setLongClickable(needLongClickEvent());
        mSkipButton.setLongClickable(needLongClickEvent());
        // When a subclass returns false, no listeners are attached here and the subclass must set
        // its own.
        if (superButtonClickListener()) {
            mNewBackBtn.setOnClickListener(mBackListener);
            mConfirmButton.setOnClickListener(mNextClickListener);
            mSkipButton.setOnClickListener(mSkipClickListener);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        Log.i(TAG, " current density is " + density);
        // Order matters: default padding may zero the container's padding, the fold step sets
        // margins, and the tablet image-style step runs last, so its margins win when both apply.
        setDefaultPadding();
        setExtraPaddingBottom(mConfirmButton);
        adaptFoldContainerMargin(metrics, density);
        adaptPadImageStyleLayout(metrics);
        mTitleSpace = mRootView.findViewById(ProvisionIds.title_space);
        mLottieAnimationView = mRootView.findViewById(ProvisionIds.lottie_animation_view);
        mTitleLayout = mRootView.findViewById(ProvisionIds.title_layout);
        mTitle = mRootView.findViewById(ProvisionIds.title);

        mSubTitleLayout = mRootView.findViewById(ProvisionIds.sub_title_layout);
        mSubTitle = mRootView.findViewById(ProvisionIds.sub_title);
        mImageView = mRootView.findViewById(ProvisionIds.image_view);

        mDisplayView = (TextureView) mRootView.findViewById(ProvisionIds.display_view);
        // A new player is made on each inflate; any earlier one is released first so a re-created
        // view does not keep two players.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        // Video is used only when a subclass enables hasNewPageAnim and the build is not
        // international; otherwise no surface listener is set and the player stays idle.
        if (hasNewPageAnim() && !Build.IS_INTERNATIONAL_BUILD) {
            mDisplayView.setVisibility(View.VISIBLE);
            mDisplayView.setSurfaceTextureListener(mSurfaceTextureListener);
        }

        if (OobeUtils.needTitleBottomPadding(getActivity())) {
            mTitleLayout.setPaddingRelative(
                    mTitleLayout.getPaddingStart(),
                    mTitleLayout.getPaddingTop(),
                    mTitleLayout.getPaddingEnd(),
                    getResources().getDimensionPixelOffset(ProvisionDimens.provision_title_padding_bottom));
        }

        if (OobeUtils.needTitleSpace(getActivity())) {
            mTitleSpace.setVisibility(View.VISIBLE);
        }

        // Without a preview the Lottie area is hidden and the title space gets a fixed height in
        // its place.
        if (!mHasPreview) {
            mLottieAnimationView.setVisibility(View.GONE);
            if (mTitleSpace != null) {
                ViewGroup.LayoutParams params = mTitleSpace.getLayoutParams();
                params.height = getResources().getDimensionPixelOffset(ProvisionDimens.provision_title_space_height);
                mTitleSpace.setLayoutParams(params);
            }
            mSubTitleLayout.setVisibility(View.VISIBLE);
            mSubTitle.setVisibility(hasSubTitle() ? View.VISIBLE : View.GONE);

            // Lite mode takes precedence over the title-space minimum height when both apply.
            if (OobeUtils.isLiteMode(getActivity())) {
                mSubTitleLayout.setMinimumHeight(getResources()
                        .getDimensionPixelOffset(ProvisionDimens.provision_subtitle_min_height_lite));
            } else if (OobeUtils.needTitleSpace(getActivity())) {
                mSubTitleLayout.setMinimumHeight(getResources()
                        .getDimensionPixelOffset(ProvisionDimens.provision_subtitle_min_height));
            }

            // Sets top padding to 0 on tablets and bottom padding to 0, which replaces any title
            // bottom padding applied above.
            mTitleLayout.setPaddingRelative(mTitleLayout.getPaddingStart(),
                    Build.IS_TABLET ? 0 : getResources()
                            .getDimensionPixelOffset(ProvisionDimens.provision_title_padding_top),
                    mTitleLayout.getPaddingEnd(), 0);
        }
        // Runs after the buttons are assigned, because it disables them at once.
        delayEnableButton();
        setBackButtonContentDescription();
        OobeUtils.adaptWindow(getActivity().getWindow());
        // Registered on the confirm button's observer, so onWindowFocusChanged can re-hide the
        // gesture line.
        addWindowFocusListener();
        return mRootView;
    }

    /**
     * If OobeUtils.shouldSkipAnimation() is true, the animation jumps to its last frame (progress
     * 1.0) instead of playing. Does nothing when the provision layout was not inflated.
     */
    protected void setAnimationView(String animationFileName) {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.setAnimation(animationFileName);
            if (OobeUtils.shouldSkipAnimation()) {
                mLottieAnimationView.setProgress(1.0f);
            } else {
                mLottieAnimationView.playAnimation();
            }
        }
    }

    /**
     * Same as the file-name overload but loads the animation from a resource id.
     */
    protected void setAnimationView(int res) {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.setAnimation(res);
            if (OobeUtils.shouldSkipAnimation()) {
                mLottieAnimationView.setProgress(1.0f);
            } else {
                mLottieAnimationView.playAnimation();
            }
        }
    }

    protected void setAnimationFrame(int frame) {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.setFrame(frame);
        }
    }

    protected void setAnimationProgress(float progress) {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.setProgress(progress);
        }
    }

    public void setSubTitle(CharSequence display) {
        if (mSubTitle != null) {
            mSubTitle.setText(display);
        }
    }

    public void setTitle(CharSequence display) {
        if (mTitle != null) {
            mTitle.setText(display);
        }
    }

    /**
     * getText needs an attached activity, so nothing is set while the fragment is detached.
     */
    public void setSubTitle(int res) {
        if (getActivity() != null) {
            setSubTitle(getText(res));
        }
    }

    public void setTitle(int res) {
        if (getActivity() != null) {
            setTitle(getText(res));
        }
    }

    /**
     * Subclasses return false to skip the 1 s lock after inflation.
     */
    protected boolean needDelayButton() {
        return true;
    }

    /**
     * When false, delayEnableButton locks only the back flag and leaves next, skip and the end
     * view enabled.
     */
    public boolean needSuperButtonInitial() {
        return true;
    }

    /**
     * A fresh helper is made on each start and paired with release in onStop. The view with the
     * provision_container id is cast to CustomDispatchFrameLayout so it can also reach the helper.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (mHasPreview && OobeUtils.isProvisionLayoutEnabled(getActivity())
                && activity != null) {
            mProvisionAnimHelper = new DeviceDetailFragment(activity, mH);
            mProvisionAnimHelper.initialize();
            mProvisionAnimHelper.setListener(this);
            mProvisionAnimHelper.setTitleLayoutHeight(getTitleLayoutHeight());
            if (mRootView != null) {
                CustomDispatchFrameLayout rootView = mRootView.findViewById(ProvisionIds.provision_container);
                if (rootView != null) {
                    rootView.setProvisionAnimHelper(mProvisionAnimHelper);
                }
            }
        }
    }

    /**
     * Repeats onStart's conditions so only a helper created there is released; clearing the field
     * makes the click listeners skip the animation until the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        if ((mProvisionAnimHelper != null && mHasPreview)
                && OobeUtils.isProvisionLayoutEnabled(getActivity())
                && activity != null) {
            mProvisionAnimHelper.release();
            mProvisionAnimHelper = null;
        }
    }

    /**
     * With no helper, it reports the animation as ended, so clicks are not blocked.
     */
    protected boolean isAnimEnded() {
        if (mProvisionAnimHelper != null) {
            return mProvisionAnimHelper.isEnded();
        }
        return true;
    }

    /**
     * Used as the prepared listener; it starts the field's player and hides the still image that
     * stands in before playback.
     */
    private void startVideoPlayback(MediaPlayer mediaPlayer) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
    }

    private void prepareVideo(Surface surface) {
        if (surface == null || mMediaPlayer == null || mResourceId == 0) return;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(getActivity(), Uri.parse("android.resource://" +
                    getActivity().getPackageName() + "/" + mResourceId));
            mMediaPlayer.setSurface(surface);

            mMediaPlayer.setOnPreparedListener(this::startVideoPlayback);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int width, int height) {
            Log.i(TAG, " Inner onSurfaceTextureAvailable ");
            // The Surface wraps the texture and is released in onSurfaceTextureDestroyed.
            mSurface = new Surface(surface);
            prepareVideo(mSurface);
            // Set only after a surface exists, so the completion handler runs only for video
            // started through this listener.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> onVideoCompleted(mediaPlayer));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            // Returning true tells the TextureView it may release the SurfaceTexture itself now
            // that the Surface is gone.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        // On completion the still image is shown again, the texture view is hidden and the player
        // is released.
        private void onVideoCompleted(MediaPlayer mediaPlayer) {
            if (mImageView != null) {
                mImageView.setVisibility(View.VISIBLE);
            }
            if (mDisplayView != null) {
                mDisplayView.setVisibility(View.GONE);
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    };

    public boolean hasNewPageAnim() {
        return false;
    }

    /**
     * Adds a fixed extra inset for the tablet image-style layout when needed. For example, a
     * system inset of 40 px plus that dimension gives the container's bottom inset.
     */
    @Override
    public void onContentInsetChanged(Rect inset) {
        super.onContentInsetChanged(inset);
        int bottomPadding = inset.bottom;
        if (isNeedAdaptImageStyle() && OobeUtils.needExtraBottomInset(getActivity())) {
            bottomPadding += getResources().getDimensionPixelSize(ProvisionDimens.provision_image_style_bottom_inset);
        }
        ViewPaddingUtils.setBottomInset(mProvisionContainer, bottomPadding);
    }

    protected void setBackButtonContentDescription() {
        if (mNewBackBtn != null) {
            mNewBackBtn.setContentDescription(getString(ProvisionStrings.provision_back_description));
        }
    }

    @Override
    public void onNextAminStart() {
        onNextButtonClick();
    }

    @Override
    public void onSkipAminStart() {
        onSkipButtonClick();
    }

    /**
     * Runs the subclass hook first, then hands back navigation to the activity.
     */
    @Override
    public void onBackAnimStart() {
        onBackButtonClick();
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * In timeout mode the 5 s timer unlocks the buttons, so the end callback leaves them alone.
     */
    @Override
    public void onAminEnd() {
        if (OobeUtils.useButtonTimeout()) {
            return;
        }
        updateButtonState(true);
    }

    /**
     * Locks the buttons when the helper connects while an animation is still running.
     */
    @Override
    public void onAminServiceConnected() {
        if (OobeUtils.useButtonTimeout()) {
            return;
        }
        if (!isAnimEnded()) {
            updateButtonState(false);
        }
    }

    /**
     * Assumes the container's layout params are MarginLayoutParams and sets left and right margins
     * to the same value.
     */
    private void setHorizontalMargin(int margin) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mProvisionContainer.getLayoutParams();
        params.leftMargin = params.rightMargin = margin;
        mProvisionContainer.setLayoutParams(params);
    }

    /**
     * Centres a fixed-width container on fold devices. For example, with a 1800 px wide window and
     * a 1200 px maximum width, each margin is (1800 - 1200) / 2 = 300 px; a narrower window gives
     * negative margins.
     */
    protected void adaptFoldContainerMargin(DisplayMetrics metrics, float density) {
        if (mProvisionContainer == null) {
            return;
        }
        if (!OobeUtils.isFoldDevice()) {
            return;
        }

        int maxWidth = getResources().getDimensionPixelSize(ProvisionDimens.provision_container_width_fold);
        int marginHorizontal = (metrics.widthPixels - maxWidth) / 2;
        setHorizontalMargin(marginHorizontal);
        Log.i(TAG, "adaptContainerMargin windowWidth: "
                + (metrics.widthPixels / density)
                + " marginHorizontal: " + (marginHorizontal / density));
        // The image-style layout drops the container's padding so the image can use the full
        // width.
        if (isImageStyleLayout()) {
            mProvisionContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Called from onExtraPaddingChanged; on tablets without the image-style layout, the extra
     * padding value becomes the container's horizontal margin, and the inner padding depends on
     * orientation.
     */
    protected void adaptPadContainerExtraPadding(int marginHorizontal) {
        if (mProvisionContainer == null) {
            return;
        }
        if (!Build.IS_TABLET || isNeedAdaptImageStyle()) {
            return;
        }

        int padding;
        if (OobeUtils.isLandscape(getActivity())) {
            padding = getResources().getDimensionPixelSize(ProvisionDimens.provision_container_padding_pad_land);
        } else {
            padding = getResources().getDimensionPixelSize(ProvisionDimens.provision_container_padding_pad);
        }
        mProvisionContainer.setPadding(padding,
                mProvisionContainer.getPaddingTop(), padding,
                mProvisionContainer.getPaddingBottom());
        setHorizontalMargin(marginHorizontal);
        Log.d(TAG, "adaptContainerMargin: " + marginHorizontal);
    }

    /**
     * On tablets with the image-style layout, the container width is 60% of the screen width. For
     * example, with a 2000 px screen and window, maxWidth is 1200 and each margin is (2000 - 1200)
     * / 2 = 400 px.
     */
    protected void adaptPadImageStyleLayout(DisplayMetrics metrics) {
        if (mProvisionContainer == null) {
            return;
        }
        if (isNeedAdaptImageStyle()) {
            mProvisionContainer.setPadding(0, 0, 0, 0);
            double imageRatio = 0.6;
            int maxWidth = (int) (ScreenUtils.getScreenWidth(getActivity()) * imageRatio);
            int marginHorizontal = (metrics.widthPixels - maxWidth) / 2;
            setHorizontalMargin(marginHorizontal);
        }
    }

    protected void setDefaultPadding() {
        if (mProvisionContainer == null) {
            return;
        }
        if (!isNeedDefaultPadding()) {
            mProvisionContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The button's parent must be a LinearLayout. The padding is added to the existing bottom
     * padding, so each call grows it again.
     */
    protected void setExtraPaddingBottom(final Button extraPaddingButton) {
        if (extraPaddingButton == null) {
            return;
        }
        LinearLayout buttonLyt = (LinearLayout) extraPaddingButton.getParent();
        int paddingBottom = getResources()
                .getDimensionPixelSize(ProvisionDimens.provision_button_padding_bottom);
        if (Build.IS_TABLET) {
            paddingBottom = OobeUtils.isLandscape(extraPaddingButton.getContext())
                    ? getResources()
                    .getDimensionPixelSize(ProvisionDimens.provision_button_padding_bottom_pad_land)
                    : getResources()
                            .getDimensionPixelSize(ProvisionDimens.provision_button_padding_bottom_pad);
        }
        buttonLyt.setPadding(buttonLyt.getPaddingLeft(),
                buttonLyt.getPaddingTop(),
                buttonLyt.getPaddingRight(),
                buttonLyt.getPaddingBottom() + paddingBottom);
    }

    protected boolean isNeedDefaultPadding() {
        return true;
    }

    /**
     * Locks the buttons for 1 s after inflation; the posted unlock is not tied to any animation
     * state.
     */
    protected void delayEnableButton() {
        if (!needDelayButton()) {
            return;
        }
        if (needSuperButtonInitial()) {
            updateButtonState(false);
            mH.postDelayed(() -> enableButtons(), SHORT_DELAY_BUTTON_TIME);
        } else {
            updateBackButtonState(false);
            mH.postDelayed(() -> enableBackButton(), SHORT_DELAY_BUTTON_TIME);
        }
    }

    private void addWindowFocusListener() {
        if (mConfirmButton == null) {
            return;
        }
        mConfirmButton.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    private boolean isImmersionEnabled() {
        return ImmersionUtils.isImmersionSupported(getActivity());
    }

    private void enableButtons() {
        updateButtonState(true);
    }

    private void enableBackButton() {
        updateBackButtonState(true);
    }

    /**
     * Subclasses can override this to change the labels or buttons; onInflateView reads the
     * primary and secondary buttons from the result.
     */
    protected GroupButtonsConfig getConfig() {
        return GroupButtonsConfig.createBuilder()
                .setButton(0,
                        getText(ProvisionStrings.provision_next))
                .setButton(1,
                        getText(ProvisionStrings.provision_skip), null, null, true, false)
                .build();
    }

    protected void onNextButtonClick() {
    }

    protected void onSkipButtonClick() {
    }

    protected void onBackButtonClick() {
    }

    /**
     * Only changes the flag read by mBackListener, and only when the back view was inflated; the
     * view's enabled state is untouched.
     */
    public void updateBackButtonState(boolean enabled) {
        if (mNewBackBtn != null) {
            isBackBtnEnable = enabled;
        }
    }

    /**
     * Back is gated by the flag, while the end view and the two group buttons are enabled or
     * disabled as views.
     */
    protected void updateButtonState(boolean enabled) {
        if (mNewBackBtn != null) {
            isBackBtnEnable = enabled;
        }
        if (mActionBarEndView != null) {
            mActionBarEndView.setEnabled(enabled);
        }
        if (mConfirmButton != null) {
            mConfirmButton.setEnabled(enabled);
        }
        if (mSkipButton != null) {
            mSkipButton.setEnabled(enabled);
        }
    }

    public void setNextBtnCustomized(boolean nextBtnCustomized) {
        this.mNextBtnCustomized = nextBtnCustomized;
    }

    public void nextBtnCustomLogic() {
    }

    protected boolean immersionEnable() {
        return true;
    }

    // Hook for subclasses, called after immersion is applied in onCreate.
    protected void immersionExtend() {
    }

    protected boolean isShowNavigation() {
        return false;
    }

    public boolean hasNavigationButton() {
        return true;
    }

    /**
     * Returns 0 when the Lottie view is absent or not yet laid out.
     */
    protected int getTitleLayoutHeight() {
        if (mLottieAnimationView == null) {
            return 0;
        }
        return mLottieAnimationView.getHeight();
    }

    /**
     * Re-hides the gesture line each time the window regains focus, because focus changes can
     * bring it back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (immersionEnable() && hasFocus && isImmersionEnabled()) {
            boolean isNeedHideLine = ImmersionUtils.needHideGestureLine(
                    getActivity());
            Log.i(TAG, "Fragment Hide gesture line: " + isNeedHideLine);
            if (isNeedHideLine) {
                ImmersionUtils.hideGestureLine(getActivity(), true);
            }
        }
    }

    public Button getNextButton() {
        return mConfirmButton;
    }

    public Button getSkipButton() {
        return mSkipButton;
    }

    public View getBackButton() {
        return mNewBackBtn;
    }

    public boolean needLongClickEvent() {
        return false;
    }

    public boolean superButtonClickListener() {
        return true;
    }

    /**
     * Immersion is applied before any view exists. mHasPreview is computed here so it is ready for
     * onInflateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (immersionEnable() && isImmersionEnabled()
                && getActivity() != null) {
            Log.i(TAG, "ProvisionBaseFragment onCreate immersionEnable: "
                    + isShowNavigation());
            ImmersionUtils.applyImmersion(getActivity(), isShowNavigation());
            immersionExtend();
        }
        mHasPreview = hasPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersion is applied again on each resume, with the same conditions as in onCreate.
        if (immersionEnable() && isImmersionEnabled()
                && getActivity() != null) {
            Log.i(TAG, "ProvisionBaseFragment onResume immersionEnable: "
                    + isShowNavigation());
            ImmersionUtils.applyImmersion(getActivity(), isShowNavigation());
        }
    }

    /**
     * Lite mode never has a preview; otherwise a preview is used when animation is supported.
     */
    public boolean hasPreview() {
        if (OobeUtils.isLiteMode(getActivity())) {
            return false;
        } else {
            return OobeUtils.isAnimSupported();
        }
    }

    public boolean hasSubTitle() {
        return !OobeUtils.isLiteMode(getActivity());
    }

    public boolean hasTitle() {
        return true;
    }

    public boolean isImageStyleLayout() {
        return false;
    }

    public boolean isNeedAdaptImageStyle() {
        return isImageStyleLayout() && Build.IS_TABLET;
    }

    /**
     * Must be called before the texture's surface becomes available, because prepareVideo reads
     * mResourceId at that moment.
     */
    public void setNewPageAnim(int resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public void onDestroy() {
        // Removed from the window's observer, which the button's observer from
        // addWindowFocusListener merged into when attached.
        if (mConfirmButton != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnWindowFocusChangeListener(this);
        }
        // Releases the player created in onInflateView when the fragment is destroyed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The new extra padding is passed on as the container's horizontal margin for the tablet
     * layout.
     */
    @Override
    public void onExtraPaddingChanged(int extraPadding) {
        super.onExtraPaddingChanged(extraPadding);
        adaptPadContainerExtraPadding(extraPadding);
    }
}
