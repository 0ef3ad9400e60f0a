/*
 * An ImageView that fits its drawable into the view once and then supports pinch zoom, double-tap
 * zoom and dragging, all through one Matrix in MATRIX scale mode. A one-shot global layout
 * listener computes the fit scale, which becomes minScale, and sets maxScale to three times it.
 * Touches go to ScaleGestureHandler, which feeds a GestureDetector for double taps and scrolls and
 * a ScaleGestureDetector for pinches. Every change goes through scaleAroundPoint or translateBy,
 * which post-multiply imageMatrix, pull it back with constrainMatrix and reapply it. ZoomAnimator
 * moves the zoom to a target in small steps, and pendingFocusPoint marks a pinch in progress.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import common.Logger;

public class ScaleImageView extends ImageView implements View.OnTouchListener {
    /**
     * The only record of the image's position and zoom. It is only ever translated and uniformly
     * scaled, so its MSCALE_X entry is the current zoom that getScale reads.
     */
    private final Matrix imageMatrix = new Matrix();
    private float maxScale;
    private float minScale;
    private ScaleGestureHandler gestureDetector;
    /**
     * Set in onScaleBegin and cleared in onScaleEnd, so it is non-null exactly while a pinch is in
     * progress. The pinch scales around this fixed starting point rather than the moving focus.
     */
    private ScalePoint pendingFocusPoint;
    private float[] matrixValues = new float[9];

    public ScaleImageView(Context context, AttributeSet arrts) {
        super(context, arrts);
        super.setScaleType(ScaleType.MATRIX);

        getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Drawable d = getDrawable();
                        if (d == null) {
                            Logger.log("ScaleImageView", "onGlobalLayout getDrawable() is null");
                            return;
                        }
                        // Unregistering once an image is there makes the initial fit run once,
                        // also for an image set after the first layout. Later layout changes do
                        // not refit the image.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = getWidth();
                        int height = getHeight();

                        int dWidth = d.getIntrinsicWidth();
                        int dHeight = d.getIntrinsicHeight();

                        float scale;
                        // For a 1080x1920 view and a 2160x1000 image, only the width overflows, so
                        // scale is 1080/2160 = 0.5, giving minScale 0.5 and maxScale 1.5. When
                        // both or neither dimension overflows, the smaller ratio is used, so a
                        // 540x960 image gets min(2, 2) = 2 and is enlarged to fill the view.
                        if( dWidth > width && dHeight <= height ) {
                            scale = 1.0f*width / dWidth;
                        } else if (dHeight > height && dWidth <= width ) {
                            scale = 1.0f*height / dHeight;
                        } else {
                            scale = Math.min(1.0f*width / dWidth, 1.0f*height / dHeight);
                        }

                        minScale = scale;
                        maxScale = scale * 3.0f;

                        // Centres the image first, using integer division, then scales around the
                        // view's centre so it stays centred. In the example above the offset is
                        // (-540, 460).
                        imageMatrix.postTranslate(
                                (width-dWidth) / 2,
                                (height-dHeight) / 2);
                        imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                        setImageMatrix(imageMatrix);
                    }
                });

        gestureDetector = new ScaleGestureHandler(context, gestureListener);
        setOnTouchListener(this);
    }

    /**
     * Maps the drawable's intrinsic bounds through imageMatrix to find where the image sits on
     * screen. Returns null when there is no drawable, which constrainMatrix treats as nothing to
     * do.
     */
    private RectF getMatrixRectF() {
        Drawable d = getDrawable();
        if (d == null) {
            Logger.log("ScaleImageView", "getMatrixRectF getDrawable() is null");
            return null;
        }
        RectF matrixRectF = new RectF();

        matrixRectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(matrixRectF);

        return matrixRectF;
    }

    // Keeps the image centred when smaller than the view, otherwise removes gaps at the edges
    private void constrainMatrix() {
        RectF matrixRectF = getMatrixRectF();
        if (matrixRectF == null) return;
        float deltaX = 0, deltaY = 0;
        int width = getWidth(), height = getHeight();

        // For example, an 800-wide image spanning 100 to 900 in a 1080-wide view has its centre
        // moved from 500 to 540, so deltaX is 40.
        if (matrixRectF.width() < width) {
            float midX = width * 0.5f;
            float rectMidX = matrixRectF.right - matrixRectF.width() * 0.5f;
            deltaX = midX - rectMidX;
        } else if (matrixRectF.left > 0) {
            deltaX = 0 - matrixRectF.left;
        } else if (matrixRectF.right < width) {
            deltaX = width - matrixRectF.right;
        }

        if (matrixRectF.height() < height) {
            float midY = height * 0.5f;
            float rectMidY = matrixRectF.bottom - matrixRectF.height() * 0.5f;
            deltaY = midY - rectMidY;
        } else if (matrixRectF.top > 0) {
            deltaY = 0 - matrixRectF.top;
        } else if (matrixRectF.bottom < height) {
            deltaY = height - matrixRectF.bottom;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }

    private class ScaleGestureHandler extends GestureDetector {
        private ScaleGestureDetector scaleDetector;

        public ScaleGestureHandler(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Each pinch step multiplies the current zoom by the detector's factor without
                    // clamping; the bounds are enforced only when the gesture ends.
                    scaleAroundPoint(detector.getScaleFactor(), pendingFocusPoint);

                    setImageMatrix(imageMatrix);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    pendingFocusPoint = new ScalePoint(detector.getFocusX(), detector.getFocusY());
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // After a pinch, a zoom at or past either bound is animated to that bound
                    // around the pinch's starting point. The animator keeps its own reference to
                    // that point, so clearing the field next does not affect it.
                    if (getScale() >= maxScale) {
                        animateZoom(maxScale, pendingFocusPoint);
                    } else if (getScale() < minScale) {
                        animateZoom(minScale, pendingFocusPoint);
                    }
                    pendingFocusPoint = null;
                }

            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees only the events the gesture detector did not report as
            // handled. onScroll returns false, so drag events still reach it.
            if (super.onTouchEvent(event)) {
                return true;
            }
            return scaleDetector.onTouchEvent(event);
        }
    }

    private class ScalePoint {
        public float posX;
        public float posY;

        public ScalePoint(float x, float y) {
            this.posX = x;
            this.posY = y;
        }
    }

    private boolean isScaling() {
        return pendingFocusPoint != null;
    }

    /**
     * True while the last step still moves toward the target: a factor above 1 continues while
     * below the target, and a factor below 1 while above it.
     */
    private boolean shouldContinueZoom(float scale,
                               float currentFactor, float targetFactor){
        return (scale > 1 && currentFactor < targetFactor)
                || (scale < 1 && targetFactor < currentFactor);
    }

    private void scaleAroundPoint(float scale, ScalePoint scaleCenterPoint) {
        if(scaleCenterPoint == null) {
            Logger.log("ScaleImageView", "scaleCenterPoint is null");
            return;
        }
        imageMatrix.postScale(scale, scale, scaleCenterPoint.posX, scaleCenterPoint.posY);
        constrainMatrix();
        setImageMatrix(imageMatrix);
    }

    private class ZoomAnimator implements Runnable {
        private float targetScale;
        private float stepScale;
        private ScalePoint focusPoint;

        public ZoomAnimator(float target, ScalePoint focusPoint) {
            this.targetScale = target;
            this.focusPoint = focusPoint;
            stepScale = getScale() < target ? 1.07f : 0.93f;
        }

        /**
         * Zooming from 1.0 to 1.5 multiplies by 1.07 on each run. After six runs the scale is
         * about 1.5007, the check fails, and a final factor of 1.5 / 1.5007 lands on the target.
         */
        public void run() {
             scaleAroundPoint(stepScale, focusPoint);
            final float currentStepScale = getScale();

            if (shouldContinueZoom(stepScale, currentStepScale, this.targetScale) ) {
                // Re-posts itself to the view's message queue, so the steps run one per queued
                // message instead of all in a single call.
                post(this);
            } else if (currentStepScale != 0) {
                float deltaScale = targetScale / currentStepScale;
                scaleAroundPoint(deltaScale, focusPoint);
            }
        }
    }

    private void animateZoom(float targetFactor, ScalePoint focusPoint) {
        ZoomAnimator zoomAnimator = new ZoomAnimator(targetFactor, focusPoint);
        post(zoomAnimator);
    }

    GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            final ScalePoint scaleCenterPoint = new ScalePoint(event.getX(), event.getY());
            // A double tap toggles the zoom: below maxScale it zooms to maxScale at the tap point,
            // otherwise it zooms back to minScale.
            animateZoom(getScale() < maxScale ? maxScale : minScale, scaleCenterPoint);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY) {
            // Dragging is ignored during a pinch. The scroll distances are negated because
            // GestureDetector reports them as the previous position minus the current one.
            if (!isScaling()) {
                translateBy(-distanceX, -distanceY);
            }
            return false;
        }

    };


    private void translateBy(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        constrainMatrix();
        setImageMatrix(imageMatrix);
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
