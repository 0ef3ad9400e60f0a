/*
 * Stroke content that paints with an animated solid color and an optional animated color filter.
 * The constructor hands the stroke model's cap, join, miter limit, opacity, width and dash
 * settings to BaseStrokeContent, then registers the color animation on the layer with this object
 * as its update listener. draw sets the paint from the animations and lets the base class do the
 * stroking.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import animation.BaseKeyframeAnimation;
import animation.ColorKeyframeAnimation;
import animation.ValueCallbackKeyframeAnimation;

import com.airbnb.lottie.d0_2;
import com.airbnb.lottie.h0_2;

import layers.BaseLayer;

import model.ShapeStroke;

import value.ValueCallback;

public class ColorLayer extends BaseStrokeContent {
    private final BaseKeyframeAnimation colorAnimation;
    private BaseKeyframeAnimation colorFilterAnimation;
    private final boolean hidden;
    private final BaseLayer layer;
    private final String name;

    public ColorLayer(d0_2 lottieDrawable, BaseLayer layer, ShapeStroke solidLayer) {
        super(lottieDrawable, layer, solidLayer.getCapType().toPaintCap(), solidLayer.getJoinType().toPaintJoin(), solidLayer.getMiterLimit(), solidLayer.getOpacity(), solidLayer.getWidth(), solidLayer.getLineDashPattern(), solidLayer.getDashOffset());
        this.layer = layer;
        this.name = solidLayer.getName();
        this.hidden = solidLayer.isHidden();
        BaseKeyframeAnimation anim = solidLayer.getColor().createAnimation();
        this.colorAnimation = anim;
        anim.addUpdateListener(this);
        layer.addAnimation(anim);
    }

    @Override
    public void addValueCallback(Object property, ValueCallback callback) {
        super.addValueCallback(property, callback);
        if (property == h0_2.b) {
            this.colorAnimation.setValueCallback(callback);
        } else if (property == h0_2.K) {
            BaseKeyframeAnimation filterAnimation = this.colorFilterAnimation;
            if (filterAnimation != null) {
                this.layer.removeAnimation(filterAnimation);
            }
            if (callback == null) {
                this.colorFilterAnimation = null;
                return;
            }
            ValueCallbackKeyframeAnimation callbackAnimation = new ValueCallbackKeyframeAnimation(callback);
            this.colorFilterAnimation = callbackAnimation;
            callbackAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (this.hidden) {
            return;
        }
        this.paint.setColor(((ColorKeyframeAnimation) this.colorAnimation).getIntValue());
        BaseKeyframeAnimation filterAnimation = this.colorFilterAnimation;
        if (filterAnimation != null) {
            this.paint.setColorFilter((ColorFilter) filterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return this.name;
    }
}
