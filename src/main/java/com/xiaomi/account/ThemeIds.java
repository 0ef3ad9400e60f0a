package com.xiaomi.account;

/**
 * Type byte 0x13; 0x7f130000 = 2131951616, with gaps after entries 0x03, 0x05 and 0x08.
 */
public abstract class ThemeIds {
   public static int id7f130000 = 2131951616;
   public static int id7f130001 = 2131951617;
   public static int id7f130002 = 2131951618;
   public static int id7f130003 = 2131951619;
   public static int id7f130005 = 2131951621;
   public static int id7f130008 = 2131951624;
   public static int id7f130011 = 2131951633;
   public static int id7f130012 = 2131951634;
   public static int id7f130013 = 2131951635;
}
