/*
 * A phone number field with an area-code label drawn over the start of its EditText. An altStyle
 * attribute switches the EditText background and the hint colours. The area-code colour depends on
 * whether the phone text is empty. After every layout pass, the EditText's start padding is set to
 * the width of the overlaid container so typed digits begin after it, and the padding is mirrored
 * in right-to-left layouts.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.account.AttrIds;
import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.passport.utils.SystemHelper;

public class PhoneAreaView extends FrameLayout {
    private EditText phoneEdit;
    private TextView areaCodeView;
    private RelativeLayout phoneContainer;
    /**
     * Only the two-argument constructor reads this from attributes; the three-argument constructor
     * leaves it false.
     */
    private boolean altStyle = false;

    public PhoneAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PhoneAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute must be read before initViews runs, because initViews and
        // setPhoneIsoTextColor both branch on altStyle.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.PhoneAreaView);
        altStyle = a.getBoolean(AttrIds.PhoneAreaView_altStyle, false);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(LayoutRes.passport_phone_edt_layout, this, true);
        phoneEdit = rootView.findViewById(IdRes.input_phone);
        areaCodeView = rootView.findViewById(IdRes.tv_area_code);
        phoneContainer = rootView.findViewById(IdRes.ll_phone_number);
        if (altStyle) {
            phoneEdit.setBackgroundResource(DrawableRes.account_item_dropview_bg);
            phoneEdit.setHintTextColor(getResources()
                    .getColor(ColorRes.common_text_color_hint, null));
        }
        // Runs once during construction with whatever text the EditText holds at that moment.
        setPhoneIsoTextColor(phoneEdit.getText()
                .toString());
    }

    /**
     * Non-empty text gives blue in either style, while empty text gives the area-code colour in
     * the default style or the hint colour in altStyle.
     */
    private void setPhoneIsoTextColor(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            areaCodeView.setTextColor(getResources().getColor(ColorRes.common_blue_color, null));
        } else if (!altStyle) {
            areaCodeView.setTextColor(getResources()
                    .getColor(ColorRes.login_area_code_text, null));
        } else {
            areaCodeView.setTextColor(getResources()
                    .getColor(ColorRes.common_text_color_hint, null));
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is read after super.onLayout so it reflects the container's laid-out size; for
        // example, a 120px container in a left-to-right layout gives the EditText a left padding
        // of 120px.
        int width = phoneContainer.getWidth();
        // The left area view will overlay EditText. So add some padding
        //for left-hand input letters showing for visual beautification.
        int paddingTop = phoneEdit.getPaddingTop();
        int paddingEnd = phoneEdit.getPaddingEnd();
        int paddingBottom = phoneEdit.getPaddingBottom();
        if (!SystemHelper.isRtl()) {
            phoneEdit.setPadding(width, paddingTop, paddingEnd, paddingBottom);
        } else {
            // In right-to-left layouts the sides swap: the existing end padding goes on the left
            // and the container width goes on the right.
            phoneEdit.setPadding(paddingEnd, paddingTop, width, paddingBottom);
        }
    }
}
