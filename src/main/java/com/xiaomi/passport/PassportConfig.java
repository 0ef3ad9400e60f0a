package com.xiaomi.passport;

/**
 * Settings of the passport layer that the application hands in at start.
 */
public class PassportConfig {

    /**
     * The environment that tells the passport layer about this device and its SIMs.
     */
    public static class EnvironmentHolder {
        private static volatile UserEnvironment sEnvironment;

        public static void setEnvironment(UserEnvironment environment) {
            sEnvironment = environment;
        }

        public static UserEnvironment getEnvironment() {
            return sEnvironment;
        }
    }
}
