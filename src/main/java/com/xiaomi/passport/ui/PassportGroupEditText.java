package com.xiaomi.passport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input box of a group of boxes; its style tells where it stands in the group.
 */
public class PassportGroupEditText extends EditText {
    public enum Style {
        FirstItem,
        MiddleItem,
        LastItem,
        SingleItem
    }

    private Style mStyle = Style.SingleItem;

    public PassportGroupEditText(Context context) {
        super(context);
    }

    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassportGroupEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(Style style) {
        mStyle = style;
    }
}
