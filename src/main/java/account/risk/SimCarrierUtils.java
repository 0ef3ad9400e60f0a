/*
 * Turns a SIM's mccmnc into a display name for its carrier. The static map, filled when the class
 * loads, links known mccmnc keys to carrier string resources. Each lookup by subscription id goes
 * through PhoneInfo's SIM for that id. A missing SIM or an unlisted code gets the carrierDefault
 * string.
 */
package account.risk;

import android.content.Context;

import com.xiaomi.account.StringIds;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.phone.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class SimCarrierUtils {
    private static final Map carrierNames = new HashMap();

    /**
     * A subscription with no SIM passes null on to getCarrierNameForMccmnc, which then returns the
     * default name.
     */
    public static String getCarrierNameForSub(Context context, int subId) {
        Sim simForSubId = PhoneInfo.get(context).getSimForSubId(subId);
        return getCarrierNameForMccmnc(context, simForSubId == null ? null : simForSubId.mccmnc);
    }

    /**
     * True only if the SIM's mccmnc is a key in the map. A missing SIM looks up a null key, which
     * HashMap answers with null, so the result is false.
     */
    public static boolean hasKnownCarrier(Context context, int subId) {
        Sim simForSubId = PhoneInfo.get(context).getSimForSubId(subId);
        return ((Integer) carrierNames.get(simForSubId == null ? null : simForSubId.mccmnc)) != null;
    }

    /**
     * A subscription whose SIM can't be read (no SIM behind it) doesn't count as an active SIM.
     */
    public static boolean isExcludedSubId(Context context, int subId) {
        return PhoneInfo.get(context).getSimForSubId(subId) == null;
    }

    /**
     * Returns carrierDefault for null or unlisted codes, so the result is never null.
     */
    public static String getCarrierNameForMccmnc(Context context, String mccmnc) {
        Integer num = (Integer) carrierNames.get(mccmnc);
        if (num == null) {
            return context.getString(StringIds.carrierDefault);
        }
        return context.getString(num.intValue());
    }

    static {
        // Several codes share one name; for example, 46000, 46002 and 46004 all map to
        // carrierMobile.
        carrierNames.put("46000", Integer.valueOf(StringIds.carrierMobile));
        carrierNames.put("46001", Integer.valueOf(StringIds.carrierUnicom));
        carrierNames.put("46002", Integer.valueOf(StringIds.carrierMobile));
        carrierNames.put("46003", Integer.valueOf(StringIds.carrierTelecom));
        carrierNames.put("46004", Integer.valueOf(StringIds.carrierMobile));
        carrierNames.put("46005", Integer.valueOf(StringIds.carrierTelecom));
        carrierNames.put("46006", Integer.valueOf(StringIds.carrierUnicom));
        carrierNames.put("46007", Integer.valueOf(StringIds.carrierMobile));
        carrierNames.put("46008", Integer.valueOf(StringIds.carrierMobile));
        carrierNames.put("46009", Integer.valueOf(StringIds.carrierUnicom));
        carrierNames.put("46011", Integer.valueOf(StringIds.carrierTelecom));
        carrierNames.put("46013", Integer.valueOf(StringIds.carrierBroadnet));
        carrierNames.put("46015", Integer.valueOf(StringIds.carrierBroadnet));
    }
}
