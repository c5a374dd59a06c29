// Stands in for the recording library's text-block helpers: the layout alignment for a view's
// gravity and the shared fill paint of text blocks.
package sdk.capture.android.core.view;

import android.graphics.Paint;
import android.text.Layout;
import android.view.Gravity;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class TextHighlighter {

    public static final TextHighlighter INSTANCE = new TextHighlighter();

    public static final Lazy<Paint> paintDelegate = LazyKt.lazy(() -> {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    });

    public Layout.Alignment alignmentFor(int gravity) {
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return Layout.Alignment.ALIGN_CENTER;
            case Gravity.RIGHT:
            case Gravity.END:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }
}
