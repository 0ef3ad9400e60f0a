/*
 * Holds seventy-six literal int values, style0 to style75, and one named value,
 * progress_bar_style, which is copied from R.attr when the class initializes; all are mutable
 * public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class StyleIds {
	/**
	 * Values rise strictly from style0 at 2130968600 to style75 at 2130970072, so no two numbered
	 * fields are equal.
	 */
	public static int style0 = 2130968600;
	public static int style1 = 2130968606;
	public static int style2 = 2130968610;
	public static int style3 = 2130968613;
	public static int style4 = 2130968614;
	public static int style5 = 2130968626;
	public static int style6 = 2130968632;
	public static int style7 = 2130968638;
	public static int style8 = 2130968641;
	public static int style9 = 2130968642;
	public static int style10 = 2130968643;
	public static int style11 = 2130968648;
	public static int style12 = 2130968649;
	public static int style13 = 2130968650;
	public static int style14 = 2130968653;
	public static int style15 = 2130968654;
	public static int style16 = 2130968656;
	public static int style17 = 2130968661;
	public static int style18 = 2130968670;
	public static int style19 = 2130968684;
	public static int style20 = 2130968698;
	public static int style21 = 2130968699;
	public static int style22 = 2130968768;
	public static int style23 = 2130968777;
	public static int style24 = 2130968789;
	public static int style25 = 2130968794;
	public static int style26 = 2130968811;
	/**
	 * style27 to style29 are three consecutive values, reached after a step of 105 from style26.
	 */
	public static int style27 = 2130968916;
	public static int style28 = 2130968917;
	public static int style29 = 2130968918;
	public static int style30 = 2130969043;
	public static int style31 = 2130969053;
	public static int style32 = 2130969114;
	public static int style33 = 2130969122;
	public static int style34 = 2130969125;
	public static int style35 = 2130969127;
	/**
	 * style36 sits 141 above style35, 2130969127 to 2130969268, the second widest step.
	 */
	public static int style36 = 2130969268;
	public static int style37 = 2130969278;
	public static int style38 = 2130969282;
	public static int style39 = 2130969289;
	public static int style40 = 2130969300;
	/**
	 * style41 sits 138 above style40, 2130969300 to 2130969438.
	 */
	public static int style41 = 2130969438;
	public static int style42 = 2130969439;
	public static int style43 = 2130969442;
	public static int style44 = 2130969450;
	public static int style45 = 2130969581;
	/**
	 * style46 sits 132 above style45.
	 */
	public static int style46 = 2130969713;
	public static int style47 = 2130969751;
	public static int style48 = 2130969786;
	public static int style49 = 2130969787;
	public static int style50 = 2130969839;
	public static int style51 = 2130969855;
	public static int style52 = 2130969863;
	/**
	 * style53 to style58 run through six consecutive values, 2130969867 to 2130969872.
	 */
	public static int style53 = 2130969867;
	public static int style54 = 2130969868;
	public static int style55 = 2130969869;
	public static int style56 = 2130969870;
	public static int style57 = 2130969871;
	public static int style58 = 2130969872;
	public static int style59 = 2130969875;
	/**
	 * style60 sits 171 above style59, 2130969875 to 2130970046, the widest step between
	 * neighbouring fields.
	 */
	public static int style60 = 2130970046;
	public static int style61 = 2130970047;
	/**
	 * style62 to style69 form the longest consecutive run, eight values from 2130970052 to
	 * 2130970059.
	 */
	public static int style62 = 2130970052;
	public static int style63 = 2130970053;
	public static int style64 = 2130970054;
	public static int style65 = 2130970055;
	public static int style66 = 2130970056;
	public static int style67 = 2130970057;
	public static int style68 = 2130970058;
	public static int style69 = 2130970059;
	public static int style70 = 2130970061;
	/**
	 * style71 to style74 are four consecutive values, 2130970063 to 2130970066, and style75
	 * follows six higher.
	 */
	public static int style71 = 2130970063;
	public static int style72 = 2130970064;
	public static int style73 = 2130970065;
	public static int style74 = 2130970066;
	public static int style75 = 2130970072;

	// Named ids, from the app's R.
	public static int progress_bar_style = R.attr.progress_bar_style;
}
