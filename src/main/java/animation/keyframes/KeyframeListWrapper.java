/*
 * Keyframe list whose animation is a NumberKeyframeAnimation over the same list, with list access
 * and the static check inherited from the base.
 */
package animation.keyframes;

import animators.KeyframeAnimation;
import animators.NumberKeyframeAnimation;

import java.util.List;

public class KeyframeListWrapper extends BaseKeyframeData {
    public KeyframeListWrapper(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createKeyframeAnimation() {
        return new NumberKeyframeAnimation(values);
    }
}
