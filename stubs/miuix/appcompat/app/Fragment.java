/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.Fragment (not served).
 * A real AndroidX Fragment whose view comes from onInflateView; group buttons added with
 * addGroupButtons sit in a bar under that view, and window insets reach onContentInsetChanged.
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
    private GroupButtonsConfig mGroupButtons;
    private boolean mExtraHorizontalPadding;
    private boolean mExtraPaddingApplyToContent = true;
    private int mThemeRes;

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
        if (content == null || mGroupButtons == null || mGroupButtons.getButtons().isEmpty()) {
            return content;
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        for (Button button : mGroupButtons.getButtons()) {
            if (button.getParent() instanceof ViewGroup) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
            bar.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(bar, new LinearLayout.LayoutParams(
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

    /** Makes the config's buttons for this fragment; they show in a bar under the content view. */
    public void addGroupButtons(GroupButtonsConfig config) {
        mGroupButtons = config;
        config.createButtons(requireContext());
    }
}
