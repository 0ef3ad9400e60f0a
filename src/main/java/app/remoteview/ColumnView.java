/*
 * Vertical container built from the "views" list in its property bundle. Each child bundle goes
 * through ViewBuilder.create and is stacked at full width, centred horizontally. It is not a
 * ValueView, so it holds no value and is skipped when values are collected.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ColumnView extends LinearLayout {
    public ColumnView(Context context, Bundle property, View.OnClickListener listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ArrayList<Bundle> views = property.getParcelableArrayList("views");
        for (int i = 0; i < views.size(); i++) {
            Bundle viewBundle = views.get(i);
            Bundle layout = viewBundle.getBundle("layout");
            if (layout == null) {
                layout = Bundle.EMPTY;
            }
            LayoutParams layoutParams = null;
            {
                // Only an Integer "height" is used, in pixels; for example, 48 gives a full-width
                // child 48 px tall. Any other type, or no entry, falls back to WRAP_CONTENT.
                Object height = layout.get("height");
                if (height instanceof Integer) {
                    layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                }
            }
            if (layoutParams == null) {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The shared listener is passed down so nested views report their clicks to it.
            addView(ViewBuilder.create(context, viewBundle, listener), layoutParams);
        }

    }

    /**
     * Left empty, so ViewBuilder's call does not make the column itself clickable. The children
     * received the listener in the constructor.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
    }
}
