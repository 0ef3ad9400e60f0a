/*
 * Holds fixed lookup data as public static fields: plain int index values and int arrays of id
 * values, with no methods. None of the fields is final, so any code can reassign them. Because
 * non-final fields are not compile-time constants, every reader sees the current value rather than
 * a copy inlined at build time. Each array lists its values in ascending order with no repeats
 * inside it; several arrays share values or hold the same contents.
 */
package app.resids;

public abstract class AttrIds {
    /**
     * Index values sit in fields separate from the arrays; nothing in this class ties a given
     * index to a given array or checks it against an array length.
     */
    public static int attrIndexA = 2;
    public static int attrIndexB = 3;
    public static int attrIndexC = 4;
    public static int attrIndexD = 5;
    public static int attrIndexE = 7;
    public static int attrIndexF = 8;

    public static int[] attrsA = {2130968664, 2130968665, 2130968666, 2130968667, 2130968668};

    public static int attrIndexG = 19;
    /**
     * 16843551 appears both here and as the second entry of attrsR.
     */
    public static int[] attrsB = {16842755, 16843551};
    public static int attrIndexH = 20;
    public static int attrIndexI = 21;
    public static int[] attrsD = {2130969725, 2130969798};
    public static int attrIndexJ = 22;
    public static int[] attrsE = {2130968751, 2130968841, 2130969584, 2130969587, 2130969588, 2130969590, 2130969734,
        2130969893};
    public static int attrIndexK = 23;
    public static int attrIndexL = 24;
    public static int attrIndexM = 25;
    public static int[] attrsN = {2130968709, 2130968881, 2130969184, 2130969224, 2130969233, 2130969235, 2130969236,
        2130969562, 2130969698, 2130969978, 2130969980, 2130970045};
    public static int attrIndexN = 26;
    public static int attrIndexOUpper = 27;
    /**
     * indexP through indexY, like indexC to indexM below, run as consecutive small counts, with 4
     * skipped between indexR and indexS.
     */
    public static int indexP = 1;
    public static int attrIndexP = 28;
    public static int indexQ = 2;
    public static int attrIndexQ = 29;
    public static int indexR = 3;
    public static int[] attrsR = {16843173, 16843551, 16844359, 2130968724, 2130969286};
    public static int indexS = 5;
    public static int indexT = 6;
    public static int indexU = 7;
    public static int indexV = 8;
    public static int indexW = 9;
    public static int indexX = 10;
    public static int indexY = 11;
    public static int[] attrsSGroup = {2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194};
    public static int[] attrsTGroup = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969186, 2130969195, 2130969196,
        2130969197, 2130970021};
    public static int[] attrsUGroup = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051};
    /**
     * Its first value, 16843173, is also the first entry of attrsR.
     */
    public static int[] attrsVGroup = {16843173, 16844052};
    public static int[] attrsWGroup = {2130969419, 2130969432, 2130969920};
    public static int[] attrsXGroup = {2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485};
    public static int[] attrsYGroup = {2130969366, 2130969523, 2130969543};
    public static int[] attrsZGroup = {2130969027, 2130969419, 2130969432, 2130969543, 2130969920};
    /**
     * Same three values as attrsWGroup in the same order, but a separate array, so changing an
     * element of one leaves the other as it was.
     */
    public static int[] attrsA0 = {2130969419, 2130969432, 2130969920};
    public static int[] attrsB0 = {16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130969510, 2130969513,
        2130969515};
    public static int[] attrsC0 = {16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130969509, 2130969510,
        2130969513, 2130969515};
    public static int[] attrsD0 = {16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130969510, 2130969513};
    /**
     * Same ten values as attrsC0; attrsB0 and attrsD0 are shorter lists that share its six leading
     * entries.
     */
    public static int[] attrsE0 = {16843176, 16843177, 16843178, 16843179, 16843180, 16843604, 2130969509, 2130969510,
        2130969513, 2130969515};
    public static int[] attrsF0 = {16843604, 2130969509, 2130969510, 2130969513, 2130969515};
    public static int[] attrsG0 = {16842755};
    public static int[] attrsI0 = {16842960, 2130969106, 2130969225};
    public static int[] attrsJ0 = {16843105, 16843106, 16843107, 16843108, 2130970075};

    public static int[] attrsK0 = {16843692, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908,
        2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916};

    /**
     * The longest array here, with 32 entries.
     */
    public static int[] attrsL0 = {2130968923, 2130968924, 2130968925, 2130968930, 2130968931, 2130968932, 2130968933,
        2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942,
        2130968943, 2130968944, 2130968945, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
        2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130969742};

    public static int indexC = 1;
    /**
     * No initializer, so indexF starts at 0; indexH0 and indexO below behave the same way.
     */
    public static int indexF;
    public static int indexG = 1;
    public static int indexH = 2;
    public static int indexH0;
    public static int indexI = 3;
    public static int indexJ = 4;
    public static int indexK = 5;
    public static int indexL = 6;
    public static int indexM = 7;
    public static int indexO;
    /**
     * Thirty entries; its third to sixth values, 16843105 to 16843108, also open attrsJ0.
     */
    public static int[] attrsZ = {16843071, 16843072, 16843105, 16843106, 16843107, 16843108, 2130968818, 2130968819,
        2130968820, 2130968821, 2130968822, 2130968839, 2130968840, 2130968842, 2130968992, 2130968993, 2130968994,
        2130968995, 2130968996, 2130969505, 2130969506, 2130969507, 2130969508, 2130969510, 2130969511, 2130969512,
        2130969513, 2130969514, 2130969515, 2130969579};
}
