/*
 * Holds int ids as public static fields on an abstract class that other code reads by name,
 * without creating an instance. The hexadecimal part of each field's name equals its value, so
 * attr7f04017e holds 0x7f04017e = 2130968958, and all share the high part 0x7f04. Each value here
 * also appears in StyleableIds.attrs01010057Len127.
 */
package app.res;

public abstract class AttrIds  {
    /**
     * The fields are not final, so they are not compile-time constants: none can be a switch case
     * label, and an assignment anywhere changes the id for every reader.
     */
    public static int attr7f04017e = 2130968958;
    public static int attr7f0401df = 2130969055;
    public static int attr7f040202 = 2130969090;
    public static int attr7f040211 = 2130969105;
    public static int attr7f0402a8 = 2130969256;
    public static int attr7f040322 = 2130969378;
    public static int attr7f040324 = 2130969380;
    public static int attr7f0403fa = 2130969594;
    public static int attr7f040483 = 2130969731;
    public static int attr7f040487 = 2130969735;
    public static int attr7f0404b0 = 2130969776;
    public static int attr7f0404b8 = 2130969784;
    public static int attr7f0404ed = 2130969837;
    public static int attr7f04052b = 2130969899;
    public static int attr7f040560 = 2130969952;
    public static int attr7f04058b = 2130969995;
    public static int attr7f04058c = 2130969996;
    /**
     * Values drop back below those declared above, so declaration order does not follow value;
     * attr7f040029 = 2130968617 sits at index 4 of StyleableIds.attrs01010057Len127.
     */
    public static int attr7f040029 = 2130968617;
    public static int attr7f040036 = 2130968630;
    public static int attr7f04003f = 2130968639;
    public static int attr7f040044 = 2130968644;
    public static int attr7f040047 = 2130968647;
    public static int attr7f04004b = 2130968651;
    public static int attr7f04004c = 2130968652;
    public static int attr7f040054 = 2130968660;
    public static int attr7f040056 = 2130968662;
    public static int attr7f04006e = 2130968686;
    public static int attr7f040073 = 2130968691;
    public static int attr7f040077 = 2130968695;
    public static int attr7f040078 = 2130968696;
    public static int attr7f04008d = 2130968717;
    public static int attr7f04008e = 2130968718;
    public static int attr7f04008f = 2130968719;
    public static int attr7f0400a7 = 2130968743;
    public static int attr7f0400eb = 2130968811;
    public static int attr7f040130 = 2130968880;
    public static int attr7f040133 = 2130968883;
    public static int attr7f040158 = 2130968920;
    public static int attr7f04015a = 2130968922;
    public static int attr7f04015e = 2130968926;
    public static int attr7f04015f = 2130968927;
    public static int attr7f040160 = 2130968928;
    public static int attr7f040171 = 2130968945;
}
