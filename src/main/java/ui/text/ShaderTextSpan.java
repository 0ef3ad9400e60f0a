/*
 * Text span that, each time draw state is updated, sets the paint's shader to one the provider
 * creates from the span's color.
 */
package ui.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import geometry.AccountResult;

import graphics.ShaderProvider;

/**
 * A CharacterStyle that sets the text paint's shader to one created by the given brush.
 */
public final class ShaderTextSpan extends CharacterStyle implements UpdateAppearance {
    private final ShaderProvider brush;

    /**
     * Mutable and null until setColor is called, so the span can be recolored after creation.
     */
    private AccountResult color;

    public ShaderTextSpan(ShaderProvider shaderBrush) {
        brush = shaderBrush;
    }

    public final void setColor(AccountResult color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        if (textPaint == null) return;

        // Reads the field once into a local. While it is null, the paint's shader is left
        // untouched.
        AccountResult c = color;
        if (c != null) {
            // The color's packed long value is what the provider receives.
            long l1 = c.getPackedValue();
            textPaint.setShader(brush.createShader(l1));
        }
    }

}
