/*
 * Creates a new stroke-style Paint, white with width Dimens.strokeWidth, on each invoke call; the
 * shared INSTANCE is a no-argument Kotlin function that ViewHighlighter passes to a lazy
 * initializer.
 */
package view.highlight;

import android.graphics.Color;
import android.graphics.Paint;

import sdk.capture.android.core.Dimens;

public final class StrokePaintFactory extends kotlin.jvm.internal.Lambda<Paint> implements kotlin.jvm.functions.Function0<Paint> {
public static final StrokePaintFactory INSTANCE = new StrokePaintFactory();

public StrokePaintFactory() {
    super(0);
}

@Override
public Paint invoke() {
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(Dimens.strokeWidth);
    return paint;
}
}
