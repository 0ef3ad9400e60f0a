/*
 * Stand-in for the maker's UI library class miuix.preference.TextPreference (not served):
 * an AndroidX Preference that shows a value text at the row's end (view id v_2.t).
 */
package miuix.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class TextPreference extends Preference {
    private CharSequence mText;

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setText(CharSequence text) {
        if (!TextUtils.equals(mText, text)) {
            mText = text;
            notifyChanged();
        }
    }

    public void setText(int textResId) {
        setText(getContext().getText(textResId));
    }

    public CharSequence getText() {
        return mText;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.itemView.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView textView = widgetFrame.findViewById(v_2.t);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setId(v_2.t);
            widgetFrame.addView(textView);
        }
        widgetFrame.setVisibility(View.VISIBLE);
        textView.setText(mText);
        textView.setVisibility(TextUtils.isEmpty(mText) ? View.GONE : View.VISIBLE);
    }
}
