package com.xiaomi.account;

/**
 * Each value is the decimal form of the hex in its field name.
 */
public abstract class LayoutRes {


    /**
     * 0x7f0d0041 is 2131558465. The fields are static and not final, so they cannot be switch case
     * labels.
     */
    public static int layout_7f0d0041 = 2131558465;
    public static int layout_7f0d0157 = 2131558743;
    public static int layout_7f0d0042 = 2131558466;
    public static int layout_7f0d0158 = 2131558744;
    public static int layout_7f0d0043 = 2131558467;
    public static int layout_7f0d0159 = 2131558745;
    public static int layout_7f0d0044 = 2131558468;
    public static int layout_7f0d015a = 2131558746;
    public static int layout_7f0d0045 = 2131558469;
    public static int layout_7f0d015b = 2131558747;
    public static int layout_7f0d0048 = 2131558472;
    public static int layout_7f0d015c = 2131558748;
    public static int layout_7f0d0049 = 2131558473;
    public static int layout_7f0d015d = 2131558749;
    public static int layout_7f0d004a = 2131558474;
    public static int layout_7f0d015e = 2131558750;
    public static int layout_7f0d004b = 2131558475;
    public static int layout_7f0d015f = 2131558751;
    public static int layout_7f0d004c = 2131558476;
    public static int layout_7f0d0161 = 2131558753;
    public static int layout_7f0d004f = 2131558479;
    public static int layout_7f0d0162 = 2131558754;
    public static int layout_7f0d0051 = 2131558481;
    public static int layout_7f0d0167 = 2131558759;
    public static int layout_7f0d00ec = 2131558636;
    public static int layout_7f0d0168 = 2131558760;
    public static int layout_7f0d00ed = 2131558637;
    public static int layout_7f0d0169 = 2131558761;
    public static int layout_7f0d0101 = 2131558657;
    public static int layout_7f0d0172 = 2131558770;
    public static int layout_7f0d010a = 2131558666;
    public static int layout_7f0d0175 = 2131558773;
    public static int layout_7f0d010b = 2131558667;
    public static int layout_7f0d0176 = 2131558774;
    public static int layout_7f0d010c = 2131558668;
    public static int layout_7f0d017d = 2131558781;
    public static int layout_7f0d0114 = 2131558676;
    public static int layout_7f0d0182 = 2131558786;
    public static int layout_7f0d0115 = 2131558677;
    public static int layout_7f0d0183 = 2131558787;
    public static int layout_7f0d0116 = 2131558678;
    public static int layout_7f0d0184 = 2131558788;
    public static int layout_7f0d0117 = 2131558679;
    public static int layout_7f0d0189 = 2131558793;
    public static int layout_7f0d0119 = 2131558681;
    public static int layout_7f0d018a = 2131558794;
    public static int layout_7f0d011a = 2131558682;
    public static int layout_7f0d018b = 2131558795;
    public static int layout_7f0d012f = 2131558703;
    public static int layout_7f0d018c = 2131558796;
    public static int layout_7f0d0130 = 2131558704;
    /**
     * Declarations are interleaved rather than sorted; this is the lowest value in the class.
     */
    public static int layout_7f0d001c = 2131558428;
    public static int layout_7f0d0131 = 2131558705;
    public static int layout_7f0d001d = 2131558429;
    public static int layout_7f0d0132 = 2131558706;
    public static int layout_7f0d001e = 2131558430;
    public static int layout_7f0d0134 = 2131558708;
    public static int layout_7f0d001f = 2131558431;
    public static int layout_7f0d0136 = 2131558710;
    public static int layout_7f0d0020 = 2131558432;
    public static int layout_7f0d0137 = 2131558711;
    public static int layout_7f0d0021 = 2131558433;
    public static int layout_7f0d0138 = 2131558712;
    public static int layout_7f0d0022 = 2131558434;
    public static int layout_7f0d0139 = 2131558713;
    public static int layout_7f0d0023 = 2131558435;
    public static int layout_7f0d013b = 2131558715;
    public static int layout_7f0d0024 = 2131558436;
    public static int layout_7f0d013c = 2131558716;
    public static int layout_7f0d0025 = 2131558437;
    public static int layout_7f0d013d = 2131558717;
    public static int layout_7f0d0026 = 2131558438;
    public static int layout_7f0d013e = 2131558718;
    public static int layout_7f0d0028 = 2131558440;
    public static int layout_7f0d0140 = 2131558720;
    public static int layout_7f0d0029 = 2131558441;
    public static int layout_7f0d0142 = 2131558722;
    public static int layout_7f0d002a = 2131558442;
    public static int layout_7f0d0145 = 2131558725;
    public static int layout_7f0d002b = 2131558443;
    public static int layout_7f0d0147 = 2131558727;
    public static int layout_7f0d002c = 2131558444;
    public static int layout_7f0d0148 = 2131558728;
    public static int layout_7f0d002d = 2131558445;
    public static int layout_7f0d014a = 2131558730;
    public static int layout_7f0d0032 = 2131558450;
    public static int layout_7f0d014b = 2131558731;
    public static int layout_7f0d0034 = 2131558452;
    public static int layout_7f0d014c = 2131558732;
    public static int layout_7f0d0035 = 2131558453;
    public static int layout_7f0d014f = 2131558735;
    public static int layout_7f0d0036 = 2131558454;
    public static int layout_7f0d0151 = 2131558737;
    public static int layout_7f0d003c = 2131558460;
    public static int layout_7f0d0152 = 2131558738;
    public static int layout_7f0d003d = 2131558461;
    public static int layout_7f0d0153 = 2131558739;
    public static int layout_7f0d003e = 2131558462;
    public static int layout_7f0d0154 = 2131558740;
    public static int layout_7f0d003f = 2131558463;
    public static int layout_7f0d0155 = 2131558741;
    public static int layout_7f0d0040 = 2131558464;
    public static int layout_7f0d0156 = 2131558742;
}
