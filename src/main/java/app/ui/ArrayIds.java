/*
 * Holds int values in mutable public static fields: the numbered ones are literals, and the named
 * ones are copied from R.style when the class initializes.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class ArrayIds {
	/**
	 * Values rise strictly from array0 to array11, so the twelve numbered fields are all distinct.
	 */
	public static int array0 = 2131820553;
	public static int array1 = 2131820554;
	public static int array2 = 2131820566;
	public static int array3 = 2131820567;
	public static int array4 = 2131820568;
	public static int array5 = 2131820753;
	public static int array6 = 2131820754;
	public static int array7 = 2131820844;
	public static int array8 = 2131820848;
	public static int array9 = 2131821152;
	public static int array10 = 2131821357;
	public static int array11 = 2131821358;

	// Named ids, from the app's R.
	public static int alertDialogTheme = R.style.alertDialogTheme;
	public static int alert_dialog_theme = R.style.alert_dialog_theme;
	public static int dialog_theme = R.style.dialog_theme;
	public static int sns_login_theme = R.style.sns_login_theme;
}
