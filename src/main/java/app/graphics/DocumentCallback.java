/*
 * Listener with two callbacks: a changed value paired with a ValueCallback, and a layer change
 * carrying a progress value plus a second layer.
 */
package app.graphics;

import java.util.List;

import callback.ValueCallback;

public interface DocumentCallback {

    void onValueChanged(Object value, @SuppressWarnings("unused") ValueCallback keyPath);

    void onLayerChanged(ImmersionUtils layer, int progress, @SuppressWarnings("unused") List contentsProgresses, ImmersionUtils layerProjectedBefore);
}
