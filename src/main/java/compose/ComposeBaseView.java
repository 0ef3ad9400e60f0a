/*
 * Abstract base view that passes null to its superclass constructor.
 */
package compose;

import androidx.compose.ui.platform.x0_2;

abstract class ComposeBaseView extends x0_2 implements ui.ComposeElement {
    protected ComposeBaseView() {
        super(null);
    }
}
