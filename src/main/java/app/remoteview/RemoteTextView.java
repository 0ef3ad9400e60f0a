/*
 * Text view whose value is shown with clickable links. setValue stores the raw string and passes
 * it to LinkTextHelper, and a clicked link opens a web view activity for its url. The constructor
 * reads optional styling from the property bundle, and each entry is applied only when it has the
 * exact expected type.
 */
package app.remoteview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.account.R;

import account.cloud.PassportWebViewIntents;

import account.risk.LinkTextHelper;
import account.risk.LinkTextHelper.LinkClickListener;

public class RemoteTextView extends FrameLayout implements ValueView {
    private TextView textView;
    private String value;

    public RemoteTextView(Context context, Bundle property) {
        super(context);
        inflate(context, R.layout.remote_text, this);
        textView = (TextView) findViewById(R.id.remote_text);
        {
            Object alignCenter = property.get("alignCenter");
            // Only a Boolean true centres the text. The string "true", or no entry at all, keeps
            // the layout's gravity.
            if (alignCenter instanceof Boolean && (Boolean) alignCenter) {
                textView.setGravity(Gravity.CENTER);
            }
        }
        {
            Object textSizePx = property.get("textSizePx");
            // The size must be a Float in raw pixels; for example, 42f gives 42 px text no matter
            // what font scale the user has set. An Integer entry is ignored.
            if (textSizePx instanceof Float) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) textSizePx);
            }
        }
        {
            Object textColor = property.get("textColor");
            // Must be an Integer colour such as 0xFF000000, which is opaque black in ARGB. Other
            // types are ignored.
            if (textColor instanceof Integer) {
                textView.setTextColor((Integer) textColor);
            }
        }

    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        if (listener == null) {
            textView.setOnClickListener(null);
        } else {
            // A click anywhere on the text reports this RemoteTextView as the source.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(RemoteTextView.this);
                }
            });
        }
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        // The link opener keeps only the application context, not the view's own context.
        LinkTextHelper.applyLinkedText(textView, value, new LinkOpener(getContext().getApplicationContext()), false);
    }

    private static class LinkOpener implements LinkClickListener {
        public final Context context;

        public LinkOpener(Context context) {
            this.context = context;
        }

        @Override
        public void onLinkClick(TextView textView, String url) {
            Intent intent = PassportWebViewIntents.createWebViewIntentForUrl(context, url);
            // NEW_TASK is required because the activity is started from an application context,
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
