/*
 * Holds style resource ids as static int fields: literal values first, then values copied from the
 * app's generated R.style when the class loads. The fields are public and not final, so callers
 * read whatever value a field holds at the time, and the R-based ones match R only because they
 * are assigned from it.
 */
package com.xiaomi.account;

public abstract class StyleIds {
   public static int id7f110290 = 2131821200;
   public static int id7f110291 = 2131821201;
   public static int id7f110265 = 2131821157;
   public static int id7f110267 = 2131821159;
   public static int id7f11027b = 2131821179;
   /**
    * Read by DisplayContainerUtils.applyDisplayTheme, which sets it as the activity theme when the
    * intent names the settings_av container.
    */
   public static int settingsAvDisplayTheme = 2131821180;
   public static int id7f11027d = 2131821181;
   public static int id7f110417 = 2131821591;
   public static int id7f11041c = 2131821596;
   public static int id7f110421 = 2131821601;
   public static int id7f110425 = 2131821605;

   // Named ids, from the app's R.
   public static int INVITE_MEMBER_THEME = R.style.INVITE_MEMBER_THEME;
   public static int PHONE_THEME = R.style.PHONE_THEME;
   public static int TABLET_THEME = R.style.TABLET_THEME;
   public static int THEME_QUICK_LOGIN = R.style.THEME_QUICK_LOGIN;
   public static int activityTheme = R.style.activityTheme;
   public static int default_theme = R.style.default_theme;
   public static int loading_text_appearance = R.style.loading_text_appearance;
   public static int setup_guide_theme = R.style.setup_guide_theme;
   public static int split_theme = R.style.split_theme;
   public static int themeDefault = R.style.themeDefault;
   public static int themePhone = R.style.themePhone;
}
