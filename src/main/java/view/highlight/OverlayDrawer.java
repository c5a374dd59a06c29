/*
 * Abstract contract for drawing a captured screen's overlays from a list of HighlightItems. It
 * pairs this with the ViewFilter that decides which views those items cover.
 */
package view.highlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

import sdk.capture.android.core.view.model.HighlightItem;
import sdk.capture.android.core.view.model.ViewFilter;

/**
 * Draws a captured screen in a simplified form; the filter says which views it skips or outlines.
 */
public abstract class OverlayDrawer {

    /**
     * mode and items come from the caller; one caller passes a null bitmap and mode 0.
     */
    public abstract void drawOverlays(Bitmap bitmap, Canvas canvas, int mode, List<HighlightItem> items);

    public abstract ViewFilter createFilter();
}
