// Stands in for the recording library's placeholder icons of views it does not draw.
package sdk.capture.android.core.view.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableUtil {

    /**
     * A plain placeholder: a ring for any excluded view.
     */
    public static Drawable drawableOf(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(Math.max(1, (int) sdk.capture.android.core.Dimens.strokeWidth * 2), 0xFFFFFFFF);
        return drawable;
    }
}
