/*
 * Holds attribute id arrays and index constants for reading styled attributes, in two sets:
 * literal arrays with their position fields, and references to the app's generated R.styleable
 * arrays and indexes. Each int field gives a position in the array whose name it starts with, so
 * the arrays must keep their order for those positions to stay right. All fields are public,
 * static and not final, and get their values when the class is loaded.
 */
package com.xiaomi.account;

public abstract class AttrIds {
   /**
    * A single-entry array; its one index constant is 0.
    */
   public static int[] attrs7f040361 = new int[]{2130969441};
   public static int attrs7f040361_7f040361 = 0;
   /**
    * No index constants are declared for this array, so its four positions, 0 to 3, have no names.
    */
   public static int[] attrs7f040000 = new int[]{2130968576, 2130968577, 2130968578, 2130968579};
   public static int[] attrs7f04000b = new int[]{2130968587, 2130968844};
   public static int attrs7f04000b_7f04000b = 0;
   public static int attrs7f04000b_7f04010c = 1;
   /**
    * Thirteen ids. The constants below skip position 4, so the fifth entry has no named index, and
    * the last constant, 12, is the final position.
    */
   public static int[] attrs7f0403fd = new int[]{
         2130969597,
         2130969598,
         2130969599,
         2130969600,
         2130969601,
         2130969602,
         2130969603,
         2130969604,
         2130969607,
         2130969608,
         2130969609,
         2130969610,
         2130969611
   };
   public static int attrs7f0403fd_7f0403fd = 0;
   public static int attrs7f0403fd_7f0403fe = 1;
   public static int attrs7f0403fd_7f0403ff = 2;
   public static int attrs7f0403fd_7f040400 = 3;
   public static int attrs7f0403fd_7f040402 = 5;
   public static int attrs7f0403fd_7f040403 = 6;
   public static int attrs7f0403fd_7f040404 = 7;
   public static int attrs7f0403fd_7f040407 = 8;
   public static int attrs7f0403fd_7f040408 = 9;
   public static int attrs7f0403fd_7f040409 = 10;
   public static int attrs7f0403fd_7f04040a = 11;
   public static int attrs7f0403fd_7f04040b = 12;
   public static int[] attrs7f040121 = new int[]{2130968865, 2130969275, 2130969613, 2130969719};
   public static int attrs7f040121_7f040121 = 0;
   public static int attrs7f040121_7f0402bb = 1;
   public static int attrs7f040121_7f04040d = 2;
   public static int attrs7f040121_7f040477 = 3;
   /**
    * Holds the same single value as attrs7f040361 but is a separate array object with its own
    * index constant, so a write to one array does not show in the other.
    */
   public static int[] otherAttrs7f040361 = new int[]{2130969441};
   public static int otherAttrs7f040361_7f040361 = 0;
   /**
    * Two ids; only position 0 has a named constant, so the second entry is read at position 1 with
    * no named index.
    */
   public static int[] attrs7f040361With7f0404c2 = new int[]{2130969441, 2130969794};
   public static int attrs7f040361With7f0404c2_7f040361 = 0;
   public static int[] attrs7f0404c3 = new int[]{2130969795, 2130969796};
   public static int attrs7f0404c3_7f0404c3 = 0;
   public static int attrs7f0404c3_7f0404c4 = 1;

   // Named ids, from the app's R.
   public static int[] PasswordView = R.styleable.PasswordView;
   /**
    * Assigning an array copies the reference, so these fields are the same array objects R holds,
    * not copies of their contents.
    */
   public static int[] PhoneAreaView = R.styleable.PhoneAreaView;
   public static int[] one_step_login_account_card = R.styleable.one_step_login_account_card;
   /**
    * Each X_y constant is the position of attribute y inside array X, the usual R.styleable
    * pairing, so PasswordView_hint indexes PasswordView.
    */
   public static int PasswordView_editId = R.styleable.PasswordView_editId;
   public static int PasswordView_hint = R.styleable.PasswordView_hint;
   public static int PasswordView_simpleMode = R.styleable.PasswordView_simpleMode;
   public static int PasswordView_validatePattern = R.styleable.PasswordView_validatePattern;
   public static int PhoneAreaView_altStyle = R.styleable.PhoneAreaView_altStyle;
   public static int one_step_login_account_card_full_width = R.styleable.one_step_login_account_card_full_width;
   public static int one_step_login_account_card_separator_align = R.styleable.one_step_login_account_card_separator_align;
}
