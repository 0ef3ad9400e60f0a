/*
 * Horizontal container that builds each bundle in the "views" property list through
 * ViewBuilder.create and lays them out in a row, centred vertically. It also implements ValueView,
 * but setting a value removes every child built in the constructor.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RowView extends LinearLayout implements ValueView {
    private String value;

    public RowView(Context context, Bundle property, View.OnClickListener listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ArrayList<Bundle> views = property.getParcelableArrayList("views");
        for (int i = 0; i < views.size(); i++) {
            Bundle viewBundle = views.get(i);
            Bundle layout = viewBundle.getBundle("layout");
            if (layout == null) {
                layout = Bundle.EMPTY;
            }
            LayoutParams layoutParams = null;
            {
                // Width wins over weight. An Integer "width" fixes the width in pixels. Failing
                // that, a Float "weight" gives a zero width that takes a share of the leftover
                // space; for example, weights 1f and 2f split it one third to two thirds. With
                // neither entry the child wraps its content.
                Object width = layout.get("width");
                if (width instanceof Integer) {
                    layoutParams = new LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    Object weight = layout.get("weight");
                    if (weight instanceof Float) {
                        layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) weight);
                    }
                }
            }
            if (layoutParams == null) {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Each child gets the same listener the row was built with.
            addView(ViewBuilder.create(context, viewBundle, listener), layoutParams);
        }

    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Left empty, so ViewBuilder's call does not make the row clickable. The children already have
     * the listener.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
    }


    @Override
    public void setValue(String value) {
        this.value = value;
        // Any value, null included, clears the children and nothing rebuilds them.
        // ViewBuilder.create calls this when the bundle has a "value", and applyValues calls it
        // for a named row after filling its children.
        removeAllViews();
    }
}
