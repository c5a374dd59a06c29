// Stands in for the recording library's drawable layer with its gravity (null: fills the view).
package sdk.capture.android.core.view.model;

import android.graphics.drawable.Drawable;

public final class DrawablePart {

    public final Drawable drawable;
    public boolean fromContent;
    public final Integer gravity;

    public DrawablePart(Drawable drawable, Integer gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }
}
