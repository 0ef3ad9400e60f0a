/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.Fragment (not served).
 * A real AndroidX Fragment whose view comes from onInflateView; group buttons added with
 * addGroupButtons sit in a bar (a LinearLayout) under that view, and window insets reach onContentInsetChanged.
 * With extra horizontal padding on, a screen wider than 640dp gets side padding that keeps the
 * content 640dp wide: onExtraPaddingChanged reports it, and it pads the content view when
 * setExtraPaddingApplyToContentEnable is on.
 */
package miuix.appcompat.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Fragment extends androidx.fragment.app.Fragment {
    private LinearLayout mButtonBar;
    private boolean mExtraHorizontalPadding;
    private boolean mExtraPaddingApplyToContent = true;
    private int mThemeRes;
    private int mExtraPadding = -1;
    private static final int MAX_CONTENT_WIDTH_DP = 640;

    /** Inflates this fragment's views with the given theme over the activity's. */
    public void setThemeRes(int themeRes) {
        mThemeRes = themeRes;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (mThemeRes == 0) {
            return inflater;
        }
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), mThemeRes));
    }

    /** The host activity's action bar, or null when it has none. */
    public ActionBar getActionBar() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getAppCompatActionBar() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = onInflateView(inflater, container, savedInstanceState);
        if (content == null || mButtonBar == null || mButtonBar.getChildCount() == 0) {
            return content;
        }
        if (mButtonBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) mButtonBar.getParent()).removeView(mButtonBar);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(mButtonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The fragment's content view; null means no view. */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            onContentInsetChanged(new Rect(bars.left, bars.top, bars.right, bars.bottom));
            return insets;
        });
        updateExtraPadding();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateExtraPadding();
    }

    private void updateExtraPadding() {
        View view = getView();
        if (view == null) {
            return;
        }
        int padding = 0;
        if (mExtraHorizontalPadding) {
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            int maxWidth = Math.round(MAX_CONTENT_WIDTH_DP * metrics.density);
            padding = Math.max(0, (metrics.widthPixels - maxWidth) / 2);
        }
        if (padding == mExtraPadding) {
            return;
        }
        mExtraPadding = padding;
        if (mExtraPaddingApplyToContent) {
            view.setPaddingRelative(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
        onExtraPaddingChanged(padding);
    }

    /** Called with the side padding (in pixels) each time it changes. */
    public void onExtraPaddingChanged(int extraPadding) {
    }

    /** Called with the system bars' insets around the content. */
    public void onContentInsetChanged(Rect inset) {
    }

    public void setExtraHorizontalPaddingEnable(boolean enable) {
        mExtraHorizontalPadding = enable;
    }

    public boolean isExtraHorizontalPaddingEnable() {
        return mExtraHorizontalPadding;
    }

    public void setExtraPaddingApplyToContentEnable(boolean enable) {
        mExtraPaddingApplyToContent = enable;
    }

    public boolean isExtraPaddingApplyToContentEnable() {
        return mExtraPaddingApplyToContent;
    }

    /**
     * Makes the config's buttons for this fragment in their bar, a vertical LinearLayout; the bar
     * shows under the content view.
     */
    public void addGroupButtons(GroupButtonsConfig config) {
        config.createButtons(requireContext());
        mButtonBar = new LinearLayout(requireContext());
        mButtonBar.setOrientation(LinearLayout.VERTICAL);
        for (Button button : config.getButtons()) {
            mButtonBar.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
