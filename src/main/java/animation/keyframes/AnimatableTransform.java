/*
 * Holds the animatable parts of a layer transform as immutable fields: anchor point, position,
 * scale, rotation, opacity with start and end opacity, skew and skew angle. createAnimation wraps
 * this object in a TransformAnimation, and toContent returns null, so the transform yields no
 * drawable content of its own.
 */
package animation.keyframes;

import animators.TransformAnimation;

import com.airbnb.lottie.d0_2;

import contents.Content;

import layers.Layer;

import models.ContentModel;

public class AnimatableTransform implements ContentModel {

    private final KeyframeData anchorPoint;
    private final AnimatableValue position;
    private final AnimatableScale scale;
    private final AnimatableNumber rotation;
    private final AnimatableOpacity opacity;
    private final AnimatableNumber startOpacity;
    private final AnimatableNumber endOpacity;
    private final AnimatableNumber skew;
    private final AnimatableNumber skewAngle;

    /**
     * Leaves every part null, so any reader of the getters must handle null parts.
     */
    public AnimatableTransform() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Parameter order differs from field order: skew and skewAngle come before startOpacity and
     * endOpacity, and callers must pass them in that order.
     */
    public AnimatableTransform(KeyframeData anchorPoint,
                               AnimatableValue position,
                               AnimatableScale scale,
                               AnimatableNumber rotation,
                               AnimatableOpacity opacity,
                               AnimatableNumber skew,
                               AnimatableNumber skewAngle, AnimatableNumber startOpacity, AnimatableNumber endOpacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    public KeyframeData getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableNumber getSkewAngle() {
        return skewAngle;
    }

    public AnimatableOpacity getOpacity() {
        return opacity;
    }

    public AnimatableValue getPosition() {
        return position;
    }

    public AnimatableNumber getRotation() {
        return rotation;
    }

    public AnimatableScale getScale() {
        return scale;
    }

    public AnimatableNumber getStartOpacity() {
        return startOpacity;
    }

    public AnimatableNumber getEndOpacity() {
        return endOpacity;
    }

    public AnimatableNumber getSkew() {
        return skew;
    }

    public TransformAnimation createAnimation() {
        return new TransformAnimation(this);
    }

    @Override
    public Content toContent(d0_2 drawable, Layer layer) {
        return null;
    }
}
