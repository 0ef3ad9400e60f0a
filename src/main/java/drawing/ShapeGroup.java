/*
 * Turns a trim-path model's start, end and offset values into three keyframe animations registered
 * on the layer, and relays each of their value changes to every listener added through
 * addListener. It draws nothing itself and ignores setContents; consumers read the animations, the
 * hidden flag and the type through the getters.
 */
package drawing;

import animation.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

import layers.BaseLayer;

import model.ShapeTrimPath;

public class ShapeGroup implements Content, BaseKeyframeAnimation.AnimationListener {
    private final BaseKeyframeAnimation firstAnimation;
    private final boolean hidden;
    private final List listeners = new ArrayList();
    private final ShapeTrimPath.Type mergeMode;
    private final BaseKeyframeAnimation secondAnimation;
    private final BaseKeyframeAnimation thirdAnimation;
    private final String name;

    public ShapeGroup(BaseLayer layer, ShapeTrimPath shape) {
        this.name = shape.getName();
        this.hidden = shape.isHidden();
        this.mergeMode = shape.getType();
        this.firstAnimation = shape.getStart().createAnimation();
        this.secondAnimation = shape.getEnd().createAnimation();
        this.thirdAnimation = shape.getOffset().createAnimation();
        layer.addAnimation(this.firstAnimation);
        layer.addAnimation(this.secondAnimation);
        layer.addAnimation(this.thirdAnimation);
        this.firstAnimation.addUpdateListener(this);
        this.secondAnimation.addUpdateListener(this);
        this.thirdAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((BaseKeyframeAnimation.AnimationListener) this.listeners.get(i)).onValueChanged();
        }
    }

    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
    }

    /**
     * No removal method exists, so added listeners stay for the group's lifetime.
     */
    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Animation built from the model's end value.
     */
    public BaseKeyframeAnimation getSecondAnimation() {
        return this.secondAnimation;
    }

    /**
     * Animation built from the model's offset value.
     */
    public BaseKeyframeAnimation getThirdAnimation() {
        return this.thirdAnimation;
    }

    /**
     * Animation built from the model's start value.
     */
    public BaseKeyframeAnimation getFirstAnimation() {
        return this.firstAnimation;
    }

    ShapeTrimPath.Type getMergeMode() {
        return this.mergeMode;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
