/*
 * Remote checkbox whose value is its checked state as the text "true" or "false".
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.xiaomi.account.R;

public class CheckBoxView extends FrameLayout implements ValueView {

    private CheckBox checkBox;

    public CheckBoxView(Context context, Bundle property) {
        super(context);
        inflate(context, R.layout.remote_checkbox, this);
        checkBox = (CheckBox) findViewById(R.id.remote_checkbox);
    }

    @Override
    public String getValue() {
        // String.valueOf gives exactly "true" or "false", which is what collectValues stores under
        // the view's name.
        return String.valueOf(checkBox.isChecked());
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        if (listener == null) {
            checkBox.setOnClickListener(null);
        } else {
            // The wrapper reports this CheckBoxView as the source, so the listener sees the named
            // view.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(CheckBoxView.this);
                }
            });
        }
    }

    @Override
    public void setValue(String value) {
        // Boolean.valueOf is true only for "true" in any letter case. Null, empty or any other
        // text unchecks the box; for example, "yes" gives false.
        checkBox.setChecked(Boolean.valueOf(value));
    }
}
