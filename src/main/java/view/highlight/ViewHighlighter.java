/*
 * Redraws a simplified picture of captured views onto a canvas, one HighlightItem at a time in
 * list order. The first item has only its background drawn. Views that isExcludedView matches are
 * outlined in black or white, picked by the luminance of the bitmap under them, and get a centered
 * placeholder icon. Every other view has its drawables placed where the platform would lay them
 * out, and each line of its text is covered by a rounded rectangle in the text color. One stroke
 * Paint is created lazily and reused, so its color is set again before each outline. createFilter
 * gives other code the same exclusion test as a ViewFilter.
 */
package view.highlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import sdk.capture.android.core.Dimens;
import sdk.capture.android.core.view.ImageScaler;
import sdk.capture.android.core.view.LineBoundsMapper;
import app.core2.ReflectUtil;
import sdk.capture.android.core.view.TextHighlighter;
import sdk.capture.android.core.view.drawable.DrawableUtil;
import sdk.capture.android.core.view.model.DrawableItem;
import sdk.capture.android.core.view.model.DrawablePart;
import sdk.capture.android.core.view.model.HighlightItem;
import sdk.capture.android.core.view.model.TextPlacement;
import sdk.capture.android.core.view.model.ViewFilter;
import sdk.ext.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewHighlighter extends OverlayDrawer {
/**
 * Built on the first getStrokePaint call and then reused for every outline; because the one Paint
 * is shared, drawOverlays sets its color before each drawRect rather than relying on the white it
 * starts with.
 */
public final kotlin.Lazy<Paint> strokePaintDelegate = kotlin.LazyKt.lazy(StrokePaintFactory.INSTANCE);

@Override
public void drawOverlays(Bitmap bitmap, Canvas canvas, int mode, List<HighlightItem> list) {
    Iterator<HighlightItem> iterator = list.iterator();
    int index = 0;
    while (iterator.hasNext()) {
        HighlightItem highlightItem = iterator.next();
        // nextIndex is taken before branching and is stored back at the end of the loop body, so
        // every branch moves the index forward by exactly one.
        int nextIndex = index + 1;
        if (index == 0) {
            // The first item only gets its background drawn.
            Drawable background = highlightItem.view.getBackground();
            if (background != null) {
                // The background draws at its own bounds, so the canvas is shifted to the visible
                // rect's top-left corner and then restored, which stops the shift from reaching
                // later items.
                canvas.save();
                Rect visibleRect = highlightItem.visibleViewRect;
                canvas.translate(visibleRect.left, visibleRect.top);
                background.draw(canvas);
                canvas.restore();
            }
        } else if (isExcludedView(highlightItem.view)) {
            // Outline the view and center a placeholder icon, black on light and white on dark content.
            Rect visibleRect = highlightItem.visibleViewRect;
            // When no dominant color is found, white is used. Its luminance of 1.0 selects a black
            // outline.
            Integer dominantColor = ViewUtil.dominantColor(bitmap, visibleRect, 3, 5);
            double luminance = ColorUtils.calculateLuminance(dominantColor != null ? dominantColor.intValue() : Color.WHITE);
            Paint strokePaint = getStrokePaint();
            int color;
            // Threshold example: a dominant mid-gray of 128 in every channel has a luminance of
            // about 0.22, which is not above 0.5, so it gets a white outline and icon, while a
            // pale background above 0.5 gets black.
            if (luminance > 0.5d) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            strokePaint.setColor(color);
            // getStrokePaint returns the same Paint whose color was just set, so this draws in the
            // chosen contrast color.
            canvas.drawRect(visibleRect, getStrokePaint());
            Rect rect = new Rect();
            int iconSize = (int) Dimens.iconSize;
            // The square icon is centered on the visible rect and is not clipped to it.
            Gravity.apply(Gravity.CENTER, iconSize, iconSize, visibleRect, rect);
            // When DrawableUtil gives no drawable, the outline stays and no icon is drawn; setTint
            // recolors the icon to match the outline.
            Drawable drawableOf = DrawableUtil.drawableOf(highlightItem.view);
            if (drawableOf != null) {
                drawableOf.setBounds(rect);
                drawableOf.setTint(color);
                drawableOf.draw(canvas);
            }
        } else {
            View view = highlightItem.view;
            Iterable drawableItems;
            // Gathers the drawables to place for this view, each tagged with a fromContent flag
            // that is true only for an ImageView's image. Any exception in these lookups,
            // including a failed reflective read or cast, leaves the view with an empty list, so
            // it contributes no drawables but its text is still handled below.
            try {
                String simpleName = view.getClass().getSimpleName();
                // A case-sensitive substring match on the class's simple name, tested before the
                // ImageView branch, so a matching view takes this path even if it is an ImageView.
                if (kotlin.text.StringsKt.contains(simpleName, "OverflowMenuButton", false)) {
                    // Reads the private field by reflection; a value that is not a Drawable fails
                    // the cast and lands in the catch below.
                    Drawable drawable = (Drawable) ReflectUtil.getField("mDrawable", view);
                    if (drawable != null) {
                        drawableItems = kotlin.collections.CollectionsKt.listOf(new DrawableItem(drawable, false));
                    } else {
                        drawableItems = kotlin.collections.CollectionsKt.emptyList();
                    }
                } else if (view instanceof ImageView) {
                    ArrayList items = new ArrayList();
                    Drawable imageBackground = ((ImageView) view).getBackground();
                    if (imageBackground != null) {
                        items.add(new DrawableItem(imageBackground, false));
                    }
                    Drawable imageDrawable = ((ImageView) view).getDrawable();
                    if (imageDrawable != null) {
                        items.add(new DrawableItem(imageDrawable, true));
                    }
                    drawableItems = kotlin.collections.CollectionsKt.toList(items);
                } else if (view instanceof ActionMenuItemView) {
                    Drawable iconDrawable = (Drawable) ReflectUtil.getField("mIcon", view);
                    if (iconDrawable != null) {
                        drawableItems = kotlin.collections.CollectionsKt.listOf(new DrawableItem(iconDrawable, false));
                    } else {
                        drawableItems = kotlin.collections.CollectionsKt.emptyList();
                    }
                } else if (view instanceof CheckedTextView) {
                    Drawable[] compoundDrawables = ((CheckedTextView) view).getCompoundDrawables();
                    Drawable firstDrawable = null;
                    for (Drawable compoundDrawable : compoundDrawables) {
                        if (compoundDrawable != null) {
                            firstDrawable = compoundDrawable;
                            break;
                        }
                    }
                    if (firstDrawable != null) {
                        drawableItems = kotlin.collections.CollectionsKt.listOf(new DrawableItem(firstDrawable, false));
                    } else {
                        drawableItems = kotlin.collections.CollectionsKt.emptyList();
                    }
                } else if (view instanceof AppCompatTextView) {
                    Drawable[] compoundDrawables = ((AppCompatTextView) view).getCompoundDrawables();
                    Drawable firstDrawable = null;
                    for (Drawable compoundDrawable : compoundDrawables) {
                        if (compoundDrawable != null) {
                            firstDrawable = compoundDrawable;
                            break;
                        }
                    }
                    if (firstDrawable != null) {
                        drawableItems = kotlin.collections.CollectionsKt.listOf(new DrawableItem(firstDrawable, false));
                    } else {
                        drawableItems = kotlin.collections.CollectionsKt.emptyList();
                    }
                } else {
                    // Any other view contributes only its background.
                    Drawable viewBackground = view.getBackground();
                    if (viewBackground != null) {
                        drawableItems = kotlin.collections.CollectionsKt.listOf(new DrawableItem(viewBackground, false));
                    } else {
                        drawableItems = kotlin.collections.CollectionsKt.emptyList();
                    }
                }
            } catch (Exception ignored) {
                drawableItems = kotlin.collections.CollectionsKt.emptyList();
            }
            // Each item is split into parts by ViewUtil.toDrawableParts, with true passed for
            // Button views. Every part inherits its item's fromContent flag, which the placement
            // loop reads to choose between the image path and the gravity path.
            ArrayList<Iterable> drawablePartLists = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(drawableItems, 10));
            for (DrawableItem drawableItem : (Iterable<DrawableItem>) drawableItems) {
                Iterable drawableParts = ViewUtil.toDrawableParts(drawableItem.drawable, view instanceof Button);
                Iterator partIterator = drawableParts.iterator();
                while (partIterator.hasNext()) {
                    ((DrawablePart) partIterator.next()).fromContent = drawableItem.fromContent;
                }
                drawablePartLists.add(drawableParts);
            }
            // Flattens the per-item part lists into one list in the same order, keeping the
            // background-before-image drawing order.
            ArrayList allParts = new ArrayList();
            Iterator listIterator = drawablePartLists.iterator();
            while (listIterator.hasNext()) {
                kotlin.collections.CollectionsKt.addAll(allParts, (Iterable) listIterator.next());
            }
            ArrayList placedDrawables = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(allParts, 10));
            // Maps each part to a target rect in canvas coordinates, which may be null, and pairs
            // it with its drawable; drawing happens only after all targets are known.
            for (DrawablePart drawablePart : (ArrayList<DrawablePart>) allParts) {
                Rect targetRect;
                // Only the image of an ImageView takes this path; its background and the parts of
                // every other view use the gravity path below.
                if (highlightItem.view instanceof ImageView && drawablePart.fromContent) {
                    // Bounds of the image content, computed the way ImageView lays out its drawable.
                    int intrinsicWidth = drawablePart.drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawablePart.drawable.getIntrinsicHeight();
                    Rect viewRect = highlightItem.viewRect;
                    Rect visibleRect = highlightItem.visibleViewRect;
                    ImageView imageView = (ImageView) highlightItem.view;
                    ImageView.ScaleType scaleType = imageView.getScaleType();
                    Matrix imageMatrix = imageView.getImageMatrix();
                    // Content box inside the padding; for example, a view 120 wide with 10 padding
                    // on each side gives a width of 100.
                    int width = (viewRect.width() - imageView.getPaddingLeft()) - imageView.getPaddingRight();
                    int height = (viewRect.height() - imageView.getPaddingTop()) - imageView.getPaddingBottom();
                    boolean fits = false;
                    // A negative intrinsic size counts as a match, so fits is true when each known
                    // dimension equals the content size; in that case no matrix is applied.
                    boolean widthFits = intrinsicWidth < 0 || width == intrinsicWidth;
                    if ((intrinsicHeight < 0 || height == intrinsicHeight) && widthFits) {
                        fits = true;
                    }
                    Rect drawableRect;
                    // An unknown or zero intrinsic size, or FIT_XY, makes the image fill the whole
                    // content box.
                    if (intrinsicWidth <= 0 || intrinsicHeight <= 0 || ImageView.ScaleType.FIT_XY == scaleType) {
                        drawableRect = new Rect(0, 0, width, height);
                    } else {
                        drawableRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);
                        RectF srcRect = new RectF();
                        RectF dstRect = new RectF();
                        // MATRIX uses the view's own image matrix, and an identity matrix is
                        // treated as no transform.
                        if (ImageView.ScaleType.MATRIX == scaleType) {
                            if (imageMatrix.isIdentity()) {
                                imageMatrix = null;
                            }
                        } else if (!fits) {
                            // CENTER only translates. Example: a 60x40 image in a 100x100 box
                            // moves by (20,30), giving (20,30)-(80,70).
                            if (ImageView.ScaleType.CENTER == scaleType) {
                                imageMatrix.setTranslate(kotlin.math.MathKt.roundToInt((width - intrinsicWidth) * 0.5f), kotlin.math.MathKt.roundToInt((height - intrinsicHeight) * 0.5f));
                            } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {
                                float scale;
                                float lx;
                                float ly;
                                // The aspect ratios are compared by cross-multiplying, with no
                                // division. A relatively wider image is scaled to the box height
                                // and centered horizontally. Example: a 200x100 image in a 100x100
                                // box has 20000 > 10000, so scale is 1.0 and lx is -50, mapping to
                                // (-50,0)-(150,100), which overflows the box on both sides.
                                if (intrinsicWidth * height > width * intrinsicHeight) {
                                    scale = ((float) height) / ((float) intrinsicHeight);
                                    lx = (((float) width) - (((float) intrinsicWidth) * scale)) * 0.5f;
                                    ly = 0.0f;
                                } else {
                                    scale = ((float) width) / ((float) intrinsicWidth);
                                    lx = 0.0f;
                                    ly = (((float) height) - (((float) intrinsicHeight) * scale)) * 0.5f;
                                }
                                imageMatrix.setScale(scale, scale);
                                imageMatrix.postTranslate(kotlin.math.MathKt.roundToInt(lx), kotlin.math.MathKt.roundToInt(ly));
                            } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
                                float scale;
                                // CENTER_INSIDE never scales up, so an image that already fits
                                // keeps scale 1.0. Otherwise the smaller ratio wins: a 200x50
                                // image in a 100x100 box gets 0.5 (not 2.0), becoming 100x25 and
                                // shifted by (0,38) after 37.5 is rounded.
                                if (intrinsicWidth <= width && intrinsicHeight <= height) {
                                    scale = 1.0f;
                                } else {
                                    float widthScale = ((float) width) / ((float) intrinsicWidth);
                                    float heightScale = ((float) height) / ((float) intrinsicHeight);
                                    if (widthScale < heightScale) {
                                        scale = widthScale;
                                    } else {
                                        scale = heightScale;
                                    }
                                }
                                float translateX = kotlin.math.MathKt.roundToInt((((float) width) - (((float) intrinsicWidth) * scale)) * 0.5f);
                                float translateY = kotlin.math.MathKt.roundToInt((((float) height) - (((float) intrinsicHeight) * scale)) * 0.5f);
                                imageMatrix.setScale(scale, scale);
                                imageMatrix.postTranslate(translateX, translateY);
                            } else {
                                // The remaining fit types use setRectToRect. The table index is
                                // the ordinal minus one, so ImageScaler.scaleToFits must hold an
                                // entry at that position for each type that reaches here.
                                srcRect.set(0.0f, 0.0f, (float) intrinsicWidth, (float) intrinsicHeight);
                                dstRect.set(0.0f, 0.0f, (float) width, (float) height);
                                Matrix.ScaleToFit scaleToFit = ImageScaler.scaleToFits[scaleType.ordinal() - 1];
                                imageMatrix.setRectToRect(srcRect, dstRect, scaleToFit);
                            }
                        } else {
                            imageMatrix = null;
                        }
                        // Maps the intrinsic-size rect through the matrix and rounds it back into
                        // drawableRect, giving pixel bounds relative to the content box.
                        RectF mappedRect = ViewUtil.toRectF(drawableRect);
                        if (imageMatrix != null) {
                            imageMatrix.mapRect(mappedRect);
                        }
                        mappedRect.round(drawableRect);
                    }
                    // The padding offset and then the view's own left/top turn content-relative
                    // bounds into canvas coordinates before ViewUtil.clipTo is given the visible
                    // rect.
                    drawableRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
                    drawableRect.offset(viewRect.left, viewRect.top);
                    targetRect = ViewUtil.clipTo(drawableRect, visibleRect);
                } else {
                    // A TextView's compound drawable sits in the strip beside its text.
                    View partView = highlightItem.view;
                    Rect viewRect = highlightItem.viewRect;
                    TextPlacement placement = null;
                    // The first non-null compound drawable picks a side: 0 is left, 1 top, 2
                    // right, 3 bottom. contentRect is cut down to the strip on that side. Example:
                    // with viewRect.left 0 and a compound left padding of 48, the strip ends at x
                    // = 48. Because this runs for each part, every part of such a TextView,
                    // background included, is placed in that strip.
                    if (partView instanceof TextView) {
                        Rect contentRect = new Rect(viewRect);
                        TextView textView = (TextView) partView;
                        ViewUtil.inset(contentRect, textView.getPaddingLeft(), textView.getPaddingTop(),
                                textView.getPaddingRight(), textView.getPaddingBottom());
                        Drawable[] compoundDrawables = textView.getCompoundDrawables();
                        int side = -1;
                        for (int i = 0; i < compoundDrawables.length; i++) {
                            if (compoundDrawables[i] != null) {
                                side = i;
                                break;
                            }
                        }
                        boolean hasCompoundDrawable = true;
                        switch (side) {
                            case 0:
                                contentRect.right = viewRect.left + textView.getCompoundPaddingLeft();
                                break;
                            case 1:
                                contentRect.bottom = viewRect.top + textView.getCompoundPaddingTop();
                                break;
                            case 2:
                                contentRect.left = viewRect.right - textView.getCompoundPaddingRight();
                                break;
                            case 3:
                                contentRect.top = viewRect.bottom - textView.getCompoundPaddingBottom();
                                break;
                            default:
                                hasCompoundDrawable = false;
                                break;
                        }
                        if (hasCompoundDrawable) {
                            placement = new TextPlacement(textView.getGravity(), contentRect);
                        }
                    }
                    Integer gravity = drawablePart.gravity;
                    // With neither a strip nor a part gravity, the part simply fills the visible
                    // rect.
                    if (placement != null || gravity != null) {
                        Rect bounds = placement != null && placement.rect != null ? placement.rect : highlightItem.viewRect;
                        Rect visibleRect = highlightItem.visibleViewRect;
                        int drawableWidth = drawablePart.drawable.getBounds().width();
                        int drawableHeight = drawablePart.drawable.getBounds().height();
                        // The TextView's gravity, when a strip exists, takes priority over the
                        // part's own gravity.
                        int appliedGravity = placement != null ? placement.gravity : gravity.intValue();
                        Rect placedRect = new Rect();
                        // The drawable keeps its current bounds size and is positioned by gravity
                        // inside the chosen rect. intersect trims placedRect to the visible
                        // overlap, and a part with no overlap gets a null target.
                        Gravity.apply(appliedGravity, drawableWidth, drawableHeight, bounds, placedRect);
                        targetRect = placedRect.intersect(visibleRect) ? placedRect : null;
                    } else {
                        targetRect = highlightItem.visibleViewRect;
                    }
                }
                placedDrawables.add(new kotlin.Pair(drawablePart.drawable, targetRect));
            }
            // Draws every pair in list order, passing null targets to the renderer as they are.
            DrawableRenderer drawableRenderer = new DrawableRenderer(canvas);
            for (kotlin.Pair pair : (ArrayList<kotlin.Pair>) placedDrawables) {
                drawableRenderer.invoke((Drawable) pair.getFirst(), (Rect) pair.getSecond());
            }
            if (highlightItem.view instanceof TextView) {
                CharSequence text = ((TextView) highlightItem.view).getText();
                // An empty text produces no line rects, so the layout work is skipped.
                if (text.length() > 0) {
                    // Cover each laid-out line of text with a rounded rect in the text color.
                    TextView textView = (TextView) highlightItem.view;
                    // Compound padding covers both the padding and any compound drawable strip, so
                    // textRect is the area where the text itself is drawn.
                    Rect textRect = new Rect(highlightItem.visibleViewRect);
                    ViewUtil.inset(textRect, textView.getCompoundPaddingLeft(), textView.getCompoundPaddingTop(),
                            textView.getCompoundPaddingRight(), textView.getCompoundPaddingBottom());
                    TransformationMethod transformationMethod = textView.getTransformationMethod();
                    CharSequence transformation;
                    String displayText;
                    // The transformed text, for example a masked password, is laid out so the
                    // rects match what the view shows; the raw text is used when there is no
                    // transformation or it yields null.
                    if (transformationMethod == null
                            || (transformation = transformationMethod.getTransformation(textView.getText(), textView)) == null
                            || (displayText = transformation.toString()) == null) {
                        displayText = textView.getText().toString();
                    }
                    TextPaint paint = textView.getPaint();
                    // Lines wrap at the whole view's text width, however much of it is visible.
                    int width = Math.max(0, highlightItem.viewRect.width() - textView.getCompoundPaddingLeft()
                            - textView.getCompoundPaddingRight());
                    float lineSpacingExtra = textView.getLineSpacingExtra();
                    float lineSpacingMultiplier = textView.getLineSpacingMultiplier();
                    int maxLines = textView.getMaxLines();
                    TextUtils.TruncateAt ellipsize = textView.getEllipsize();
                    Layout.Alignment alignment = TextHighlighter.INSTANCE.alignmentFor(textView.getGravity());
                    StaticLayout layout;
                    // Only the builder path takes maxLines; the older constructor has no line
                    // limit, so below API 23 a long text may produce more line rects than the view
                    // shows.
                    if (Build.VERSION.SDK_INT >= 23) {
                        layout = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), paint, width).setAlignment(alignment)
                                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier).setIncludePad(false)
                                .setMaxLines(maxLines).setEllipsize(ellipsize).build();
                    } else {
                        int length = displayText.length();
                        layout = new StaticLayout(displayText, 0, length, paint, width, alignment, lineSpacingMultiplier,
                                lineSpacingExtra, false, ellipsize, width);
                    }
                    // Each line index from 0 to lineCount - 1 is turned into one Rect by
                    // LineBoundsMapper, and the results are kept in line order.
                    kotlin.ranges.IntRange lineRange = kotlin.ranges.RangesKt.until(0, layout.getLineCount());
                    List lineBounds = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(lineRange), new LineBoundsMapper(layout)));
                    if (!lineBounds.isEmpty()) {
                        ArrayList<RectF> highlightRects;
                        // A single line is placed in textRect by the view's gravity and then
                        // clipped to it. Example: a 40-wide line with horizontal centering in a
                        // textRect spanning x 0 to 200 lands at 80 to 120.
                        if (lineBounds.size() == 1) {
                            int gravity = textView.getGravity();
                            ArrayList<Rect> placedLines = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(lineBounds, 10));
                            for (Rect lineRect : (List<Rect>) lineBounds) {
                                Rect gravityRect = new Rect();
                                Gravity.apply(gravity, lineRect.width(), lineRect.height(), textRect, gravityRect);
                                placedLines.add(gravityRect);
                            }
                            ArrayList<Rect> clippedLines = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(placedLines, 10));
                            for (Rect lineRect : placedLines) {
                                // intersect changes the rect in place, so clippedLines holds the
                                // same Rect objects as placedLines.
                                lineRect.intersect(textRect);
                                clippedLines.add(lineRect);
                            }
                            highlightRects = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(clippedLines, 10));
                            for (Rect lineRect : clippedLines) {
                                highlightRects.add(ViewUtil.toRectF(lineRect));
                            }
                        } else {
                            // Several lines are moved as one block that spans from the first
                            // line's left/top to the last line's right/bottom; gravity places that
                            // block, and every line is shifted by the same offset.
                            int gravity = textView.getGravity();
                            int left = ((Rect) kotlin.collections.CollectionsKt.first(lineBounds)).left;
                            int top = ((Rect) kotlin.collections.CollectionsKt.first(lineBounds)).top;
                            int right = ((Rect) kotlin.collections.CollectionsKt.last(lineBounds)).right;
                            int bottom = ((Rect) kotlin.collections.CollectionsKt.last(lineBounds)).bottom;
                            Rect blockRect = new Rect(left, top, right, bottom);
                            Rect placedBlock = new Rect();
                            Gravity.apply(gravity, blockRect.width(), blockRect.height(), textRect, placedBlock);
                            int textLeft = textRect.left;
                            int shiftX = placedBlock.left - textLeft;
                            int textTop = textRect.top;
                            int shiftY = placedBlock.top - textTop;
                            // offsetX works out to placedBlock.left - left. Example: a textRect of
                            // (10,10)-(210,110) with centering and an 80x40 block starting at
                            // (0,0) gives a placed block at (70,40), so every line moves by
                            // (70,40).
                            int offsetX = textLeft + shiftX - left;
                            int offsetY = textTop + shiftY - top;
                            ArrayList<Rect> shiftedLines = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(lineBounds, 10));
                            for (Rect lineRect : (List<Rect>) lineBounds) {
                                // offset changes the Rects that came from the line mapping in
                                // place; they are not copies.
                                lineRect.offset(offsetX, offsetY);
                                shiftedLines.add(lineRect);
                            }
                            ArrayList<Rect> clippedLines = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(shiftedLines, 10));
                            for (Rect lineRect : shiftedLines) {
                                lineRect.intersect(textRect);
                                clippedLines.add(lineRect);
                            }
                            highlightRects = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(clippedLines, 10));
                            for (Rect lineRect : clippedLines) {
                                highlightRects.add(ViewUtil.toRectF(lineRect));
                            }
                        }
                        for (RectF highlightRect : highlightRects) {
                            // The paint is shared through TextHighlighter.paintDelegate, so its
                            // color is set to the view's current text color before each rect is
                            // drawn.
                            Paint textPaint = (Paint) TextHighlighter.paintDelegate.getValue();
                            textPaint.setColor(textView.getCurrentTextColor());
                            canvas.drawRoundRect(highlightRect, Dimens.cornerRadius, Dimens.cornerRadius, textPaint);
                        }
                    }
                }
            }
        }
        index = nextIndex;
    }
}

private final Paint getStrokePaint() {
    // Getting the value builds the Paint on first use through StrokePaintFactory; later calls
    // return that same instance.
    return this.strokePaintDelegate.getValue();
}

@Override
public ViewFilter createFilter() {
    return new ViewFilter() {
        @Override
        public boolean isIgnored(View view) {
            return view instanceof Space;
        }

        @Override
        public boolean isExcluded(View view) {
            return ViewHighlighter.this.isExcludedView(view);
        }
    };
}

public final boolean isExcludedView(View view) {
    // instanceof also matches subclasses, so any view derived from these types is excluded too.
    if ((view instanceof WebView) || (view instanceof Switch) || (view instanceof DatePicker) || (view instanceof TimePicker) || (view instanceof ProgressBar) || (view instanceof VideoView) || (view instanceof TextureView) || (view instanceof SurfaceView) || (view instanceof CalendarView) || (view instanceof RatingBar) || (view instanceof FloatingActionButton)) {
        return true;
    }
    String simpleName = view.getClass().getSimpleName();
    // A case-sensitive substring test on the simple class name, so names such as NativeAdView or
    // CustomMapViewHolder match as well, while lowercase variants do not.
    if (kotlin.text.StringsKt.contains(simpleName, "AdView", false) || kotlin.text.StringsKt.contains(simpleName, "MapView", false)) {
        return true;
    }
    return false;
}
}
