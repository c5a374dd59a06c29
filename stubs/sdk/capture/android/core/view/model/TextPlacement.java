// Stands in for the recording library's gravity plus the rect a part is placed in.
package sdk.capture.android.core.view.model;

import android.graphics.Rect;

public final class TextPlacement {

    public final int gravity;
    public final Rect rect;

    public TextPlacement(int gravity, Rect rect) {
        this.gravity = gravity;
        this.rect = rect;
    }
}
