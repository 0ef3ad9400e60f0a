/*
 * Holds int ids as public static fields on an abstract class that other code reads by name,
 * without creating an instance. The hexadecimal part of each field's name equals its value, for
 * example 0x7f0a0346 = 2131362630, and every value shares the high part 0x7f0a, so only the low
 * bits tell the ids apart.
 */
package app.res;

public abstract class ViewIds {
    /**
     * The fields are not final, so each read fetches the current value at run time, none can be a
     * switch case label, and assigning one changes it for all readers.
     */
    public static int view7f0a0346 = 2131362630;
    public static int view7f0a0347 = 2131362631;
    public static int view7f0a0350 = 2131362640;
    public static int view7f0a0351 = 2131362641;
    public static int view7f0a0353 = 2131362643;
    public static int view7f0a0354 = 2131362644;
    public static int view7f0a0356 = 2131362646;
    public static int view7f0a035b = 2131362651;
    public static int view7f0a035d = 2131362653;
    public static int view7f0a035f = 2131362655;
    public static int view7f0a0381 = 2131362689;
    public static int view7f0a039c = 2131362716;
    public static int view7f0a03a3 = 2131362723;
    public static int view7f0a03bb = 2131362747;
    public static int view7f0a03bc = 2131362748;
    public static int view7f0a03d8 = 2131362776;
    public static int view7f0a03d9 = 2131362777;
    public static int view7f0a03e1 = 2131362785;
    public static int view7f0a03e2 = 2131362786;
    public static int view7f0a03e5 = 2131362789;
    public static int view7f0a03e9 = 2131362793;
    /**
     * Values fall back here below those declared above, so fields are not in numeric order and
     * must be found by name, never by position; 0x7f0a0038 = 2131361848 is the smallest.
     */
    public static int view7f0a0038 = 2131361848;
    public static int view7f0a0039 = 2131361849;
    public static int view7f0a003c = 2131361852;
    public static int view7f0a0045 = 2131361861;
    public static int view7f0a0047 = 2131361863;
    public static int view7f0a004b = 2131361867;
    public static int view7f0a0053 = 2131361875;
    public static int view7f0a0055 = 2131361877;
    public static int view7f0a0056 = 2131361878;
    public static int view7f0a0066 = 2131361894;
    public static int view7f0a0073 = 2131361907;
    public static int view7f0a00da = 2131362010;
    public static int view7f0a0118 = 2131362072;
    public static int view7f0a0119 = 2131362073;
    public static int view7f0a012d = 2131362093;
    public static int view7f0a012e = 2131362094;
    public static int view7f0a0139 = 2131362105;
    public static int view7f0a013b = 2131362107;
    public static int view7f0a016a = 2131362154;
    public static int view7f0a0187 = 2131362183;
    public static int view7f0a01c0 = 2131362240;
    public static int view7f0a01df = 2131362271;
    public static int view7f0a01e8 = 2131362280;
    public static int view7f0a0229 = 2131362345;
    public static int view7f0a02bd = 2131362493;
    /**
     * Declared last though it sits just below the first field: 0x7f0a0345 = 2131362629, one less
     * than view7f0a0346.
     */
    public static int view7f0a0345 = 2131362629;
}
