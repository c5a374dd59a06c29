// Stands in for the recording library's captured view with its bounds and visible bounds.
package sdk.capture.android.core.view.model;

import android.graphics.Rect;
import android.view.View;

public final class HighlightItem {

    public final View view;
    public final Rect viewRect;
    public final Rect visibleViewRect;

    public HighlightItem(View view, Rect viewRect, Rect visibleViewRect) {
        this.view = view;
        this.viewRect = viewRect;
        this.visibleViewRect = visibleViewRect;
    }
}
