/*
 * Resolves typefaces from the app's font assets for Lottie drawables using two caches. One maps a
 * family to its base typeface, loaded from fonts/<family>.ttf. The other maps a family and style
 * pair to the styled result. getTypeface checks the pair cache first, then loads the family and
 * derives the style.
 */
package app.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import app.graphics.MutablePair;

import app.log.AppLog;

public class FontCache {
    private final AssetManager assets;
    private final Map typefaceByKey = new HashMap();
    /**
     * One mutable key is refilled on every lookup, so a cache hit allocates nothing.
     */
    private final MutablePair key = new MutablePair();
    private final Map typefaceByName = new HashMap();
    private String extension = ".ttf";

    public void attach(com.airbnb.lottie.a_2 composition) {
    }

    public FontCache(Drawable.Callback callback, com.airbnb.lottie.a_2 composition) {
        // Assets come only from a View's context; any other callback leaves assets null and only
        // logs a warning.
        if (!(callback instanceof View)) {
            AppLog.warn("LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }
        assets = ((View) callback).getContext().getAssets();
    }

    /**
     * Cached by family alone, so every style of a family shares one asset load; family Roboto
     * reads fonts/Roboto.ttf.
     */
    private Typeface loadTypeface(String fontFamily) {
        Typeface typeface = (Typeface) typefaceByName.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("fonts/");
        sb.append(fontFamily);
        sb.append(extension);
        Typeface createFromAsset = Typeface.createFromAsset(assets, sb.toString());
        typefaceByName.put(fontFamily, createFromAsset);
        return createFromAsset;
    }

    /**
     * Substring tests are case-sensitive: "Bold Italic" gives 3 (BOLD_ITALIC), "Italic" 2, "Bold"
     * 1, and anything else, including lowercase "bold", gives 0.
     */
    private Typeface applyStyle(Typeface tf, String style) {
        boolean italic = style.contains("Italic");
        boolean bold = style.contains("Bold");
        int styleFlags;
        if (italic && bold) {
            styleFlags = 3;
        } else if (italic) {
            styleFlags = 2;
        } else {
            styleFlags = bold ? 1 : 0;
        }
        if (tf.getStyle() == styleFlags) {
            return tf;
        }
        return Typeface.create(tf, styleFlags);
    }

    public Typeface getTypeface(String fontFamily, String fontStyle) {
        key.setPair(fontFamily, fontStyle);
        Typeface typeface = (Typeface) typefaceByKey.get(key);
        if (typeface != null) {
            return typeface;
        }
        Typeface typeface2 = applyStyle(loadTypeface(fontFamily), fontStyle);
        // Stored under an immutable Pair, which the lookup key matches by contents.
        typefaceByKey.put(new androidx.core.util.Pair<>(fontFamily, fontStyle), typeface2);
        return typeface2;
    }
}
