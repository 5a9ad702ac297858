/*
 * Draws a target image centred in the view and, unless showOnlyTarget is set, a grey one-pixel
 * grid whose cell size is one fifth of the view width. The lines start at the target's edges and
 * repeat outward both ways, so the target always sits in one cell. The bitmap and paint are
 * created on the first draw with a positive size.
 */
package com.belnevio.compassx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belnevio.compassx.R;

public class GridView extends View {
    private Bitmap crossBitmap;
    private Paint gridPaint;
    private boolean showOnlyTarget = false;
    private final Rect dstRect = new Rect();


    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public boolean getShowOnlyTarget() {
        return this.showOnlyTarget;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            // At least 1 px, so the grid loops below still advance on a view under 5 px wide.
            int size = Math.max(1, width / 5); //小正方形的边长 = gridView边长除以5

            // The bitmap check also guards the paint, because both are created together.
            if (crossBitmap == null) {
                crossBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.img_target);


                gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setColor(Color.parseColor("#afafaf"));
                gridPaint.setStrokeWidth(1.0f); // default: Hairline-width (really thin)
            }

            // Example: a 500 × 800 view gives size 100 and a target at (200, 350) to (300, 450).
            int cx = (width - size) / 2;
            int cy = (height - size) / 2;
            dstRect.set(cx, cy,
                    cx + size, cy + size);
            canvas.drawBitmap(crossBitmap, null, dstRect, null);

            if (showOnlyTarget) {
                return;
            }
            // For the same view, vertical lines fall at 200, 100 and 0, then at 200 through 500;
            // the line through cx is drawn twice. Horizontal lines run from 350 down to 50 and up
            // to 750.
            int x = cx;
            while (x >= 0) {
                canvas.drawLine(x, 0, x, height, gridPaint);
                x -= size;
            }
            x = cx;
            while (x <= width) {
                canvas.drawLine(x, 0, x, height, gridPaint);
                x += size;
            }
            int y = cy;
            while (y >= 0) {
                canvas.drawLine(0, y, width, y, gridPaint);
                y -= size;
            }
            y = cy;
            while (y <= height) {
                canvas.drawLine(0, y, width, y, gridPaint);
                y += size;
            }

        }

    }

    /**
     * invalidate makes the change show on the next draw.
     */
    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    public void toggleShowOnlyTarget() {
        showOnlyTarget = !showOnlyTarget;
        invalidate();
    }
}
