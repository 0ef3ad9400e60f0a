package com.xiaomi.passport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.R;
import com.xiaomi.passport.utils.CountryCodeData;

/**
 * A row of the area-code picker (layout area_code_picker_list_item): the area's name and code, and
 * above the first row of a section that section's header.
 */
public class AreaCodePickerListItem extends LinearLayout {
    public AreaCodePickerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CountryCodeData.CountryCode countryCode) {
        bind(countryCode, null, -1);
    }

    /** {@code sectionText} is null for a row that starts no section. */
    public void bind(CountryCodeData.CountryCode countryCode, String sectionText, int position) {
        ((TextView) findViewById(IdRes.area_name)).setText(countryCode.name);
        ((TextView) findViewById(IdRes.area_code)).setText(countryCode.code);
        TextView header = findViewById(R.id.area_section_header);
        header.setText(sectionText);
        header.setVisibility(sectionText == null ? View.GONE : View.VISIBLE);
    }
}
