/*
 * Stand-in for the maker's UI library class miuix.appcompat.app.GroupButtonsConfig (not served):
 * the buttons of a fragment's bottom button group, made as real Buttons by
 * Fragment.addGroupButtons. Button 0 is the primary one, button 1 the secondary one.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GroupButtonsConfig {
    private final TreeMap<Integer, Spec> mSpecs;
    private final List<Button> mButtons = new ArrayList<>();
    private Button mPrimary;
    private Button mSecondary;

    private GroupButtonsConfig(TreeMap<Integer, Spec> specs) {
        mSpecs = specs;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    void createButtons(Context context) {
        mButtons.clear();
        mPrimary = null;
        mSecondary = null;
        for (java.util.Map.Entry<Integer, Spec> entry : mSpecs.entrySet()) {
            Spec spec = entry.getValue();
            Button button = new Button(context);
            button.setText(spec.text);
            button.setContentDescription(spec.contentDescription != null ? spec.contentDescription : spec.text);
            button.setOnClickListener(spec.listener);
            button.setEnabled(spec.enabled);
            button.setAllCaps(false);
            button.setSelected(spec.highlighted);
            mButtons.add(button);
            if (entry.getKey() == 0) {
                mPrimary = button;
            } else if (entry.getKey() == 1) {
                mSecondary = button;
            }
        }
    }

    List<Button> getButtons() {
        return mButtons;
    }

    public Button getPrimaryButton() {
        return mPrimary;
    }

    public Button getSecondaryButton() {
        return mSecondary;
    }

    private static class Spec {
        CharSequence text;
        View.OnClickListener listener;
        CharSequence contentDescription;
        boolean enabled;
        boolean highlighted;
    }

    public static class Builder {
        private final TreeMap<Integer, Spec> mSpecs = new TreeMap<>();

        /** A highlighted, enabled button. */
        public Builder setButton(int index, CharSequence text) {
            return setButton(index, text, null, null, true, true);
        }

        public Builder setButton(int index, CharSequence text, View.OnClickListener listener,
                CharSequence contentDescription, boolean enabled, boolean highlighted) {
            Spec spec = new Spec();
            spec.text = text;
            spec.listener = listener;
            spec.contentDescription = contentDescription;
            spec.enabled = enabled;
            spec.highlighted = highlighted;
            mSpecs.put(index, spec);
            return this;
        }

        public GroupButtonsConfig build() {
            return new GroupButtonsConfig(new TreeMap<>(mSpecs));
        }
    }
}
