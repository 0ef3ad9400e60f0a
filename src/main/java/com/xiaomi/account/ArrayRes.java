/*
 * Exposes array resource ids as static ints: six fixed literals, plus gender_entries, which is
 * copied from R.array when the class is initialized.
 */
package com.xiaomi.account;

public abstract class ArrayRes {


    public static int array_7f030000 = 2130903040;
    public static int array_7f030015 = 2130903061;
    public static int array_7f030016 = 2130903062;
    public static int array_7f030017 = 2130903063;
    public static int array_7f030018 = 2130903064;
    public static int array_7f030019 = 2130903065;

    // Named ids, from the app's R.
    public static int gender_entries = R.array.gender_entries;
}
