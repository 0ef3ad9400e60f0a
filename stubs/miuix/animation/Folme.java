/*
 * Stand-in for the maker's animation library entry miuix.animation.Folme (not served). Only the
 * touch style the code uses: a view pressed with handleTouchOf shrinks slightly and dims, and
 * springs back on release, with the platform's ViewPropertyAnimator.
 */
package miuix.animation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class Folme {
    public static IFolme useAt(View... views) {
        return new IFolme(views);
    }

    public static class IFolme {
        private final View[] mViews;

        IFolme(View[] views) {
            mViews = views;
        }

        public ITouchStyle touch() {
            return new ITouchStyle(mViews);
        }
    }

    public static class ITouchStyle {
        private static final float PRESSED_SCALE = 0.95f;
        private static final float PRESSED_ALPHA = 0.8f;
        private static final long DURATION = 150;
        private final View[] mViews;
        private int mTintMode;

        ITouchStyle(View[] views) {
            mViews = views;
        }

        /** -1 turns the press tint off (only the scale shows), other values dim the view. */
        public ITouchStyle setTintMode(int mode) {
            mTintMode = mode;
            return this;
        }

        @SuppressLint("ClickableViewAccessibility")
        public void handleTouchOf(View view) {
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        animate(PRESSED_SCALE, mTintMode == -1 ? 1f : PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animate(1f, 1f);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }

        private void animate(float scale, float alpha) {
            for (View target : mViews) {
                target.animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(DURATION).start();
            }
        }
    }
}
