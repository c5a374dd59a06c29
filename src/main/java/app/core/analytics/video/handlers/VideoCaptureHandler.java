/*
 * captureFrame checks the stored rendering mode and the root view's size. collect gathers
 * HighlightItems from the view tree in pre-order, and ViewHighlighter paints them. framesCaptured
 * counts only frames actually drawn.
 */
package app.core.analytics.video.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.core.util.Preferences;
import sdk.capture.android.core.view.model.HighlightItem;
import sdk.capture.android.core.view.model.ViewFilter;
import view.highlight.ViewHighlighter;

/**
 * Plain stand-in for the screen capture: in a wireframe rendering mode it draws the activity's
 * views through ViewHighlighter into a bitmap and keeps the latest frame.
 */
public final class VideoCaptureHandler {

    public static final class CaptureConfig {
        public static final String[] JSON_KEYS = {"frameRate", "width", "height"};
    }

    public final ViewHighlighter highlighter = new ViewHighlighter();
    public Bitmap lastFrame;
    public int framesCaptured;

    /**
     * These are the three wireframe modes; any other value, including null, skips capture.
     */
    public static boolean isWireframe(String renderingMode) {
        return "wireframe".equals(renderingMode) || "blueprint".equals(renderingMode) || "icon_blueprint".equals(renderingMode);
    }

    /**
     * Draws one frame of the activity when the stored rendering mode is a wireframe one.
     */
    public void captureFrame(Activity activity) {
        String renderingMode = Preferences.getRenderingMode();
        // peekDecorView returns null, rather than creating the decor, when the window has none
        // yet.
        View root = activity.getWindow().peekDecorView();
        if (!isWireframe(renderingMode) || root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        // Each call makes a new full-size ARGB_8888 bitmap at 4 bytes per pixel, so a 1080 × 2400
        // root takes about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        List<HighlightItem> items = new ArrayList<>();
        collect(root, highlighter.createFilter(), items);
        // The mode argument is 0 for "wireframe" and 1 for both blueprint modes.
        highlighter.drawOverlays(bitmap, new Canvas(bitmap), "wireframe".equals(renderingMode) ? 0 : 1, items);
        lastFrame = bitmap;
        framesCaptured++;
    }

    private static void collect(View view, ViewFilter filter, List<HighlightItem> items) {
        // An invisible or ignored view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || filter.isIgnored(view)) {
            return;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates: a 100 × 50 view at (10, 20) gives Rect(10, 20, 110, 70).
        Rect viewRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Copied from viewRect without clipping, so both rects are equal.
        Rect visibleRect = new Rect(viewRect);
        items.add(new HighlightItem(view, viewRect, visibleRect));
        // An excluded group is still drawn itself, but its children are not visited.
        if (view instanceof ViewGroup && !filter.isExcluded(view)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), filter, items);
            }
        }
    }
}
