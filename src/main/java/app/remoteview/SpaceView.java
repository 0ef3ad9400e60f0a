/*
 * Empty filler view that only stores a value string. It has no content of its own and is hidden
 * from accessibility services.
 */
package app.remoteview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class SpaceView extends View implements ValueView {
    private String value;

    public SpaceView(Context context, Bundle property) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
