/*
 * Shared base for keyframe-list values that keeps the raw list and returns it unchanged from
 * getKeyframes.
 */
package animation.keyframes;

import frames.Keyframe;

import java.util.Arrays;
import java.util.List;

abstract class BaseKeyframeData implements AnimatableValue {

    final List values;

    BaseKeyframeData(List values) {
        this.values = values;
    }

    @Override
    public List getKeyframes() {
        return values;
    }

    @Override
    public boolean isStatic() {
        // Static when the list is empty or holds exactly one fixed keyframe. One unfixed keyframe,
        // or any two keyframes, is not static.
        return values.isEmpty() || (values.size() == 1 && ((Keyframe) values.get(0)).isFixed());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (!values.isEmpty()) {
            sb.append("values=").append(Arrays.toString(values.toArray()));
        }

        return sb.toString();
    }

}
