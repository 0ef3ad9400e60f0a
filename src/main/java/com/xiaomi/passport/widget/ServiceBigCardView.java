/*
 * A service card with two alternate contents: a disabled panel showing an icon, title and summary,
 * and an enabled panel showing a status icon, subtitle, state text, space text and a water box.
 * Callers fill both panels through the setters, which forward values to the child views.
 * setServiceState then picks which panel is shown, and the water box appears together with the
 * enabled panel.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.widget.SimpleWaterBox;

import account.tasks.QuotaInfoTask;

public class ServiceBigCardView extends FrameLayout {

    private View disabledView;
    private ImageView iconView;
    private TextView titleView;
    private TextView disableSummaryView;

    private View enabledView;
    private ImageView statusIconView;
    private TextView subtitleView;
    private TextView enableStateView;
    private TextView enableSpaceView;
    private SimpleWaterBox waterBox;

    public ServiceBigCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ServiceBigCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.passport_service_big_layout, this);
        waterBox = (SimpleWaterBox) findViewById(R.id.big_card_water_box);
        // Wave color and a 16 dp radius are set once here; no setter changes them later.
        waterBox.setWaveColor(getResources().getColor(R.color.passport_keychain_card_waterbox_color));
        waterBox.setRadiusWithDp(16);
        disabledView = findViewById(R.id.big_disable_content);
        iconView = (ImageView) findViewById(R.id.big_icon);
        titleView = (TextView) findViewById(R.id.big_title);
        disableSummaryView = (TextView) findViewById(R.id.big_disable_summary);

        enabledView = findViewById(R.id.big_enable_content);
        statusIconView = (ImageView) findViewById(R.id.big_status_icon);
        subtitleView = (TextView) findViewById(R.id.big_enable_title);
        enableStateView = (TextView) findViewById(R.id.big_enable_state);
        enableSpaceView = (TextView) findViewById(R.id.big_enable_space);

        // The placeholder is "-" followed by the gigabyte unit and is used for both quota values
        // until setEnableSpace replaces the text.
        String spaceInfoHolder = "-" + getContext().getString(R.string.passport_keychain_quota_unit_giga);
        enableSpaceView.setText(QuotaInfoTask.buildQuotaText(getContext(), spaceInfoHolder, spaceInfoHolder));
    }

    /**
     * Both arguments are drawable resource ids.
     */
    public void setIcons(int icon, int statusIcon) {
        iconView.setImageResource(icon);
        statusIconView.setImageResource(statusIcon);
    }

    /**
     * Both arguments are string resource ids, not text.
     */
    public void setTitles(int title, int subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    public void setDisableSummary(String summary) {
        disableSummaryView.setText(summary);
    }

    public void setEnableSpace(SpannableString space) {
        enableSpaceView.setText(space);
    }

    public void setEnableStateDesc(SpannableString description) {
        enableStateView.setText(description);
    }

    public void setPercent(float percent) {
        // The value is passed to the water box unchanged; how it is drawn is up to SimpleWaterBox.
        waterBox.setPercent(percent);
    }

    /**
     * Exactly one panel is visible at a time, and the water box is shown only with the enabled
     * panel.
     */
    public void setServiceState(boolean isEnabled) {
        disabledView.setVisibility(isEnabled ? GONE : VISIBLE);
        enabledView.setVisibility(isEnabled ? VISIBLE : GONE);
        waterBox.setVisibility(isEnabled ? VISIBLE : GONE);
    }
}
