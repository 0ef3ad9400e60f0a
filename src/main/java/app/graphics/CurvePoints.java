/*
 * Groups two control points and a vertex as mutable PointF objects. The setters change the
 * existing points in place, so any reference obtained from a getter sees later updates. The
 * three-argument constructor keeps the caller's PointF objects themselves, which stay shared with
 * the caller.
 */
package app.graphics;

import android.graphics.PointF;

/**
 * Tangents and path vertex of a curve point.
 */
public class CurvePoints {
    private final PointF cp1;
    private final PointF cp2;
    private final PointF vertex;

    /**
     * All three points start at (0, 0).
     */
    public CurvePoints() {
        cp1 = new PointF();
        cp2 = new PointF();
        vertex = new PointF();
    }

    public CurvePoints(PointF cp1, PointF cp2, PointF vertex) {
        this.cp1 = cp1;
        this.cp2 = cp2;
        this.vertex = vertex;
    }

    public PointF getCp1() {
        return cp1;
    }

    public PointF getCp2() {
        return cp2;
    }

    public PointF getVertex() {
        return vertex;
    }

    public void setCp1(float x, float y) {
        cp1.set(x, y);
    }

    public void setCp2(float x, float y) {
        cp2.set(x, y);
    }

    public void setVertex(float x, float y) {
        vertex.set(x, y);
    }

    @Override
    public String toString() {
        // The vertex is printed first, with two decimals per coordinate, for example "v=1.00,2.50
        // cp1=0.00,0.00 cp2=3.00,4.00". The decimal separator follows the default locale.
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
                vertex.x, vertex.y, cp1.x, cp1.y, cp2.x, cp2.y);
    }
}
