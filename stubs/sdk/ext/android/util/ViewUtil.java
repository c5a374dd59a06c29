// Stands in for the recording library's geometry and drawable helpers.
package sdk.ext.android.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.capture.android.core.view.model.DrawablePart;

public final class ViewUtil {

    /**
     * Most frequent colour of a rows x columns grid of samples inside rect; null when the rect
     * lies outside the bitmap.
     */
    public static Integer dominantColor(Bitmap bitmap, Rect rect, int rows, int columns) {
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
            return null;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        Integer best = null;
        int bestCount = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int x = area.left + (area.width() * (2 * c + 1)) / (2 * columns);
                int y = area.top + (area.height() * (2 * r + 1)) / (2 * rows);
                int color = bitmap.getPixel(x, y);
                int count = counts.containsKey(color) ? counts.get(color) + 1 : 1;
                counts.put(color, count);
                if (count > bestCount) {
                    bestCount = count;
                    best = color;
                }
            }
        }
        return best;
    }

    /**
     * The layers of a drawable; a BitmapDrawable keeps its gravity, a button's background fills it.
     */
    public static List<DrawablePart> toDrawableParts(Drawable drawable, boolean isButton) {
        List<DrawablePart> parts = new ArrayList<>();
        if (drawable instanceof LayerDrawable && !isButton) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                Drawable layer = layers.getDrawable(i);
                if (layer != null) {
                    parts.addAll(toDrawableParts(layer, false));
                }
            }
        } else if (drawable instanceof BitmapDrawable && !isButton) {
            int gravity = ((BitmapDrawable) drawable).getGravity();
            parts.add(new DrawablePart(drawable, gravity == Gravity.FILL ? null : Integer.valueOf(gravity)));
        } else {
            parts.add(new DrawablePart(drawable, null));
        }
        return parts;
    }

    public static RectF toRectF(Rect rect) {
        return new RectF(rect);
    }

    /**
     * The part of rect inside bounds; null when they do not overlap.
     */
    public static Rect clipTo(Rect rect, Rect bounds) {
        Rect clipped = new Rect(rect);
        return clipped.intersect(bounds) ? clipped : null;
    }

    public static void inset(Rect rect, int left, int top, int right, int bottom) {
        rect.left += left;
        rect.top += top;
        rect.right -= right;
        rect.bottom -= bottom;
    }
}
