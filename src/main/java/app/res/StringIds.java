/*
 * Holds three int ids as public, non-final static fields on an abstract class.
 */
package app.res;

public abstract class StringIds  {
    public static int string7f13022c = 2131821100;
    public static int string7f130238 = 2131821112;
    public static int string7f130239 = 2131821113;
}
