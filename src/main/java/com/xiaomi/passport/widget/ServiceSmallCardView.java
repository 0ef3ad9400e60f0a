/*
 * A small service card that shows an icon, a title and an optional summary, each set through its
 * own setter after the layout is inflated.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.R;

public class ServiceSmallCardView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;

    public ServiceSmallCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServiceSmallCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.passport_service_small_layout, this);
        iconView = (ImageView) findViewById(R.id.small_icon);
        titleView = (TextView) findViewById(R.id.small_title);
        summaryView = (TextView) findViewById(R.id.small_summary);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setSummary(String summary) {
        // A null or empty summary is hidden with GONE, so it takes no space; the text is still
        // assigned.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
        summaryView.setText(summary);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
