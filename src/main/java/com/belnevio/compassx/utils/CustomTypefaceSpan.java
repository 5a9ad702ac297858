/*
 * Draws and measures the spanned text in a given Typeface object, so that the width measured and
 * the glyphs drawn agree. Both overrides go through one static helper, which swaps the paint's
 * typeface and fakes whatever bold or italic the surrounding text had but the new face lacks.
 */
package com.belnevio.compassx.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text in the given Typeface rather than a family
 * name, so fonts loaded from resources can be used on any API level.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        // The family name only satisfies TypefaceSpan's constructor; neither override here uses
        // it.
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    /**
     * Bold or italic from the surrounding text that the new typeface lacks is faked on the paint.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as plain, style 0.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Keeps the style bits the old typeface had and the new one lacks. Example: old
        // BOLD_ITALIC (3) and new ITALIC (2) give 3 & ~2 = 1, so only bold is faked.
        int fake = oldStyle & ~(tf == null ? 0 : tf.getStyle());
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        // When tf is null, every old style bit is faked and the paint falls back to the default
        // typeface.
        paint.setTypeface(tf);
    }
}
