/*
 * A password input with a toggle that shows or hides the text. The passwordVisible flag drives the
 * input type, typeface, toggle icon, content description and the checked state reported to
 * accessibility services. The view saves its own state in a Bundle. The EditText's built-in saving
 * is turned off, and the password text goes into the saved state only when enableTextSave is set.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import com.xiaomi.account.R;

public class SetPasswordView extends FrameLayout {
    private EditText passwordEdit;
    private ImageView toggleView;

    private boolean passwordVisible;

    /**
     * Bundle keys for the superclass state, the password text and the visibility flag.
     */
    private static final String KEY_BASE_STATE = "baseState";
    private static final String KEY_TEXT_STATE = "passwordText";
    private static final String KEY_PASSWORD_STATE = "passwordVisibleState";

    /**
     * Off by default, so the password text is not written to the saved state unless a caller
     * enables it.
     */
    private boolean enableTextSave = false;

    public SetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Hint and compact are read from XML attributes; an empty hint keeps the layout's own
        // hint.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SetPasswordView);
        String hint = ta.getString(R.styleable.SetPasswordView_hint);
        boolean compact = ta.getBoolean(R.styleable.SetPasswordView_compact,false);
        initView(context, compact, hint);
        ta.recycle();
    }

    /**
     * Combines TYPE_CLASS_TEXT with the visible-password variation when shown and the password
     * variation when hidden.
     */
    public static int getInputType(boolean passwordVisible){
        return InputType.TYPE_CLASS_TEXT | (passwordVisible ?
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                :  InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void initView(Context context, boolean compact, String hint) {
        int layoutId = compact ? com.xiaomi.account.R.layout.passport_set_password_view_compact : com.xiaomi.account.R.layout.passport_set_password_view;
        View root = LayoutInflater.from(context).inflate(layoutId, this);

        passwordEdit = root.findViewById(R.id.password_edit);
        if (!TextUtils.isEmpty(hint)) {
            passwordEdit.setHint(hint);
        }
        // Starts hidden, matching the default of passwordVisible.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        toggleView = root.findViewById(R.id.password_toggle);

        // Both calls keep the EditText's text out of the framework's automatic state, so only
        // onSaveInstanceState here decides what is kept.
        passwordEdit.setSaveEnabled(false);
        passwordEdit.setSaveFromParentEnabled(false);

        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisible();
            }
        });
        // Reports the toggle as a checkable switch whose checked state follows passwordVisible.
        toggleView.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Switch.class.getName());
                info.setCheckable(true);
                info.setChecked(passwordVisible);
            }
        });
    }

    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        updatePasswordView();
    }

    private void updatePasswordView() {
        // The selection is read before the input type changes and reapplied afterwards, so the
        // cursor stays in place across a toggle; the typeface is also set again after each change.
        int selectionStart = passwordEdit.getSelectionStart();
        passwordEdit.setInputType(getInputType(passwordVisible));
        passwordEdit.setTypeface(Typeface.create("mipro-medium", Typeface.NORMAL));
        passwordEdit.setSelection(selectionStart);
        toggleView.setImageResource(passwordVisible ? com.xiaomi.account.R.drawable.passport_switch_on : com.xiaomi.account.R.drawable.passport_switch_off);
        toggleView.setContentDescription(passwordVisible ? getContext().getString(com.xiaomi.account.R.string.passport_accessibility_password_show)
                : getContext().getString(com.xiaomi.account.R.string.passport_accessibility_password_hide));
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (passwordEdit == null) {
            return;
        }
        passwordEdit.addTextChangedListener(watcher);
    }

    /**
     * Returns the current text, which may be empty; no validation is done here.
     */
    public String getPassword(){
        return passwordEdit.getText().toString();
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState below.
        Bundle savedState = (Bundle) state;
        super.onRestoreInstanceState(savedState.getParcelable(KEY_BASE_STATE));
        passwordVisible = savedState.getBoolean(KEY_PASSWORD_STATE);
        // The text is restored only if the flag is set when restoring; a missing key yields "",
        // which setPassword ignores.
        if (enableTextSave)
            setPassword(savedState.getString(KEY_TEXT_STATE, ""));
        // Reapplies the input type, icon and description for the restored visibility.
        updatePasswordView();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable baseState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(KEY_BASE_STATE, baseState);
        state.putBoolean(KEY_PASSWORD_STATE, passwordVisible);
        if (enableTextSave)
            state.putString(KEY_TEXT_STATE, getPassword());
        return state;
    }


    public void setEnableTextSave(boolean enableTextSave) {
        this.enableTextSave = enableTextSave;
    }

    /**
     * Null or empty input leaves the current text unchanged; otherwise the cursor moves to the end
     * of the new text.
     */
    public void setPassword(String password){
        if (passwordEdit != null && !TextUtils.isEmpty(password)){
            passwordEdit.setText(password);
            passwordEdit.setSelection(password.length());
        }
    }
}
