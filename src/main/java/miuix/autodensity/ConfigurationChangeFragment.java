/*
 * On each configuration change, recomputes the activity's custom density and recreates the
 * activity when the current density config differs from the last recorded one, unless the activity
 * or its application intercepts the change.
 */
package miuix.autodensity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.util.Log;

public class ConfigurationChangeFragment extends Fragment {
    private static final String TAG = "ConfigChange";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DensityUtil.updateCustomDensity(getActivity());
        DensityConfig lastConfig = DensityConfigManager.getInstance().getLastConfig();
        DensityConfig curConfig = DensityConfigManager.getInstance().getCurrentConfig();

        boolean interceptInApplication = getActivity().getApplication() instanceof IDensityChange &&
                ((IDensityChange) getActivity().getApplication()).onInterceptConfigurationChange();
        // An activity implementing IDensityChange decides on its own; the application's answer
        // applies only when the activity does not implement it.
        boolean intercept = getActivity() instanceof IDensityChange ?
                ((IDensityChange) getActivity()).onInterceptConfigurationChange() : interceptInApplication;

        if (!intercept && !curConfig.equals(lastConfig)) {
            Log.d(TAG, "recreate activity " + getActivity() + " with " + curConfig);
            // Recording the config before recreating makes a later change with an equal config
            // fall through to default handling.
            DensityConfigManager.getInstance().setLastConfig(curConfig);
            getActivity().recreate();
        } else {
            Log.d(TAG, "call onConfigurationChanged " + getActivity());
            super.onConfigurationChanged(newConfig);
        }
    }
}
