/*
 * Pairs int arrays of ids with int positions that pick entries out of them: an array such as
 * attrs0101013fLen2 lists ids in order, and a field such as attrs0101013fLen2Index1 = 1 names a
 * slot, so attrs0101013fLen2[attrs0101013fLen2Index1] is 2130969289. Index fields come first,
 * interleaved across sets, and the arrays last. Static initialization runs in textual order, but
 * every initializer is a literal or a new array and none reads another field, so that order
 * carries no dependency. All fields are public, static and not final.
 */
package app.res;

/**
 * Attribute sets, named by their first attribute id and their length, and the
 * indices of attributes inside those sets.
 */
public abstract class StyleableIds  {
    /**
     * Selects attrs010100d4Len14[9] = 2130968913; for this 14-entry set only slots 7, 9, 11, 12
     * and 13 have index fields.
     */
    public static int attrs010100d4Len14Index9 = 9;
    public static int attrs01010002Len23Index2 = 2;
    /**
     * Has no initializer, so Java gives it 0, the first slot; every Index0 field relies on this
     * default, here picking attrs010100b2Len9[0] = 16842930.
     */
    public static int attrs010100b2Len9Index0;
    /**
     * The 30-entry set attrs010100afLen30 accepts slots 0 to 29; fields declared here cover 0 and
     * 2 to 29, and no Index1 exists.
     */
    public static int attrs010100afLen30Index21 = 21;
    public static int attrs010100d4Len14Index11 = 11;
    /**
     * Slot 0 of the 127-entry set is 16842839; the declared slots of this set are 0, 1, 86 and 116
     * to 126.
     */
    public static int attrs01010057Len127Index0;
    public static int attrs01010002Len23Index3 = 3;
    public static int attrs010100b2Len9Index1 = 1;
    public static int attrs010100afLen30Index22 = 22;
    public static int attrs010100d4Len14Index12 = 12;
    public static int attrs01010057Len127Index1 = 1;
    public static int attrs01010002Len23Index4 = 4;
    public static int attrs010100b2Len9Index2 = 2;
    public static int attrs010100afLen30Index23 = 23;
    public static int attrs010100d4Len14Index13 = 13;
    public static int attrs01010057Len127Index86 = 86;
    public static int attrs01010002Len23Index5 = 5;
    public static int attrs010100b2Len9Index3 = 3;
    public static int attrs010100afLen30Index24 = 24;
    /**
     * Slots 116 to 126 sit at the end of attrs01010057Len127; 126 is the last valid one and
     * selects 2130970069, while 127 would fall outside the array.
     */
    public static int attrs01010057Len127Index116 = 116;
    public static int attrs01010002Len23Index6 = 6;
    public static int attrs010100b2Len9Index7 = 7;
    public static int attrs010100afLen30Index25 = 25;
    /**
     * The two slots 0 and 1 cover all of attrs7f040221Len2, whose first id 2130969121 equals
     * 0x7f040221.
     */
    public static int attrs7f040221Len2Index0;
    public static int attrs01010057Len127Index117 = 117;
    public static int attrs01010002Len23Index7 = 7;
    public static int attrs010100afLen30Index26 = 26;
    public static int attrs7f040221Len2Index1 = 1;
    public static int attrs01010057Len127Index118 = 118;
    public static int attrs01010002Len23Index8 = 8;
    /**
     * Every slot from 0 to 13 of attrs01010124Len14 is declared; slot 13 is the last and selects
     * 2130970011.
     */
    public static int attrs01010124Len14Index0;
    public static int attrs010100afLen30Index27 = 27;
    public static int attrs01010057Len127Index119 = 119;
    public static int attrs01010002Len23Index9 = 9;
    public static int attrs01010124Len14Index1 = 1;
    public static int attrs010100afLen30Index28 = 28;
    /**
     * The 11-entry set attrs010100f2Len11 has index fields for slots 0, 1, 2, 5, 6, 7, 9 and 10;
     * slot 10 picks the last id, 2130969811.
     */
    public static int attrs010100f2Len11Index0;
    public static int attrs01010057Len127Index120 = 120;
    public static int attrs01010002Len23Index10 = 10;
    public static int attrs01010124Len14Index2 = 2;
    public static int attrs010100afLen30Index29 = 29;
    public static int attrs010100f2Len11Index1 = 1;
    public static int attrs01010057Len127Index121 = 121;
    public static int attrs01010002Len23Index11 = 11;
    public static int attrs01010124Len14Index3 = 3;
    public static int attrs010100f2Len11Index2 = 2;
    public static int attrs01010057Len127Index122 = 122;
    public static int attrs01010002Len23Index12 = 12;
    public static int attrs01010124Len14Index4 = 4;
    /**
     * Only slots 0 and 4 of attrs01010000Len5 are named, selecting 16842752 and 2130969969.
     */
    public static int attrs01010000Len5Index0;
    public static int attrs010100f2Len11Index5 = 5;
    public static int attrs01010057Len127Index123 = 123;
    public static int attrs01010002Len23Index13 = 13;
    public static int attrs01010124Len14Index5 = 5;
    public static int attrs01010000Len5Index4 = 4;
    public static int attrs010100f2Len11Index6 = 6;
    public static int attrs01010057Len127Index124 = 124;
    public static int attrs01010002Len23Index14 = 14;
    public static int attrs01010124Len14Index6 = 6;
    public static int attrs010100f2Len11Index7 = 7;
    public static int attrs01010057Len127Index125 = 125;
    public static int attrs01010002Len23Index15 = 15;
    public static int attrs01010124Len14Index7 = 7;
    /**
     * Two arrays start with 16842964, attrs010100d4Len3 and attrs010100d4Len14, so the length in
     * the name tells them apart, and an index must go with its own array: slot 2 gives 2130968759
     * in Len3 but 16843093 in Len14.
     */
    public static int attrs010100d4Len3Index0;
    public static int attrs010100f2Len11Index9 = 9;
    public static int attrs01010057Len127Index126 = 126;
    public static int attrs01010002Len23Index16 = 16;
    public static int attrs01010124Len14Index8 = 8;
    public static int attrs010100d4Len3Index1 = 1;
    public static int attrs010100f2Len11Index10 = 10;
    public static int attrs01010002Len23Index17 = 17;
    public static int attrs01010124Len14Index9 = 9;
    public static int attrs010100d4Len3Index2 = 2;
    /**
     * The set attrs7f040093Len1 holds the single id 2130968723, so 0 is its only valid slot.
     */
    public static int attrs7f040093Len1Index0;
    public static int attrs01010002Len23Index18 = 18;
    public static int attrs01010124Len14Index10 = 10;
    public static int attrs01010002Len23Index19 = 19;
    public static int attrs01010124Len14Index11 = 11;
    /**
     * Slots 0 to 2 cover all of attrs010100d0Len3.
     */
    public static int attrs010100d0Len3Index0;
    /**
     * Slots start at 1 for attrs01010119Len4; no Index0 field is declared, and slot 3 selects its
     * last id, 2130969979.
     */
    public static int attrs01010119Len4Index1 = 1;
    /**
     * Slots 0 to 3 cover all of attrs01010108Len4, whose first id is 16843016.
     */
    public static int attrs01010108Len4Index0;
    public static int attrs01010002Len23Index20 = 20;
    public static int attrs01010124Len14Index12 = 12;
    public static int attrs010100d0Len3Index1 = 1;
    public static int attrs01010119Len4Index2 = 2;
    public static int attrs01010108Len4Index1 = 1;
    public static int attrs01010002Len23Index21 = 21;
    public static int attrs01010124Len14Index13 = 13;
    public static int attrs010100d0Len3Index2 = 2;
    public static int attrs01010119Len4Index3 = 3;
    public static int attrs01010108Len4Index2 = 2;
    public static int attrs01010002Len23Index22 = 22;
    public static int attrs01010108Len4Index3 = 3;
    /**
     * The 16-entry set attrs01010095Len16 has named slots 0 to 3 and 10 to 15.
     */
    public static int attrs01010095Len16Index0;
    public static int attrs01010142Len4Index0;
    /**
     * Only slots 1, 5, 7 and 8 of attrs010100aeLen9 are named; slot 8 is the last and selects
     * 2130969882.
     */
    public static int attrs010100aeLen9Index1 = 1;
    public static int attrs01010095Len16Index1 = 1;
    public static int attrs01010142Len4Index1 = 1;
    public static int attrs01010107Len4Index0;
    public static int attrs010100aeLen9Index5 = 5;
    public static int attrs01010095Len16Index2 = 2;
    public static int attrs01010142Len4Index2 = 2;
    public static int attrs01010107Len4Index1 = 1;
    public static int attrs010100aeLen9Index7 = 7;
    public static int attrs01010095Len16Index3 = 3;
    public static int attrs01010142Len4Index3 = 3;
    public static int attrs01010107Len4Index2 = 2;
    public static int attrs010100aeLen9Index8 = 8;
    public static int attrs01010095Len16Index10 = 10;
    public static int attrs01010107Len4Index3 = 3;
    public static int attrs01010095Len16Index11 = 11;
    /**
     * Both attrs01010002Len63 and attrs01010002Len23 start with 16842754, yet slot 22 means
     * different ids: 2130968750 in Len63 and 2130969999 in Len23.
     */
    public static int attrs01010002Len63Index22 = 22;
    /**
     * Slots 0 to 6 cover all of attrs01010034Len7, which shares its first id 16842804 with
     * attrs01010034Len22.
     */
    public static int attrs01010034Len7Index0;
    /**
     * Only slots 1 and 4 of attrs01010054Len7 are named, selecting 16843126 and 2130969582.
     */
    public static int attrs01010054Len7Index1 = 1;
    public static int attrs01010095Len16Index12 = 12;
    public static int attrs01010002Len63Index23 = 23;
    public static int attrs01010034Len7Index1 = 1;
    public static int attrs01010054Len7Index4 = 4;
    public static int attrs01010095Len16Index13 = 13;
    public static int attrs01010002Len63Index24 = 24;
    public static int attrs01010034Len7Index2 = 2;
    /**
     * The 9-entry attrs010100afLen9 and the 30-entry attrs010100afLen30 both start with 16842927;
     * slots 0 to 8 here apply only to the shorter set.
     */
    public static int attrs010100afLen9Index0;
    public static int attrs01010095Len16Index14 = 14;
    public static int attrs01010002Len63Index25 = 25;
    public static int attrs01010034Len7Index3 = 3;
    public static int attrs010100afLen9Index1 = 1;
    public static int attrs01010095Len16Index15 = 15;
    public static int attrs01010002Len63Index29 = 29;
    public static int attrs01010034Len7Index4 = 4;
    public static int attrs010100afLen9Index2 = 2;
    /**
     * Slots 0 and 1 cover all of attrs7f0403f1Len2.
     */
    public static int attrs7f0403f1Len2Index0;
    public static int attrs01010002Len63Index31 = 31;
    public static int attrs01010034Len7Index5 = 5;
    public static int attrs010100afLen9Index3 = 3;
    public static int attrs7f0403f1Len2Index1 = 1;
    public static int attrs010100afLen30Index0;
    public static int attrs01010002Len63Index33 = 33;
    public static int attrs01010034Len7Index6 = 6;
    public static int attrs010100afLen9Index4 = 4;
    public static int attrs010100afLen30Index2 = 2;
    public static int attrs01010002Len63Index35 = 35;
    public static int attrs010100afLen9Index5 = 5;
    /**
     * Slots 0 to 16 cover all of attrs010100daLen17.
     */
    public static int attrs010100daLen17Index0;
    public static int attrs010100afLen30Index3 = 3;
    public static int attrs01010002Len63Index39 = 39;
    /**
     * For attrs01010034Len22 the named slots start at 1 and skip 16 and 17; slot 19 selects
     * 2130969368.
     */
    public static int attrs01010034Len22Index1 = 1;
    public static int attrs010100afLen9Index6 = 6;
    public static int attrs010100daLen17Index1 = 1;
    public static int attrs010100afLen30Index4 = 4;
    public static int attrs01010002Len63Index40 = 40;
    public static int attrs01010034Len22Index2 = 2;
    public static int attrs010100afLen9Index7 = 7;
    public static int attrs010100daLen17Index2 = 2;
    public static int attrs010100afLen30Index5 = 5;
    public static int attrs01010002Len63Index41 = 41;
    public static int attrs01010034Len22Index3 = 3;
    public static int attrs010100afLen9Index8 = 8;
    public static int attrs010100daLen17Index3 = 3;
    public static int attrs010100afLen30Index6 = 6;
    public static int attrs01010002Len63Index43 = 43;
    public static int attrs01010034Len22Index4 = 4;
    public static int attrs010100daLen17Index4 = 4;
    public static int attrs010100afLen30Index7 = 7;
    public static int attrs01010002Len63Index46 = 46;
    public static int attrs01010034Len22Index5 = 5;
    public static int attrs010100daLen17Index5 = 5;
    public static int attrs010100afLen30Index8 = 8;
    public static int attrs01010002Len63Index50 = 50;
    public static int attrs01010034Len22Index6 = 6;
    /**
     * Slots 0 and 1 cover both ids of attrs010102acLen2.
     */
    public static int attrs010102acLen2Index0;
    public static int attrs010100daLen17Index6 = 6;
    public static int attrs010100afLen30Index9 = 9;
    public static int attrs01010002Len63Index55 = 55;
    public static int attrs01010034Len22Index7 = 7;
    public static int attrs010102acLen2Index1 = 1;
    public static int attrs010100daLen17Index7 = 7;
    public static int attrs010100afLen30Index10 = 10;
    public static int attrs01010002Len63Index56 = 56;
    public static int attrs01010034Len22Index8 = 8;
    public static int attrs010100daLen17Index8 = 8;
    public static int attrs010100afLen30Index11 = 11;
    public static int attrs01010002Len63Index58 = 58;
    public static int attrs01010034Len22Index9 = 9;
    /**
     * Slots 0 to 5 cover all of attrs0101000eLen6.
     */
    public static int attrs0101000eLen6Index0;
    public static int attrs010100daLen17Index9 = 9;
    public static int attrs010100afLen30Index12 = 12;
    public static int attrs01010002Len63Index61 = 61;
    public static int attrs01010034Len22Index10 = 10;
    public static int attrs0101000eLen6Index1 = 1;
    public static int attrs010100daLen17Index10 = 10;
    public static int attrs010100afLen30Index13 = 13;
    public static int attrs01010034Len22Index11 = 11;
    public static int attrs0101000eLen6Index2 = 2;
    public static int attrs010100daLen17Index11 = 11;
    public static int attrs010100afLen30Index14 = 14;
    /**
     * Two arrays start with 16842931, attrs010100b3Len1 and attrs010100b3Len4; this slot is
     * declared only for the one-entry set.
     */
    public static int attrs010100b3Len1Index0;
    public static int attrs01010034Len22Index12 = 12;
    public static int attrs0101000eLen6Index3 = 3;
    public static int attrs010100daLen17Index12 = 12;
    public static int attrs010100afLen30Index15 = 15;
    public static int attrs01010034Len22Index13 = 13;
    public static int attrs0101000eLen6Index4 = 4;
    public static int attrs010100daLen17Index13 = 13;
    public static int attrs010100afLen30Index16 = 16;
    public static int attrs0101013fLen2Index0;
    public static int attrs01010034Len22Index14 = 14;
    public static int attrs0101000eLen6Index5 = 5;
    public static int attrs010100daLen17Index14 = 14;
    public static int attrs010100afLen30Index17 = 17;
    public static int attrs01010034Len22Index15 = 15;
    public static int attrs010100daLen17Index15 = 15;
    public static int attrs010100afLen30Index18 = 18;
    public static int attrs01010034Len22Index18 = 18;
    /**
     * Slots 0 to 22 of attrs01010002Len23 are all named here and above; slot 22 is its last.
     */
    public static int attrs01010002Len23Index0;
    public static int attrs010100daLen17Index16 = 16;
    public static int attrs010100afLen30Index19 = 19;
    public static int attrs010100d4Len14Index7 = 7;
    public static int attrs01010034Len22Index19 = 19;
    public static int attrs01010002Len23Index1 = 1;
    public static int attrs010100afLen30Index20 = 20;
    /**
     * The 63 ids run in ascending order, those with high part 0x0101 first, then those under
     * 0x7f04; the first, 16842754, is 0x01010002.
     */
    public static int[] attrs01010002Len63 = {16842754, 16842964, 16843040, 16843049, 16843072, 16843093, 16843233, 16843454, 16843471,
            16843472, 16843473, 16843474, 16843512, 16843513, 16843545, 16843549, 16843565, 16843658, 16843659,
            2130968601, 2130968609, 2130968635, 2130968750, 2130968756, 2130968757, 2130968986, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968991, 2130969010, 2130969014, 2130969065, 2130969066, 2130969107, 2130969123,
            2130969124, 2130969126, 2130969224, 2130969226, 2130969227, 2130969228, 2130969247, 2130969271, 2130969281,
            2130969392, 2130969546, 2130969552, 2130969553, 2130969629, 2130969712, 2130969713, 2130969749, 2130969804,
            2130969884, 2130969887, 2130969917, 2130969981, 2130969983, 2130969984, 2130969993, 2130970017};
    public static int[] attrs010100b3Len1 = {16842931};
    public static int[] attrs0101013fLen2 = {16843071, 2130969289};
    /**
     * Has length 0, so any index read throws ArrayIndexOutOfBoundsException, and no index field
     * refers to it.
     */
    public static int[] attrsEmptyBefore010100d4 = new int[0];
    /**
     * Shares its first id 16842964 with attrs010100d4Len3; the ids run in ascending order.
     */
    public static int[] attrs010100d4Len14 = {16842964, 16843072, 16843093, 16843512, 16843513, 16843659, 2130968673, 2130968750,
            2130968756, 2130968913, 2130969126, 2130969224, 2130969887, 2130969993};
    public static int[] attrs7f040221Len2 = {2130969121, 2130969273};
    public static int[] attrs010100f2Len11 = {16842994, 2130968799, 2130968807, 2130969232, 2130969294, 2130969374, 2130969375,
            2130969541, 2130969715, 2130969808, 2130969811};
    /**
     * Also has length 0, so any index read throws ArrayIndexOutOfBoundsException.
     */
    public static int[] attrsEmptyBefore01010119 = new int[0];
    /**
     * The first id 16843033 equals 0x01010119, matching the name.
     */
    public static int[] attrs01010119Len4 = {16843033, 2130969856, 2130969977, 2130969979};
    public static int[] attrs01010142Len4 = {16843074, 2130969974, 2130969975, 2130969976};
    public static int[] attrs01010034Len7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] attrs01010034Len22 = {16842804, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130969080,
            2130969081, 2130969082, 2130969083, 2130969085, 2130969086, 2130969087, 2130969088, 2130969108, 2130969154,
            2130969187, 2130969196, 2130969293, 2130969368, 2130969925, 2130969956};
    /**
     * Each id held by AttrIds appears in this set; for example attr7f040029 = 2130968617 sits at
     * slot 4, after 16842839, 16842926, 2130968597 and 2130968607.
     */
    public static int[] attrs01010057Len127 = {16842839, 16842926, 2130968597, 2130968607, 2130968617, 2130968630, 2130968633,
            2130968639, 2130968644, 2130968647, 2130968651, 2130968652, 2130968660, 2130968661, 2130968662, 2130968671,
            2130968672, 2130968674, 2130968677, 2130968678, 2130968679, 2130968681, 2130968682, 2130968683, 2130968685,
            2130968686, 2130968687, 2130968689, 2130968690, 2130968691, 2130968692, 2130968694, 2130968695, 2130968696,
            2130968712, 2130968716, 2130968717, 2130968718, 2130968719, 2130968743, 2130968773, 2130968789, 2130968791,
            2130968792, 2130968793, 2130968795, 2130968811, 2130968812, 2130968880, 2130968883, 2130968920, 2130968921,
            2130968922, 2130968926, 2130968927, 2130968928, 2130968930, 2130968945, 2130968946, 2130968958, 2130968999,
            2130969038, 2130969050, 2130969055, 2130969067, 2130969072, 2130969090, 2130969093, 2130969096, 2130969097,
            2130969105, 2130969227, 2130969256, 2130969370, 2130969371, 2130969372, 2130969373, 2130969378, 2130969380,
            2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969593, 2130969594,
            2130969595, 2130969628, 2130969634, 2130969731, 2130969735, 2130969736, 2130969737, 2130969776, 2130969784,
            2130969789, 2130969790, 2130969833, 2130969837, 2130969899, 2130969926, 2130969927, 2130969928, 2130969929,
            2130969930, 2130969931, 2130969932, 2130969933, 2130969942, 2130969952, 2130969995, 2130969996, 2130969997,
            2130969998, 2130970029, 2130970046, 2130970048, 2130970049, 2130970056, 2130970057, 2130970058, 2130970059,
            2130970067, 2130970068, 2130970069};
    /**
     * With one entry, slot 0 is the only valid index.
     */
    public static int[] attrs7f040093Len1 = {2130968723};
    public static int[] attrs01010108Len4 = {16843016, 2130968862, 2130968863, 2130968864};
    public static int[] attrs01010107Len4 = {16843015, 2130968797, 2130968813, 2130968814};
    /**
     * No index field refers to this 8-entry set; its first id 2130968736 equals 0x7f0400a0.
     */
    public static int[] attrs7f0400a0Len8 = {2130968736, 2130968740, 2130968762, 2130968919, 2130969084, 2130969210, 2130969830,
            2130969970};
    public static int[] attrs010100afLen9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969066, 2130969068, 2130969425,
            2130969802};
    /**
     * Starts with the same id 16842931 as attrs010100b3Len1 but holds four entries.
     */
    public static int[] attrs010100b3Len4 = {16842931, 16842996, 16842997, 16843137};
    public static int[] attrs010102acLen2 = {16843436, 16843437};
    public static int[] attrs0101000eLen6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Ids 16842754 and 16842766 also open attrs01010002Len63 and attrs0101000eLen6, but at other
     * slots, so each index applies to one array only.
     */
    public static int[] attrs01010002Len23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968669, 2130968697, 2130968706, 2130968725, 2130968983,
            2130969251, 2130969252, 2130969565, 2130969800, 2130969999};
    public static int[] attrs010100aeLen9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969697,
            2130969882};
    public static int[] attrs01010054Len7 = {16842836, 16843126, 16843465, 2130969268, 2130969582, 2130969630, 2130969631};
    /**
     * Holds one id, 2130969865, equal to 0x7f040509; slot 0 is its only valid index.
     */
    public static int[] attrs7f040509Len1 = {2130969865};
    public static int[] attrs7f0403f1Len2 = {2130969585, 2130969591};
    public static int[] attrs010100daLen17 = {16842970, 16843039, 16843296, 16843364, 2130968911, 2130968965, 2130969021, 2130969211,
            2130969253, 2130969294, 2130969723, 2130969724, 2130969774, 2130969775, 2130969883, 2130969888, 2130970036};
    public static int[] attrs010100b2Len9 = {16842930, 16843126, 16843131, 16843362, 2130969060, 2130969091, 2130969092, 2130969629,
            2130969836};
    public static int[] attrs01010124Len14 = {16843044, 16843045, 16843074, 2130969807, 2130969847, 2130969895, 2130969896, 2130969900,
            2130969971, 2130969972, 2130969973, 2130970009, 2130970010, 2130970011};
    /**
     * The same id can sit at different slots in different sets: 2130969187 is slot 12 here but
     * slot 16 in attrs01010034Len22.
     */
    public static int[] attrs01010095Len16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969187, 2130969196, 2130969925, 2130969956};
    public static int[] attrs010100afLen30 = {16842927, 16843072, 2130968798, 2130968914, 2130968915, 2130968986, 2130968987,
            2130968988, 2130968989, 2130968990, 2130968991, 2130969392, 2130969393, 2130969416, 2130969426, 2130969544,
            2130969545, 2130969629, 2130969884, 2130969885, 2130969886, 2130969981, 2130969985, 2130969986, 2130969987,
            2130969988, 2130969989, 2130969990, 2130969991, 2130969992};
    /**
     * The first id 16842752 equals 0x01010000, the lowest value in any array here.
     */
    public static int[] attrs01010000Len5 = {16842752, 16842970, 2130969586, 2130969589, 2130969969};
    public static int[] attrs010100d4Len3 = {16842964, 2130968758, 2130968759};
    /**
     * Slots 0 to 2 select 16842960, 16842994 and 16842995.
     */
    public static int[] attrs010100d0Len3 = {16842960, 16842994, 16842995};
}
