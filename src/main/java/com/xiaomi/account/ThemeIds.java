/*
 * Holds resource ids of mixed kinds as static int fields, despite the class name: literal values,
 * one view id taken from R.id and several XML resource ids taken from R.xml, all set when the
 * class loads.
 */
package com.xiaomi.account;

public abstract class ThemeIds {
   public static int id7f130000 = 2131951616;
   public static int id7f130001 = 2131951617;
   public static int id7f130002 = 2131951618;
   public static int id7f130003 = 2131951619;
   public static int id7f130005 = 2131951621;
   public static int id7f130008 = 2131951624;
   public static int id7f130011 = 2131951633;
   public static int id7f130012 = 2131951634;
   public static int id7f130013 = 2131951635;

   // Named ids, from the app's R.
   public static int ACCOUNT_HOME = R.id.ACCOUNT_HOME;
   /**
    * Field names here do not always match the resource names: accountSecurityPreferences holds
    * R.xml.account_security_preferences.
    */
   public static int accountSecurityPreferences = R.xml.account_security_preferences;
   public static int agreement_and_privacy_preferences = R.xml.agreement_and_privacy_preferences;
   public static int device_detail_preferences = R.xml.device_detail_preferences;
   public static int g = R.xml.g;
   public static int settings_preferences = R.xml.settings_preferences;
   public static int system_ad_preferences = R.xml.system_ad_preferences;
   public static int user_detail_info = R.xml.user_detail_info;
}
