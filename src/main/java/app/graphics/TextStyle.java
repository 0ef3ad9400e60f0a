/*
 * Mutable set of text-rendering attributes exposed as public fields. The full constructor
 * delegates to update, so construction and later reuse assign all eleven fields in the same way.
 * hashCode mixes only some of those fields.
 */
package app.graphics;

@SuppressWarnings("unused")
public class TextStyle {
    public String fontFamily;
    public Justification justification;
    public String text;
    public float size;
    public float lineHeight;
    public float baselineShift;
    public int fillColor;
    public int strokeColor;
    public float strokeWidth;
    public int tracking;
    public boolean bold;

    public TextStyle(String fontFamily,
                     String text,
                     float size,
                     Justification justification,
                     int tracking,
                     float lineHeight,
                     float baselineShift,
                     int fillColor,
                     int strokeColor,
                     float strokeWidth,
                     boolean bold) {
        update(fontFamily, text, size, justification, tracking, lineHeight, baselineShift, fillColor,
                strokeColor, strokeWidth, bold);
    }

    /**
     * Leaves strings and justification null. hashCode dereferences fontFamily, text and
     * justification, so all three must be set, through update or the fields, before it is called.
     */
    public TextStyle() {
    }

    public void update(
            String fontFamily,
            String text,
            float size,
            Justification justification,
            int tracking,
            float lineHeight,
            float baselineShift,
            int fillColor,
            int strokeColor,
            float strokeWidth,
            boolean bold) {
        this.fontFamily = fontFamily;
        this.text = text;
        this.size = size;
        this.justification = justification;
        this.tracking = tracking;
        this.lineHeight = lineHeight;
        this.baselineShift = baselineShift;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.bold = bold;
    }

    /**
     * baselineShift, strokeColor, strokeWidth and bold are not part of the hash. Two styles
     * differing only in these fields hash the same.
     */
    @Override
    public int hashCode() {
        int result = fontFamily.hashCode() * 31 + text.hashCode();
        // The float sum is truncated to int. For example, a result of 100 with size 12.7 gives
        // 3112.7, which becomes 3112.
        result = (int) (31 * result + size);
        result = 31 * result + justification.ordinal();
        result = 31 * result + tracking;
        // Non-negative floats have zero high bits after widening, so the XOR keeps the raw bits.
        // For lineHeight 1.0f this adds 1065353216 (0x3F800000). Negative floats sign-extend, and
        // the XOR inverts their low 32 bits.
        long temp = Float.floatToRawIntBits(lineHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fillColor;
        return result;
    }

    /**
     * The ordinal feeds hashCode, so reordering these constants changes hash values.
     */
    public enum Justification {
        LEFT_ALIGN,
        RIGHT_ALIGN,
        CENTER
    }
}
