/*
 * Declares public string constants that serve as page tags, each value being the lower-case,
 * underscore-joined form of its constant's name, such as "service_state" for SERVICE_STATE.
 */
package miuix.provision;

/**
 * The class has no methods or state, and each constant is a compile-time String, so code that uses
 * one gets the literal inlined when it is compiled.
 */
public class ProvisionPageTags {
    public static final String STARTUP = "startup";
    public static final String LANGUAGE = "language";
    public static final String PRIVACY = "privacy";
    public static final String TERMS = "terms";
    public static final String VOICE_ASSIST = "voice_assist";
    public static final String SIM_CARD = "sim_card";
    public static final String DOUBLE_SIM_CARD = "double_sim_card";
    public static final String WIFI = "wifi";
    public static final String FIND_DEVICE = "find_device";
    public static final String XIAOMI_ACCOUNT = "xiaomi_account";
    public static final String PASSWORD = "password";
    public static final String PREVLIGE_DISPLAY = "prevlige_display";
    public static final String PREVLIGE_RECEIVE = "prevlige_receive";
    public static final String DATA_RECOVERY = "data_recovery";
    public static final String XIAOMI_CLOUD = "xiaomi_cloud";
    public static final String SERVICE_STATE= "service_state";

}
