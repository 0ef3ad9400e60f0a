/*
 * Holds fifty-six literal int values, string0 to string55, and one named value, summary_list_item,
 * which is copied from R.layout when the class initializes; all are mutable public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class StringIds {
    /**
     * Values rise strictly from string0 at 2131558486 to string55 at 2131558583, so no two
     * numbered fields are equal.
     */
    public static int string0 = 2131558486;
    public static int string1 = 2131558487;
    public static int string2 = 2131558488;
    public static int string3 = 2131558490;
    public static int string4 = 2131558491;
    public static int string5 = 2131558493;
    public static int string6 = 2131558494;
    public static int string7 = 2131558496;
    public static int string8 = 2131558498;
    /**
     * string9 to string13 are five consecutive values, 2131558501 to 2131558505.
     */
    public static int string9 = 2131558501;
    public static int string10 = 2131558502;
    public static int string11 = 2131558503;
    public static int string12 = 2131558504;
    public static int string13 = 2131558505;
    public static int string14 = 2131558507;
    public static int string15 = 2131558508;
    public static int string16 = 2131558509;
    public static int string17 = 2131558512;
    public static int string18 = 2131558513;
    /**
     * string19 sits 5 above string18, 2131558513 to 2131558518.
     */
    public static int string19 = 2131558518;
    public static int string20 = 2131558519;
    public static int string21 = 2131558521;
    public static int string22 = 2131558522;
    public static int string23 = 2131558525;
    public static int string24 = 2131558527;
    public static int string25 = 2131558528;
    public static int string26 = 2131558531;
    public static int string27 = 2131558534;
    public static int string28 = 2131558535;
    /**
     * string29 to string33 run through five consecutive values, 2131558539 to 2131558543.
     */
    public static int string29 = 2131558539;
    public static int string30 = 2131558540;
    public static int string31 = 2131558541;
    public static int string32 = 2131558542;
    public static int string33 = 2131558543;
    public static int string34 = 2131558545;
    /**
     * string35 to string40 form the longest consecutive run, six values from 2131558548 to
     * 2131558553.
     */
    public static int string35 = 2131558548;
    public static int string36 = 2131558549;
    public static int string37 = 2131558550;
    public static int string38 = 2131558551;
    public static int string39 = 2131558552;
    public static int string40 = 2131558553;
    /**
     * string41 to string44 run through four consecutive values, 2131558555 to 2131558558.
     */
    public static int string41 = 2131558555;
    public static int string42 = 2131558556;
    public static int string43 = 2131558557;
    public static int string44 = 2131558558;
    public static int string45 = 2131558562;
    public static int string46 = 2131558566;
    public static int string47 = 2131558567;
    public static int string48 = 2131558568;
    /**
     * string49 sits 7 above string48, 2131558568 to 2131558575, the widest step between
     * neighbouring fields.
     */
    public static int string49 = 2131558575;
    public static int string50 = 2131558576;
    public static int string51 = 2131558578;
    public static int string52 = 2131558579;
    public static int string53 = 2131558580;
    public static int string54 = 2131558581;
    /**
     * string55 closes the numbered range, 2 above string54.
     */
    public static int string55 = 2131558583;

    // Named ids, from the app's R.
    public static int summary_list_item = R.layout.summary_list_item;
}
