/*
 * Applies system bar and display cutout insets to views on API 35 and above, where the helpers
 * also add the translucent navigation flag to the activity window. A WindowInsetsListener is set
 * on a host view, either the activity's content view or a view given by a fragment, and forwards
 * the root window insets to a target view through an InsetsCallback. The InsetsStrategies
 * callbacks turn those insets into padding or margins. Registrations are remembered per host view
 * in a weak map so the same host, target and callback are not registered twice, and
 * clearViewInsets removes both the listener and the map entry. Below API 35 the apply and
 * lifecycle entry points do nothing.
 */
package account.cloud;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class EdgeToEdgeHelper {
    // Insets listener registered per host view
    private static final Map insetsListeners = new WeakHashMap();

    /**
     * Receives the view to adjust and the combined system bar and cutout insets.
     */
    public interface InsetsCallback {
        public void onInsetsApplied(View view, Insets insets);
    }

    /**
     * The target is held weakly, so the listener, which stays attached to the host view, does not
     * keep a removed target alive.
     */
    public static class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
        private final InsetsCallback callback;
        private final WeakReference viewRef;

        public WindowInsetsListener(View view, InsetsCallback insetsCallback) {
            this.viewRef = new WeakReference(view);
            this.callback = insetsCallback;
        }

        public boolean matchesTarget(View view, InsetsCallback insetsCallback) {
            // Compares by identity, so it matches only the same view instance and the same
            // callback instance.
            return this.viewRef.get() == view && this.callback == insetsCallback;
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            View targetView = (View) this.viewRef.get();
            // Once the target has been collected, the insets pass through untouched.
            if (targetView == null) {
                return windowInsets;
            }
            // Root insets are read from the host view instead of the windowInsets argument, so the
            // target gets the whole window's insets rather than what reached the host view.
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
            if (rootInsets == null) {
                return windowInsets;
            }
            // OR-ing the two types gives each side the larger of the two insets; for example, a
            // 24px status bar under an 80px cutout gives a top of 80.
            this.callback.onInsetsApplied(targetView, rootInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()));
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        }
    }

    /**
     * Ready-made callbacks. Each writes inset values into padding or margins, replacing the
     * previous value rather than adding to it, so repeated dispatches do not accumulate.
     */
    public abstract static class InsetsStrategies {
        public static final InsetsCallback bottomPaddingMode = (view, insets) -> applyBottomPadding(view, insets);
        public static final InsetsCallback recyclerPaddingMode = (view, insets) -> applyRecyclerBottomPadding(view, insets);
        public static final InsetsCallback allPaddingMode = (view, insets) -> applyAllPadding(view, insets);
        public static final InsetsCallback topPaddingMode = (view, insets) -> applyTopPadding(view, insets);
        public static final InsetsCallback relativeMarginMode = (view, insets) -> applyRelativeBottomMargin(view, insets);

        private static void applyAllPadding(View view, Insets insets) {
            // All four padding sides are overwritten, which discards any padding set in the
            // layout.
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }

        private static void applyBottomMargin(View view, Insets insets) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Views whose layout params carry no margins are left unchanged.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.bottomMargin = insets.bottom;
                view.setLayoutParams(marginLayoutParams);
            }
        }

        private static void applyBottomPadding(View view, Insets insets) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
        }

        private static void applyRecyclerBottomPadding(View view, Insets insets) {
            // Turning off clip-to-padding lets list items scroll under the bottom padding instead
            // of being cut off above it.
            if (view instanceof RecyclerView) {
                ((RecyclerView) view).setClipToPadding(false);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), insets.bottom);
        }

        private static void applyRelativeBottomMargin(View view, Insets insets) {
            // Only views laid out in a RelativeLayout are adjusted; all others are left as they
            // are.
            if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = insets.bottom;
            view.setLayoutParams(layoutParams);
        }

        private static void applyTopPadding(View view, Insets insets) {
            view.setPadding(view.getPaddingLeft(), insets.top, view.getPaddingRight(), view.getPaddingBottom());
        }

        public static final InsetsCallback marginMode = (view, insets) -> applyBottomMargin(view, insets);
        public static final InsetsCallback parentPaddingMode = new InsetsCallback() {
            @Override
            public void onInsetsApplied(View view, Insets insets) {
                View parent = (ViewGroup) view.getParent();
                if (parent == null || view.getContext() == null) {
                    return;
                }
                // Keep 12dp of the bottom inset as spacing
                int offsetPx = (int) (view.getContext().getResources().getDisplayMetrics().density * 12.0f);
                int bottomOffset = insets.bottom - offsetPx;
                // A RelativeLayout parent gets bottom padding, a LinearLayout parent gets a bottom
                // margin in its own parent, and any other parent is left alone.
                if (parent instanceof RelativeLayout) {
                    parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingRight(), bottomOffset);
                    return;
                }
                if (parent instanceof LinearLayout) {
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.bottomMargin = bottomOffset;
                        parent.setLayoutParams(marginLayoutParams);
                    }
                }
            }
        };
    }

    public static void addTranslucentNavigationFlag(Activity activity) {
        Window window = activity.getWindow();
        // The check stops the window attributes from being rewritten on every lifecycle call once
        // the flag is present.
        if (window == null || hasTranslucentNavigationFlag(activity)) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    private static void applyInsetsToContent(Activity activity, View view, InsetsCallback insetsCallback) {
        // The content view hosts the listener, so insets are read for the whole content area while
        // only the given view is adjusted.
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            registerInsetsListener(contentView, view, insetsCallback);
        }
    }

    public static void clearActivityInsets(Activity activity) {
        clearViewInsets(activity.findViewById(android.R.id.content));
    }

    public static void clearViewInsets(View view) {
        if (view != null) {
            // Removing both the listener and the map entry makes the next registration for this
            // view start fresh.
            view.setOnApplyWindowInsetsListener(null);
            insetsListeners.remove(view);
        }
    }

    public static boolean hasTranslucentNavigationFlag(Activity activity) {
        Window window = activity.getWindow();
        // True only when a window exists and its flags contain FLAG_TRANSLUCENT_NAVIGATION.
        return (window == null || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) ? false : true;
    }

    public static boolean isEdgeToEdgeSupported() {
        return Build.VERSION.SDK_INT >= 35;
    }

    /**
     * The created, resumed and configuration hooks all re-add the flag on API 35 and above,
     * because the window may have lost or not yet had it.
     */
    public static void onActivityCreatedInsets(Activity activity) {
        if (isEdgeToEdgeSupported()) {
            addTranslucentNavigationFlag(activity);
        }
    }

    public static void onActivityResumedInsets(Activity activity) {
        if (isEdgeToEdgeSupported()) {
            addTranslucentNavigationFlag(activity);
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (isEdgeToEdgeSupported()) {
            addTranslucentNavigationFlag(activity);
        }
    }

    // Reuses the existing listener when it already targets the same view and callback
    private static void registerInsetsListener(View hostView, View targetView, InsetsCallback insetsCallback) {
        Map map = insetsListeners;
        // A host already carrying a listener for a different target or callback has it replaced,
        // since a view holds only one OnApplyWindowInsetsListener.
        WindowInsetsListener windowInsetsListener = (WindowInsetsListener) map.get(hostView);
        if (windowInsetsListener == null || !windowInsetsListener.matchesTarget(targetView, insetsCallback)) {
            WindowInsetsListener newListener = new WindowInsetsListener(targetView, insetsCallback);
            hostView.setOnApplyWindowInsetsListener(newListener);
            map.put(hostView, newListener);
        }
    }

    public static void resetActivityInsets(Activity activity) {
        clearActivityInsets(activity);
    }

    public static void applyFragmentInsetsListener(Fragment fragment, View hostView, View targetView, InsetsCallback insetsCallback) {
        if (isEdgeToEdgeSupported()) {
            FragmentActivity activity = fragment.getActivity();
            // A detached fragment has no activity; then only the flag step is skipped, and the
            // listener is still registered.
            if (activity != null) {
                addTranslucentNavigationFlag(activity);
            }
            registerInsetsListener(hostView, targetView, insetsCallback);
        }
    }

    public static void applyInsetsListener(Activity activity, View view, InsetsCallback insetsCallback) {
        if (isEdgeToEdgeSupported()) {
            addTranslucentNavigationFlag(activity);
            // A null view skips registration, but the window flag has already been added.
            if (view != null) {
                applyInsetsToContent(activity, view, insetsCallback);
            }
        }
    }
}
