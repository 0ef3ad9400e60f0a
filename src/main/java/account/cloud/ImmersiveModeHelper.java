/*
 * Keeps an activity's system bars hidden by applying a fixed visibility mask to the window's decor
 * view. A listener reapplies the mask each time the system changes that visibility. A null
 * activity or a missing window makes every step a no-op.
 */
package account.cloud;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ImmersiveModeHelper {
   private final Activity activity;

   private View getDecorView() {
      if (this.activity != null) {
         Window window = this.activity.getWindow();
         return window != null ? window.getDecorView() : null;
      } else {
         return null;
      }
   }

   private void hideSystemUi() {
      View decorView = this.getDecorView();
      if (decorView != null) {
         decorView.setSystemUiVisibility(14082);
      }

   }

   public ImmersiveModeHelper(Activity activity) {
      this.activity = activity;
   }

   public void enterImmersiveMode() {
      this.hideSystemUi();
      View decorView = this.getDecorView();
      if (decorView != null) {
         decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int v) {
               View decorView = ImmersiveModeHelper.this.getDecorView();
               if (decorView != null) {
                  // Posting runs the re-hide on a later pass of the view's message queue instead
                  // of inside the visibility callback.
                  decorView.post(hideUiRunnable);
               }

            }
         });
      }

   }

   private Runnable hideUiRunnable = new Runnable() {
      @Override
      public void run() {
           hideSystemUi();
      }
   };
}
