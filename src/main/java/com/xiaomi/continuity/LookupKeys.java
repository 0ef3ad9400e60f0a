/*
 * Holds three names as public static char arrays, each spelled one character at a time; the class
 * is abstract and has no methods.
 */
package com.xiaomi.continuity;

/**
 * Names written as character arrays.
 */
public abstract class LookupKeys {
    public static final char[] firstKey = new char[]{
            'b', 'i', 'n', 'd', 'S', 'e', 'r', 'v', 'i', 'c', 'e'
    };
    public static final char[] secondKey = new char[]{
            'A', 's', 'c', 'i', 'i'
    };
    public static final char[] thirdKey = new char[]{
            'U', 's', 'e', 'r', 's'
    };
}
