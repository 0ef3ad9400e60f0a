package loginconfig;

import android.text.TextUtils;

import com.xiaomi.account.utils.MiuiBuild;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's login and register flow config ("register"): which pages a sign-in offers
 * ("methodsType"; 6 signs in on the web page) and the service id of that web page ("sid").
 * Without a stored config the flow is the build's default: 0 on international builds, 2 otherwise.
 */
public class LoginRegisterConfig {
    private static final String DEFAULT_SERVICE_ID = "passportapi";

    private final int loginRegisterType;
    private final String serviceId;

    LoginRegisterConfig(int loginRegisterType, String serviceId) {
        this.loginRegisterType = loginRegisterType;
        this.serviceId = serviceId;
    }

    /**
     * An empty or unparsable config gives the defaults; a config without a key keeps that key's default.
     */
    static LoginRegisterConfig parse(String jsonStr) {
        int type = MiuiBuild.IS_INTERNATIONAL_BUILD ? 0 : 2;
        String sid = DEFAULT_SERVICE_ID;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                type = json.optInt("methodsType", type);
                sid = json.optString("sid", sid);
            } catch (JSONException e) {
                // a broken config counts as none
            }
        }
        return new LoginRegisterConfig(type, sid);
    }

    public int getLoginRegisterType() {
        return loginRegisterType;
    }

    public String getServiceId() {
        return serviceId;
    }
}
