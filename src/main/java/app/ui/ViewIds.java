/*
 * Holds one hundred literal int values, view0 to view99, and two named values read from R.id when
 * the class initializes, all in mutable public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

/**
 * Abstract, so it has no instances of its own; the fields are static and not final, so an
 * assignment anywhere changes what every later reader sees.
 */
public abstract class ViewIds {
	/**
	 * Values rise strictly from view0 at 2131361846 to view99 at 2131362883, so no two numbered
	 * fields are equal.
	 */
	public static int view0 = 2131361846;
	public static int view1 = 2131361848;
	public static int view2 = 2131361850;
	/**
	 * view3 to view10 form the longest consecutive run, eight values from 2131361851 to
	 * 2131361858.
	 */
	public static int view3 = 2131361851;
	public static int view4 = 2131361852;
	public static int view5 = 2131361853;
	public static int view6 = 2131361854;
	public static int view7 = 2131361855;
	public static int view8 = 2131361856;
	public static int view9 = 2131361857;
	public static int view10 = 2131361858;
	/**
	 * view11 to view14 are four consecutive values, after two values are skipped following view10.
	 */
	public static int view11 = 2131361861;
	public static int view12 = 2131361862;
	public static int view13 = 2131361863;
	public static int view14 = 2131361864;
	public static int view15 = 2131361867;
	public static int view16 = 2131361868;
	public static int view17 = 2131361869;
	public static int view18 = 2131361873;
	public static int view19 = 2131361874;
	public static int view20 = 2131361875;
	public static int view21 = 2131361880;
	public static int view22 = 2131361881;
	/**
	 * view23 to view28 run through six consecutive values, 2131361883 to 2131361888.
	 */
	public static int view23 = 2131361883;
	public static int view24 = 2131361884;
	public static int view25 = 2131361885;
	public static int view26 = 2131361886;
	public static int view27 = 2131361887;
	public static int view28 = 2131361888;
	public static int view29 = 2131361907;
	public static int view30 = 2131361949;
	/**
	 * view31 sits 60 above view30, 2131361949 to 2131362009.
	 */
	public static int view31 = 2131362009;
	public static int view32 = 2131362010;
	public static int view33 = 2131362042;
	public static int view34 = 2131362063;
	public static int view35 = 2131362073;
	public static int view36 = 2131362074;
	public static int view37 = 2131362075;
	public static int view38 = 2131362077;
	public static int view39 = 2131362094;
	public static int view40 = 2131362096;
	public static int view41 = 2131362098;
	public static int view42 = 2131362099;
	public static int view43 = 2131362122;
	public static int view44 = 2131362124;
	public static int view45 = 2131362184;
	public static int view46 = 2131362239;
	public static int view47 = 2131362241;
	public static int view48 = 2131362243;
	public static int view49 = 2131362244;
	public static int view50 = 2131362262;
	/**
	 * view51 sits 112 above view50, 2131362262 to 2131362374, the widest step between neighbouring
	 * fields.
	 */
	public static int view51 = 2131362374;
	public static int view52 = 2131362384;
	public static int view53 = 2131362391;
	public static int view54 = 2131362398;
	public static int view55 = 2131362399;
	public static int view56 = 2131362416;
	public static int view57 = 2131362417;
	public static int view58 = 2131362419;
	public static int view59 = 2131362426;
	public static int view60 = 2131362428;
	public static int view61 = 2131362433;
	/**
	 * view62 to view66 are five consecutive values, 2131362479 to 2131362483.
	 */
	public static int view62 = 2131362479;
	public static int view63 = 2131362480;
	public static int view64 = 2131362481;
	public static int view65 = 2131362482;
	public static int view66 = 2131362483;
	public static int view67 = 2131362485;
	public static int view68 = 2131362486;
	public static int view69 = 2131362488;
	/**
	 * view69 to view72 are four consecutive values, 2131362488 to 2131362491.
	 */
	public static int view70 = 2131362489;
	public static int view71 = 2131362490;
	public static int view72 = 2131362491;
	public static int view73 = 2131362493;
	/**
	 * view74 sits 72 above view73, 2131362493 to 2131362565, the second widest step.
	 */
	public static int view74 = 2131362565;
	public static int view75 = 2131362567;
	public static int view76 = 2131362637;
	public static int view77 = 2131362642;
	public static int view78 = 2131362647;
	public static int view79 = 2131362648;
	public static int view80 = 2131362649;
	public static int view81 = 2131362654;
	public static int view82 = 2131362670;
	public static int view83 = 2131362689;
	public static int view84 = 2131362703;
	public static int view85 = 2131362720;
	public static int view86 = 2131362723;
	public static int view87 = 2131362724;
	public static int view88 = 2131362729;
	public static int view89 = 2131362763;
	public static int view90 = 2131362765;
	public static int view91 = 2131362766;
	public static int view92 = 2131362767;
	public static int view93 = 2131362775;
	public static int view94 = 2131362783;
	public static int view95 = 2131362785;
	public static int view96 = 2131362786;
	public static int view97 = 2131362793;
	public static int view98 = 2131362855;
	/**
	 * view99 closes the numbered range, 28 above view98.
	 */
	public static int view99 = 2131362883;

	// Named ids, from the app's R.
	// The login action of the password page's setup form is the provision Next button.
	public static int login_action = R.id.provision_next;
	/**
	 * Like login_action, takes its value from R.id when the class first initializes rather than
	 * from a literal.
	 */
	public static int summary_view_holder = R.id.summary_view_holder;
}
