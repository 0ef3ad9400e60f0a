/*
 * Forces a display scale and PPI from two secure settings while the device is still unprovisioned.
 * syncAutoDensityScale reads both settings once and applies them through applyAutoDensity. It then
 * registers one AutoDensityObserver on both setting URIs, so later changes are reapplied the same
 * way. applyAutoDensity clears the forced values when the scale is empty, applies the parsed
 * values otherwise, and falls back to values from f_2.f() when parsing fails.
 */
package account.cloud;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.f_2;

import common.Logger;

public abstract class AutoDensitySync {
    /**
     * A missing device_provisioned setting reads as 0, so a device that never wrote it counts as
     * unprovisioned.
     */
    public static boolean isDeviceProvisioned(Context context) {
        ContentResolver resolver = context.getContentResolver();
        int isDeviceProvisioned = Settings.Secure.getInt(resolver, "device_provisioned", 0);
        return isDeviceProvisioned != 0;
    }

    private static void applyAutoDensity(String vScale, String vPpi) {
        // An empty or null scale resets both forced values to 0, whatever the PPI string holds.
        if (TextUtils.isEmpty(vScale)) {
            AutoDensityConfig.setForceDeviceScale(0f);
            AutoDensityConfig.setForcePPI(0);
            Logger.info(TAG, "setAutoDensityScaleAndPpi Empty");
            return;
        }
        // Both values are parsed before either setter runs; e.g. vScale "2.75" with a null or
        // non-numeric vPpi throws on the PPI and goes to the fallback.
        try {
            float scale = Float.parseFloat(vScale);
            int ppi = Integer.parseInt(vPpi);
            AutoDensityConfig.setForceDeviceScale(scale);
            AutoDensityConfig.setForcePPI(ppi);
            Logger.info(TAG, "setAutoDensityScaleAndPpi Success vScale:" + scale + " vPpi:" + ppi);
        } catch (Exception e) {
            // The fallback values from f_2.f() are cast to float and int before being forced.
            AutoDensityConfig.setForceDeviceScale((float) f_2.f().a());
            AutoDensityConfig.setForcePPI((int) f_2.f().b());
            Logger.info(TAG, "setAutoDensityScaleAndPpi Exception");
        }
    }

    public static void syncAutoDensityScale(Context context) {
        // Provisioned devices skip both the initial apply and the observer registration.
        if (isDeviceProvisioned(context)) {
            return;
        }
        Logger.info(TAG, "syncAutoDensityScale");
        String vScale = Settings.Secure.getString(context.getContentResolver(), "provision_auto_density_scale");
        String vPpi = Settings.Secure.getString(context.getContentResolver(), "provision_auto_density_ppi");
        applyAutoDensity(vScale, vPpi);
        ContentResolver contentR = context.getContentResolver();
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, and onChange callbacks are delivered there.
        AutoDensityObserver autoDensityObserver = new AutoDensityObserver(new Handler(), context);
        // One observer instance serves both URIs, so a change to either setting re-reads and
        // reapplies both values together.
        contentR.registerContentObserver(Settings.Secure.getUriFor("provision_auto_density_scale"), true,
                autoDensityObserver);
        contentR.registerContentObserver(Settings.Secure.getUriFor("provision_auto_density_ppi"), true, autoDensityObserver);
    }

    public static class AutoDensityObserver extends ContentObserver {

        public AutoDensityObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        /**
         * Ignores which URI changed and re-reads both settings, so scale and PPI are always
         * applied as a pair.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info(TAG, "syncAutoDensityScale onChange");
            String vScale = Settings.Secure.getString(context.getContentResolver(), "provision_auto_density_scale");
            String vPpi = Settings.Secure.getString(context.getContentResolver(), "provision_auto_density_ppi");
            applyAutoDensity(vScale, vPpi);
        }

        private Context context;
    }

    private static final String TAG = "ProvisionAutoDensity";

}
