package com.xiaomi.account.ui;

/**
 * The area-code picker screen. The provision base only tells it apart from the other screens (it
 * keeps its layout mode during the setup guide); nothing in the program starts it, so it has no
 * members of its own.
 */
public class AreaCodePickerActivity extends BaseActivity {
}
