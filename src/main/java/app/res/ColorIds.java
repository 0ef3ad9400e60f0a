/*
 * Holds int ids as public static fields on an abstract class that serves only as a namespace. Each
 * field's name carries its value in hexadecimal, as color7f080060 = 0x7f080060 = 2131230816, and
 * all share the high part 0x7f08. Runs of neighbouring ids have gaps, for instance no field for
 * 0x7f08006a between 2131230825 and 2131230827.
 */
package app.res;

public abstract class ColorIds {
    /**
     * From here to color7f080073 the values climb by one per field apart from that single gap, so
     * 2131230816 + 0x13 = 2131230835 ends the run.
     */
    public static int color7f080060 = 2131230816;
    public static int color7f080061 = 2131230817;
    public static int color7f080062 = 2131230818;
    public static int color7f080063 = 2131230819;
    public static int color7f080064 = 2131230820;
    public static int color7f080065 = 2131230821;
    public static int color7f080066 = 2131230822;
    public static int color7f080067 = 2131230823;
    public static int color7f080068 = 2131230824;
    public static int color7f080069 = 2131230825;
    public static int color7f08006b = 2131230827;
    public static int color7f08006c = 2131230828;
    public static int color7f08006d = 2131230829;
    public static int color7f08006e = 2131230830;
    public static int color7f08006f = 2131230831;
    public static int color7f080070 = 2131230832;
    public static int color7f080071 = 2131230833;
    public static int color7f080072 = 2131230834;
    public static int color7f080073 = 2131230835;
    /**
     * Numbering restarts lower at 2131230758, so fields are not in numeric order; they are not
     * final either, and a write to any of them is seen by every reader.
     */
    public static int color7f080026 = 2131230758;
    public static int color7f080028 = 2131230760;
    public static int color7f080029 = 2131230761;
    public static int color7f08002a = 2131230762;
    public static int color7f08002d = 2131230765;
    public static int color7f08002e = 2131230766;
    public static int color7f08002f = 2131230767;
    public static int color7f080030 = 2131230768;
    public static int color7f080035 = 2131230773;
    public static int color7f080036 = 2131230774;
    public static int color7f080037 = 2131230775;
    public static int color7f080039 = 2131230777;
    public static int color7f08003a = 2131230778;
    public static int color7f08003b = 2131230779;
    public static int color7f08003e = 2131230782;
    public static int color7f080040 = 2131230784;
    public static int color7f080041 = 2131230785;
    public static int color7f080043 = 2131230787;
    public static int color7f080044 = 2131230788;
    public static int color7f080045 = 2131230789;
    public static int color7f08004b = 2131230795;
    public static int color7f080056 = 2131230806;
    public static int color7f080057 = 2131230807;
    public static int color7f080058 = 2131230808;
    public static int color7f080059 = 2131230809;
    public static int color7f08005a = 2131230810;
}
