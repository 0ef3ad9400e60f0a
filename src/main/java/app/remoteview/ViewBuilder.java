/*
 * Builds remote view trees from bundles and moves values in and out of them by name. create maps a
 * bundle's "type" to one of the remote view classes, tags the view with its "name", attaches the
 * shared click listener and applies any default "value". collectValues and applyValues walk the
 * tree children-first, reading or writing each named ValueView through the same tag key.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewBuilder {
    /**
     * Key under which each view's name is stored with setTag. getViewName and setViewName must
     * both use it.
     */
    private static final int tagKey = -260801652;

    public static View create(Context context, Bundle viewBundle, View.OnClickListener listener) {
        String type = viewBundle.getString("type");
        String name = viewBundle.getString("name", null);
        String defaultValue = viewBundle.getString("value", null);
        Bundle layout = viewBundle.getBundle("layout");
        if (layout == null) {
            layout = Bundle.EMPTY;
        }
        Bundle property = viewBundle.getBundle("property");
        // A missing property bundle becomes Bundle.EMPTY, so every view constructor reads its
        // defaults from it.
        if (property == null) {
            property = Bundle.EMPTY;
        }
        View view = null;
        // An unknown type matches no case, so null is returned with no name, listener or value
        // applied.
        switch (type) {
            case "text":
                view = new RemoteTextView(context, property);
                break;
            case "button":
                view = new ButtonView(context, property);
                break;
            case "input":
                view = new InputView(context, property);
                break;
            case "image":
                view = new RemoteImageView(context, property);
                break;
            case "checkbox":
                view = new CheckBoxView(context, property);
                break;
            case "space":
                view = new SpaceView(context, property);
                break;
            case "column":
                view = new ColumnView(context, property, listener);
                break;
            case "row":
                view = new RowView(context, property, listener);
                break;
        }
        if (view != null) {
            setViewName(view, name);
            view.setOnClickListener(listener);
        }
        // A default value reaches only ValueView types. A column ignores it, while a row is
        // emptied by it.
        if (view instanceof ValueView && defaultValue != null) {
            ((ValueView) view).setValue(defaultValue);
        }
        return view;
    }

    public static Bundle collectValues(View view) {
        // Climbs to the topmost View ancestor first, so values come from the whole tree, not just
        // from the subtree of the view that was clicked.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        Bundle result = new Bundle();
        collectInto(view, result);
        return result;
    }

    public static void applyValues(View view, Bundle values) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are filled before the view itself.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                applyValues(child, values);
            }
        }
        if (view instanceof ValueView) {
            String viewName = ViewBuilder.getViewName(view);
            // A named ValueView with no key in values receives null, so an input is emptied and a
            // checkbox unchecked. Unnamed or empty-named views are skipped.
            if (!TextUtils.isEmpty(viewName)) {
                ((ValueView) view).setValue(values.getString(viewName));
            }
        }
    }

    public static String getViewName(View view) {
        Object tag = view.getTag(tagKey);
        // Anything other than a String tag, including a tag that was never set, gives null.
        if (tag instanceof String) {
            return (String) tag;
        }
        return null;
    }


    public static void setViewName(View view, String name) {
        view.setTag(tagKey, name);
    }

    private static void collectInto(View view, Bundle result) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // If two views share a name, the later one visited wins, because putString
                // overwrites the earlier entry.
                collectInto(viewGroup.getChildAt(i), result);
            }
        }
        if (view instanceof ValueView) {
            String viewName = getViewName(view);
            if (!TextUtils.isEmpty(viewName)) {
                result.putString(viewName, ((ValueView) view).getValue());
            }
        }
    }

}
