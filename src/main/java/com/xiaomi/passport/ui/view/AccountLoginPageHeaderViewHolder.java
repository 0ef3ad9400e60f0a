/*
 * Builds and drives the login page header: a root view with a country-name label and a help label,
 * both sending taps through one click handler to an optional listener. create inflates the layout
 * without a parent, gives it match-parent RelativeLayout params and finds the two labels by id.
 * Taps before a listener is set are dropped. The country label can also get an accessibility
 * delegate whose click action depends on whether a country-picker intent was passed.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import k5.LayoutIds;
import k5.ResourceIds;

public class AccountLoginPageHeaderViewHolder implements View.OnClickListener {

    public final View viewRoot;

    public final TextView tvCountryName;

    public final TextView tvHelp;

    private OnActionListener onActionListener;

    public AccountLoginPageHeaderViewHolder(View root, TextView tvCountryName,
            TextView tvHelp) {
        viewRoot = root;
        this.tvCountryName = tvCountryName;
        this.tvCountryName.setOnClickListener(this);
        this.tvHelp = tvHelp;
        this.tvHelp.setOnClickListener(this);
    }

    public static AccountLoginPageHeaderViewHolder create(Context context) {
        // Inflating with a null parent drops the root's XML layout params, so the explicit
        // RelativeLayout params below supply its size.
        View root = LayoutInflater.from(context).inflate(LayoutIds.ACCOUNT_LOGIN_PAGE_HEADER, null);
        root.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                )
        );
        return new AccountLoginPageHeaderViewHolder(
                root,
                root.findViewById(ResourceIds.COUNTRY_NAME),
                root.findViewById(ResourceIds.HELP)
        );
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps on either label are ignored.
        if (onActionListener == null) {
            return;
        }
        // Comparing by identity works because the constructor registers this holder as click
        // listener only on these two views.
        if (view == tvHelp) {
            onActionListener.onHelpClicked(view);
        } else if (view == tvCountryName) {
            onActionListener.onCountryNameClicked(view);
        }
    }

    /**
     * Only changes what accessibility services report; the intent is not launched here. A null
     * intent makes the label report as not clickable.
     */
    public void setCountryAccessibilityClick(final Intent chooseCountryIntent) {
        tvCountryName.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (chooseCountryIntent == null) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    info.setClickable(true);
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            }
        });
    }

    public void setCountryName(String countryName) {
        tvCountryName.setText(countryName);
        // A null or empty name hides the label with GONE, so it takes no layout space.
        tvCountryName.setVisibility(TextUtils.isEmpty(countryName) ? View.GONE : View.VISIBLE);
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    public interface OnActionListener {

        void onHelpClicked(View v);

        void onCountryNameClicked(View v);

    }

}
