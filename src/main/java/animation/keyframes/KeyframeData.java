package animation.keyframes;

import animators.KeyframeAnimation;
import animators.PathKeyframeAnimation;
import animators.PointKeyframeAnimation;

import frames.Keyframe;

import java.util.List;

/**
 * Animatable value backed by a list of keyframes. Whether the first keyframe is fixed
 * ({@link Keyframe#isFixed()}) decides if the keyframes are turned into a
 * {@link PathKeyframeAnimation} or a {@link PointKeyframeAnimation}.
 */
public class KeyframeData implements AnimatableValue {

    private final List keyframes;

    public KeyframeData(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public KeyframeAnimation createKeyframeAnimation() {
        // Only the first keyframe is checked. An empty list throws IndexOutOfBoundsException here.
        if (((Keyframe) keyframes.get(0)).isFixed()) {
            return new PointKeyframeAnimation(keyframes);
        } else {
            return new PathKeyframeAnimation(keyframes);
        }
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // The value is static only with exactly one fixed keyframe. Unlike BaseKeyframeData, an
        // empty list does not count as static.
        return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isFixed();
    }
}
