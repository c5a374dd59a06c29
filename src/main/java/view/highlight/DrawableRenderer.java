/*
 * Draws a drawable once into a target rect on a fixed canvas, then restores the drawable's earlier
 * bounds.
 */
package view.highlight;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable into a rect of the canvas, leaving its own bounds as they were.
 */
public final class DrawableRenderer {

    public final Canvas canvas;

    public DrawableRenderer(Canvas canvas) {
        this.canvas = canvas;
    }

    public void invoke(Drawable drawable, Rect rect) {
        // A null or empty rect draws nothing and leaves the bounds untouched.
        if (rect == null || rect.isEmpty()) {
            return;
        }
        // copyBounds returns a separate Rect, so it still holds the old bounds after
        // setBounds(rect) changes them.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(rect);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
    }
}
