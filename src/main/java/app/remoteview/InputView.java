/*
 * Remote text field. The "style" property picks either the password widget or a plain EditText
 * with a matching input type. The chosen EditText is where the value is read and written, and an
 * optional "hint" property sets its placeholder.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.xiaomi.account.R;
import com.xiaomi.passport.widget.PasswordView;

public class InputView extends FrameLayout implements ValueView {
    private EditText editText;

    public InputView(Context context, Bundle property) {
        super(context);

        inflate(context, R.layout.remote_input, this);

        String style = property.getString("style", "text");
        if ("password".equals(style)) {
            // The inner field is looked up inside the PasswordView, and the whole PasswordView is
            // made visible.
            PasswordView view = findViewById(R.id.remote_input_password);
            editText = (EditText) view.findViewById(R.id.password_et);
            view.setVisibility(VISIBLE);
        } else {
            editText = findViewById(R.id.remote_input);
            editText.setVisibility(VISIBLE);
            // "number", "phone" and "email" map to their input classes. "text", a missing style or
            // any unknown style gives plain text.
            if ("number".equals(style)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("phone".equals(style)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if ("email".equals(style)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        String hint = property.getString("hint");
        // A null or empty hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    /**
     * Left empty, so the listener passed in by ViewBuilder is never attached to this field.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {

    }

    @Override
    public void setValue(String value) {
        editText.setText(value);

    }
}
