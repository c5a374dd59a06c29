// Stands in for the recording library's line-to-bounds function over a text Layout.
package sdk.capture.android.core.view;

import android.graphics.Rect;
import android.text.Layout;

import kotlin.jvm.functions.Function1;

public final class LineBoundsMapper implements Function1<Integer, Rect> {

    public final Layout layout;

    public LineBoundsMapper(Layout layout) {
        this.layout = layout;
    }

    @Override
    public Rect invoke(Integer line) {
        return new Rect((int) layout.getLineLeft(line), layout.getLineTop(line),
                (int) Math.ceil(layout.getLineRight(line)), layout.getLineBottom(line));
    }
}
