/*
 * Turns an HTML string into TextView text whose links call a listener instead of opening their
 * URL. Html parses the anchors into URLSpans, each is swapped for a ClickableSpan over the same
 * range with the same flags, and LinkMovementMethod makes those spans respond to taps. The two set
 * methods differ only in taking a resource id or a literal string, and both also apply the 15.5sp
 * size and text color.
 */
package account.risk;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.ColorRes;

public abstract class LinkTextHelper {
    public static void setLinkedTextRes(final TextView textView, int linkedText, LinkClickListener clickListener) {
        Resources resources = textView.getResources();
        String linkedTextStr = resources.getString(linkedText);
        applyLinkedText(textView, linkedTextStr, clickListener, true);
    }

    public static void setLinkedText(final TextView textView, String linkedText, LinkClickListener clickListener) {
        applyLinkedText(textView, linkedText, clickListener, true);
    }

    public static void applyLinkedText(final TextView textView, String linkedText, final LinkClickListener clickListener, boolean updateTextStyle) {
        final Resources resources = textView.getResources();
        Spanned spanned = Html.fromHtml(linkedText, Html.FROM_HTML_MODE_LEGACY);
        textView.setText(spanned);
        // The text is set, then read back, so the builder copies the spans exactly as the TextView
        // stores them.
        CharSequence text = textView.getText();
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] spans = builder.getSpans(0, text.length(), URLSpan.class);
        // replace each URLSpan with a ClickableSpan that reports the url to the listener
        for (URLSpan span : spans) {
            // Range and flags are read before removeSpan, since a removed span no longer reports
            // them.
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flag = builder.getSpanFlags(span);
            // Each url is captured for its own span, so every link reports its own href; with a
            // null listener, taps do nothing.
            final String url = span.getURL();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (clickListener != null) {
                        clickListener.onLinkClick(textView, url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link look with ColorRes.link_color and no underline.
                    ds.setColor(resources.getColor(ColorRes.link_color));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, start, end, flag);
            // Removing the URLSpan leaves only the listener span on that range, so a tap does not
            // also open the URL.
            builder.removeSpan(span);
        }
        textView.setLinksClickable(true);
        // Passing false keeps the caller's text size and color.
        if (updateTextStyle) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
            textView.setTextColor(resources.getColor(ColorRes.text_color));
        }
        textView.setText(builder);
        // Without LinkMovementMethod, taps would never reach ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface LinkClickListener {
        /**
         * schema receives the anchor's href as written in the HTML.
         */
        void onLinkClick(TextView textView, String schema);
    }
}
