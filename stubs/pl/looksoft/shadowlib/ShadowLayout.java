package pl.looksoft.shadowlib;

// Stands in for pl.looksoft.shadowlib.ShadowLayout (a shadow-drawing FrameLayout library that no
// registry serves). It reads the ShadowLayout attributes through this app's R.styleable and draws
// a soft shadow behind each visible child.

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gd.aiwnext.deal.R;

public class ShadowLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    private boolean shadowed;
    private float blur;
    private float dx;
    private float dy;
    private float spread;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout, defStyleAttr, 0);
        shadowed = a.getBoolean(R.styleable.ShadowLayout_isShadowed, true);
        blur = a.getDimension(R.styleable.ShadowLayout_shadowLayoutBlur, 6 * density);
        int color = a.getColor(R.styleable.ShadowLayout_shadowLayoutColor, Color.argb(80, 0, 0, 0));
        dx = a.getDimension(R.styleable.ShadowLayout_shadowLayoutDx, 0);
        dy = a.getDimension(R.styleable.ShadowLayout_shadowLayoutDy, 2 * density);
        spread = a.getDimension(R.styleable.ShadowLayout_shadowLayoutSpread, 0);
        a.recycle();

        shadowPaint.setColor(color);
        if (blur > 0) shadowPaint.setShadowLayer(blur, 0, 0, color);
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shadowed) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                shadowRect.set(child.getLeft() - spread + dx, child.getTop() - spread + dy,
                        child.getRight() + spread + dx, child.getBottom() + spread + dy);
                float radius = Math.min(shadowRect.width(), shadowRect.height()) / 2f;
                canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
