/*
 * A password input that inflates one of two layouts into itself, then wires up the EditText, an
 * optional error label and an eye toggle around a single passwordVisible flag. A tap on the toggle
 * flips the flag, and updateToggleState re-applies the input type, typeface, cursor, icon and
 * accessibility text from it. The same method runs again after state restore, so visibility
 * survives view recreation. validatePassword shows an error through setError and returns null for
 * empty or pattern-failing text, and any later edit hides the error again.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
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
import android.widget.TextView;

import com.xiaomi.account.AttrIds;
import com.xiaomi.account.DimenRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.internal.util.SysHelper;

/**
 * Represent a authentication {@link EditText} view which
 * can toggle password visibility inside it.
 */
public class PasswordView extends FrameLayout {
    private EditText passwordEdit;
    private ImageView visibilityToggle;
    private TextView errorView;
    /**
     * Starts false to match the hidden input type set in initView, and is carried across
     * recreation through the Bundle built in onSaveInstanceState.
     */
    private boolean passwordVisible;
    /**
     * Set from the XML attribute; when false, validatePassword checks only for an empty password.
     */
    private boolean validatePattern;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.PasswordView);
        final boolean simpleMode = a.getBoolean(AttrIds.PasswordView_simpleMode, false);
        final String hint = a.getString(AttrIds.PasswordView_hint);
        validatePattern = a.getBoolean(AttrIds.PasswordView_validatePattern, false);
        // The editId attribute defaults to -1, which initView treats as keeping the layout's own
        // id; every attribute is read before the TypedArray is recycled on the next line.
        initView(context, simpleMode, hint, a.getResourceId(AttrIds.PasswordView_editId, -1));
        a.recycle();
    }

    /**
     * Keeps the EditText's start, top and bottom padding but replaces its end padding with a
     * dimension resource, using relative padding so the value lands on the correct side in
     * right-to-left layouts.
     */
    private void adjustEditPadding() {
        int paddingStart = passwordEdit.getPaddingStart();
        int paddingTop = passwordEdit.getPaddingTop();
        int paddingBottom = passwordEdit.getPaddingBottom();
        int paddingEnd = getResources().getDimensionPixelOffset(DimenRes.passport_input_password_to_optbtn);
        passwordEdit.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * With the standard constants, hidden gives TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT =
     * 0x81, and visible ORs in 0x90 to give 0x91.
     */
    public static int getInputType(boolean visible) {
        int inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD;
        inputType = visible ? inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                inputType;
        return inputType | InputType.TYPE_CLASS_TEXT;
    }

    private void initView(Context context, boolean simpleMode, String hint, int id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because attachToRoot is true, the returned root is this FrameLayout itself, and the
        // lookups below search the inflated children.
        View rootView = inflater
                .inflate(
                        simpleMode ? LayoutRes.passport_password_layout_simple :
                                LayoutRes.passport_password_layout, this, true);
        passwordEdit = rootView.findViewById(IdRes.input_pwd);
        errorView = rootView.findViewById(IdRes.error_tips);
        // A null or empty hint leaves whatever hint the layout defines.
        if (!TextUtils.isEmpty(hint)) {
            passwordEdit.setHint(hint);
        }
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // findViewById returns null when the chosen layout has no error_tips view, so
                // every use of errorView is guarded.
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
            }
        });
        // The field starts masked, which agrees with the initial false value of passwordVisible.
        passwordEdit.setInputType(getInputType(false));
        // The typeface is set again after each setInputType call, because switching to a password
        // input type can replace the font.
        passwordEdit.setTypeface(Typeface.create("mipro-medium", Typeface.NORMAL));
        // The id is changed only when the attribute is given, so two instances on one screen can
        // keep distinct ids for saving EditText state.
        if (id != -1) {
            passwordEdit.setId(id);
        }
        visibilityToggle = rootView.findViewById(IdRes.visibility_toggle);
        visibilityToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                togglePasswordVisible();
            }
        });
        // Presents the toggle to accessibility services as a checkable Switch whose checked state
        // is read from passwordVisible each time the node info is built.
        visibilityToggle.setAccessibilityDelegate(
                new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(final View host,
                                                                  final AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Switch.class.getName());
                        info.setCheckable(true);
                        info.setChecked(passwordVisible);
                    }
                }
        );
        adjustEditPadding();
    }

    private void togglePasswordVisible() {
        passwordVisible = !passwordVisible;
        updateToggleState();
    }

    private void updateToggleState() {
        // The cursor position is saved and then restored, because changing the input type can move
        // the selection.
        int pos = passwordEdit.getSelectionStart();
        passwordEdit.setInputType(getInputType(passwordVisible));
        passwordEdit.setTypeface(Typeface.create("mipro-medium", Typeface.NORMAL));
        passwordEdit.setSelection(pos);
        visibilityToggle
                .setImageResource(
                        passwordVisible ? DrawableRes.account_visible_icon :
                                DrawableRes.account_invisible_icon);
        // The description names the action a tap will perform: while the password is visible it
        // offers to hide it, otherwise to show it.
        visibilityToggle
                .setContentDescription(passwordVisible ?
                        getContext().getString(StringIds.aria_password_toggle_to_hide) :
                        getContext().getString(StringIds.aria_password_toggle_to_see));
    }

    /**
     * Returns null in three cases: when there is no EditText, when the text is empty, or when
     * pattern checking is on and SysHelper.checkPasswordPattern returns an empty result. Focus is
     * cleared only when the password passes and dismissIme is true.
     */
    public String validatePassword(final boolean dismissIme) {
        if (passwordEdit == null) {
            return null;
        }
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            setError(getContext().getString(StringIds.passport_error_pwd_empty));
            return null;
        }
        if (validatePattern && TextUtils.isEmpty(SysHelper.checkPasswordPattern(getContext(), pwd))) {
            setError(getContext().getString(StringIds.passport_error_pwd_pattern_invalid));
            return null;
        }
        if (dismissIme) {
            passwordEdit.clearFocus();
        }
        return pwd;
    }

    /**
     * This runs the same validation, so it can show an error and return null, and it never clears
     * focus.
     */
    public String getPassword() {
        return validatePassword(false);
    }

    public EditText getPasswordExitText() {
        return passwordEdit;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Assumes the Bundle layout written by onSaveInstanceState, with the same two keys, then
        // calls updateToggleState so the icon, input type and description match the restored flag.
        Bundle savedState = (Bundle) state;
        super.onRestoreInstanceState(savedState.getParcelable("baseState"));
        passwordVisible = savedState.getBoolean("passwordVisibleState");
        updateToggleState();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key so it can be handed back unchanged on
        // restore.
        Parcelable baseState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("baseState", baseState);
        state.putBoolean("passwordVisibleState", passwordVisible);
        return state;
    }

    /**
     * The message stays visible until the next text change, when the TextWatcher set up in
     * initView hides it.
     */
    public void setError(CharSequence msg) {
        if (errorView == null) {
            return;
        }
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty input is ignored, so this cannot clear the field; otherwise the cursor is
     * placed at the end of the new text.
     */
    public void setPassword(CharSequence password) {
        if (passwordEdit != null && !TextUtils.isEmpty(password)) {
            passwordEdit.setText(password);
            passwordEdit.setSelection(password.length());
        }
    }
}
