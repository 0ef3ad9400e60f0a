/*
 * Adapts the passport event-stat callback interface to MiSight reporting: each recorded event
 * becomes a ParamBuilder carrying a SubCode param, which is handed to MiSight.a.
 */
package account.cloud;

import com.miui.misight.mievent.MiSight;
import com.xiaomi.passport.utils.EventStatHelper;

import common.Logger;
import bellavex.ParamBuilder;

public class BellaVexEventReporter implements EventStatHelper.EventStatInterface {
    public static ParamBuilder createEvent(int eventId) {
        return new ParamBuilder(eventId);
    }

    public static void sendEvent(ParamBuilder builder) {
        // Any exception from sending is logged and swallowed, so reporting never fails the caller.
        try {
            MiSight.a(builder);
        } catch (Exception e) {
            Logger.warn("MiEventStatInterfaceImpl", "sendEvent fail>>>", e);
        }
    }

    @Override
    public void recordEvent(int eventId) {
        // Events recorded without a sub-code are sent with SubCode "000".
        recordEventWithParam(eventId, "000");
    }

    @Override
    public void recordEventWithParam(int eventId, String subCode) {
        ParamBuilder eventBuilder = BellaVexEventReporter.createEvent(eventId);
        eventBuilder.addParam("SubCode", subCode);
        sendEvent(eventBuilder);
    }
}
