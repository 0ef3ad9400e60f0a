/*
 * A license row made of a title, optional content, an optional arrow and a checkbox, which reports
 * to a LicenseItemListener. Clicking the title or arrow reports onItemClicked. Clicking the row
 * itself toggles the checkbox. Every check change, whether from a tap or from setChecked, reaches
 * onItemCheckChanged while the change listener is attached. removeCheckListener and
 * addCheckListener let callers set the state without triggering that callback.
 */
package com.xiaomi.account.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;

public class LicenseItemView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View arrowView;
    private CheckBox checkBox;
    private TextView contentView;
    private LicenseItemListener listener;
    private TextView titleView;

    public LicenseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LicenseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false and added explicitly at the end of init, after all
        // children are wired.
        View root = LayoutInflater.from(context).inflate(LayoutRes.licenseItem, this, false);
        root.setOnClickListener(this);
        arrowView = root.findViewById(IdRes.licenseArrow);
        arrowView.setOnClickListener(this);
        titleView = root.findViewById(IdRes.licenseTitle);
        titleView.setOnClickListener(this);
        contentView = root.findViewById(IdRes.licenseContent);
        checkBox = root.findViewById(IdRes.licenseCheckBox);
        checkBox.setOnCheckedChangeListener(this);
        addView(root);
    }

    /**
     * After this call, setChecked changes the state silently. Call addCheckListener afterwards to
     * resume notifications.
     */
    public void removeCheckListener() {
        checkBox.setOnCheckedChangeListener(null);
    }

    public void addCheckListener() {
        checkBox.setOnCheckedChangeListener(this);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (listener != null) {
            listener.onItemCheckChanged(this, isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        // Title and arrow have their own click listeners and open the item, not toggle it.
        if (view == titleView || view == arrowView) {
            if (listener != null) {
                listener.onItemClicked(this);
            }
        } else {
            // Reached for clicks on the root row, which flips the checkbox and so fires
            // onCheckedChanged.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    public void setArrowVisible(boolean arrowVisible) {
        arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setContent(CharSequence content) {
        // Null or empty content hides the content view, so the row collapses to the title alone.
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
    }

    public void setListener(LicenseItemListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public interface LicenseItemListener {
        void onItemClicked(LicenseItemView itemView);

        void onItemCheckChanged(LicenseItemView itemView, boolean isChecked);
    }

}
