// Stands in for the recording library's drawable of a view (fromContent: the view's content,
// e.g. an ImageView's image, rather than a background).
package sdk.capture.android.core.view.model;

import android.graphics.drawable.Drawable;

public final class DrawableItem {

    public final Drawable drawable;
    public final boolean fromContent;

    public DrawableItem(Drawable drawable, boolean fromContent) {
        this.drawable = drawable;
        this.fromContent = fromContent;
    }
}
