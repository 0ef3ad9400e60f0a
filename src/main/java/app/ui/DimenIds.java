/*
 * Holds ninety-one literal int values, dimen0 to dimen90, and two named values copied from
 * R.dimen, all in public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

/**
 * Abstract, so it has no instances of its own; the fields are static and not final, so an
 * assignment anywhere changes the value every later reader sees.
 */
public abstract class DimenIds {
	/**
	 * Values rise strictly with the suffix, from 2131165269 here to 2131166154 at dimen90, so no
	 * two numbered fields share a value.
	 */
	public static int dimen0 = 2131165269;
	public static int dimen1 = 2131165270;
	public static int dimen2 = 2131165322;
	public static int dimen3 = 2131165358;
	public static int dimen4 = 2131165360;
	public static int dimen5 = 2131165361;
	public static int dimen6 = 2131165366;
	public static int dimen7 = 2131165367;
	public static int dimen8 = 2131165371;
	public static int dimen9 = 2131165372;
	public static int dimen10 = 2131165373;
	public static int dimen11 = 2131165374;
	public static int dimen12 = 2131165380;
	public static int dimen13 = 2131165382;
	public static int dimen14 = 2131165384;
	public static int dimen15 = 2131165385;
	public static int dimen16 = 2131165388;
	public static int dimen17 = 2131165389;
	public static int dimen18 = 2131165390;
	public static int dimen19 = 2131165392;
	/**
	 * dimen20 to dimen24 run through five consecutive values, 2131165395 to 2131165399.
	 */
	public static int dimen20 = 2131165395;
	public static int dimen21 = 2131165396;
	public static int dimen22 = 2131165397;
	public static int dimen23 = 2131165398;
	public static int dimen24 = 2131165399;
	public static int dimen25 = 2131165403;
	public static int dimen26 = 2131165406;
	public static int dimen27 = 2131165410;
	/**
	 * dimen28 to dimen34 form the longest consecutive run, seven values from 2131165414 to
	 * 2131165420.
	 */
	public static int dimen28 = 2131165414;
	public static int dimen29 = 2131165415;
	public static int dimen30 = 2131165416;
	public static int dimen31 = 2131165417;
	public static int dimen32 = 2131165418;
	public static int dimen33 = 2131165419;
	public static int dimen34 = 2131165420;
	public static int dimen35 = 2131165429;
	public static int dimen36 = 2131165430;
	/**
	 * dimen37 sits 42 above dimen36, 2131165430 to 2131165472.
	 */
	public static int dimen37 = 2131165472;
	public static int dimen38 = 2131165473;
	public static int dimen39 = 2131165481;
	public static int dimen40 = 2131165486;
	public static int dimen41 = 2131165502;
	public static int dimen42 = 2131165510;
	public static int dimen43 = 2131165513;
	public static int dimen44 = 2131165514;
	public static int dimen45 = 2131165517;
	public static int dimen46 = 2131165541;
	public static int dimen47 = 2131165542;
	public static int dimen48 = 2131165545;
	public static int dimen49 = 2131165548;
	public static int dimen50 = 2131165549;
	public static int dimen51 = 2131165558;
	public static int dimen52 = 2131165561;
	public static int dimen53 = 2131165562;
	public static int dimen54 = 2131165590;
	public static int dimen55 = 2131165591;
	public static int dimen56 = 2131165592;
	public static int dimen57 = 2131165596;
	public static int dimen58 = 2131165598;
	/**
	 * dimen59 to dimen62 run through four consecutive values, 2131165601 to 2131165604.
	 */
	public static int dimen59 = 2131165601;
	public static int dimen60 = 2131165602;
	public static int dimen61 = 2131165603;
	public static int dimen62 = 2131165604;
	public static int dimen63 = 2131165648;
	public static int dimen64 = 2131165649;
	public static int dimen65 = 2131165659;
	public static int dimen66 = 2131165660;
	public static int dimen67 = 2131165684;
	/**
	 * dimen68 sits 73 above dimen67, 2131165684 to 2131165757, the second widest step between
	 * neighbouring fields.
	 */
	public static int dimen68 = 2131165757;
	public static int dimen69 = 2131165758;
	public static int dimen70 = 2131165760;
	public static int dimen71 = 2131165761;
	/**
	 * dimen72 to dimen76 are another five-value run, 2131165765 to 2131165769.
	 */
	public static int dimen72 = 2131165765;
	public static int dimen73 = 2131165766;
	public static int dimen74 = 2131165767;
	public static int dimen75 = 2131165768;
	public static int dimen76 = 2131165769;
	public static int dimen77 = 2131165799;
	public static int dimen78 = 2131165814;
	public static int dimen79 = 2131165817;
	public static int dimen80 = 2131165821;
	public static int dimen81 = 2131165822;
	public static int dimen82 = 2131165824;
	public static int dimen83 = 2131165827;
	public static int dimen84 = 2131165876;
	public static int dimen85 = 2131165877;
	public static int dimen86 = 2131165879;
	public static int dimen87 = 2131165880;
	public static int dimen88 = 2131165881;
	public static int dimen89 = 2131165937;
	/**
	 * dimen90 sits 217 above dimen89, 2131165937 to 2131166154, the widest step between
	 * neighbouring fields.
	 */
	public static int dimen90 = 2131166154;

	// Named ids, from the app's R.
	public static int PADDING_HORIZONTAL = R.dimen.PADDING_HORIZONTAL;
	/**
	 * Like PADDING_HORIZONTAL, takes its value from R.dimen when the class is first initialized,
	 * whereas the numbered fields above keep their literals.
	 */
	public static int web_view_corner_radius = R.dimen.web_view_corner_radius;
}
