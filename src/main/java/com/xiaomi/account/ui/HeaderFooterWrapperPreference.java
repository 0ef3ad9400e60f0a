/*
 * A preference category that owns a vertical LinearLayout and shows it as the content of its row.
 * Callers fill the layout with addContainerView and empty it with clearContainer. Each bind moves
 * the same container into the bound row's FrameLayout, first taking it out of any earlier parent.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.account.LayoutRes;

public class HeaderFooterWrapperPreference extends PreferenceCategory {

    private LinearLayout container;

    public HeaderFooterWrapperPreference(Context context) {
        super(context);
        initLayout();
    }

    public HeaderFooterWrapperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * A view can have only one parent, and addView throws if the child is already attached, so the
     * child is removed from its old parent first.
     */
    private void attachView(ViewGroup parent, View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child);
    }

    private void initLayout() {
        setLayoutResource(LayoutRes.HEADER_FOOTER_WRAPPER);
        container = new LinearLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The item view must be a FrameLayout; the layout resource set in initLayout is expected
        // to supply one, and any other root type throws ClassCastException.
        FrameLayout parent = (FrameLayout) holder.itemView;
        // An empty row gets the container, and a row holding one other view has it replaced. A row
        // that already holds the container, or holds two or more views, is left alone.
        if (parent.getChildCount() == 0) {
            attachView(parent, container);
        } else if (parent.getChildCount() == 1 && parent.getChildAt(0) != container) {
            parent.removeAllViews();
            attachView(parent, container);
        }
    }

    public void addContainerView(View child) {
        container.addView(child);
    }

    public void clearContainer() {
        container.removeAllViews();
    }
}
