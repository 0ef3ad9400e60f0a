/*
 * Remote button. The constructor inflates a layout holding two buttons, shows the one that matches
 * the "style" property and keeps it as the target for text and clicks. setValue stores the string
 * and shows it as the label, and getValue returns the stored string.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.xiaomi.account.R;

import common.Logger;

public class ButtonView extends FrameLayout implements ValueView {
    private Button button;
    private String value;

    public ButtonView(Context context, Bundle property) {
        super(context);
        inflate(context, R.layout.remote_button, this);
        // A missing "style" counts as "normal". Any other unknown style is logged and also falls
        // back to the normal button.
        String style = property.getString("style", "normal");
        if ("normal".equals(style)) {
            button = (Button) findViewById(R.id.remote_button_normal);
        } else if ("highlight".equals(style)) {
            button = (Button) findViewById(R.id.remote_button_highlight);
        } else {
            Logger.log("RemoteButtonView", "unknown style " + style);
            button = (Button) findViewById(R.id.remote_button_normal);
        }
        // Only the chosen button is made visible here; the other is left as the layout defines it.
        button.setVisibility(VISIBLE);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        if (listener == null) {
            button.setOnClickListener(null);
        } else {
            // The wrapper reports this ButtonView as the click source, not the inner Button, so
            // the listener can read the name tag ViewBuilder put on the outer view.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(ButtonView.this);
                }
            });
        }

    }

    @Override
    public void setValue(String value) {
        this.value = value;
        button.setText(value);
    }
}
