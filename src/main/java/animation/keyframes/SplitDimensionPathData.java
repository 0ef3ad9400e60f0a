/*
 * Animatable point made of two separate number values for x and y. createKeyframeAnimation builds
 * each axis's animation and joins them in a SplitDimensionAnimation.
 */
package animation.keyframes;

import animators.KeyframeAnimation;
import animators.SplitDimensionAnimation;

import java.util.List;

/**
 * Holds separate animatable values for the x and y dimensions of a path and combines
 * them into one animation.
 */
public class SplitDimensionPathData implements AnimatableValue {
    private final AnimatableNumber xDimension;
    private final AnimatableNumber yDimension;

    public SplitDimensionPathData(AnimatableNumber xDimension, AnimatableNumber yDimension) {
        this.xDimension = xDimension;
        this.yDimension = yDimension;
    }

    @Override
    public KeyframeAnimation createKeyframeAnimation() {
        return new SplitDimensionAnimation(xDimension.createKeyframeAnimation(), yDimension.createKeyframeAnimation());
    }

    @Override
    public List getKeyframes() {
        // No combined keyframe list exists, so this always throws, and callers must rely on
        // isStatic or the animation instead.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        // Static only when both axes are static.
        return xDimension.isStatic() && yDimension.isStatic();
    }
}
