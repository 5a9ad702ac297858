/*
 * An ImageView that draws a horizontally scrolling strip from the roller_image bitmap on top of
 * its normal content. Each onDraw moves the offset by step and draws the bitmap twice so the strip
 * wraps with no gap. The strip moves only when the view is redrawn, and the SurfaceHolder
 * callbacks do nothing.
 */
package com.belnevio.compassx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.belnevio.compassx.R;

public class RollerView extends ImageView implements SurfaceHolder.Callback {
    private Bitmap background;
    private float moveX = 0;
    private float step = 0;

    public RollerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public RollerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public RollerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.roller_image);
        // Without this the view could skip onDraw and the strip would never appear.
        setWillNotDraw(false);
    }

    public void doDrawRunning(Canvas canvas) {
        // Both sizes are ints, so the fraction is lost before the float: heights 101 and 50 give
        // 25.
        float topOffset = (getHeight() - this.background.getHeight()) / 2;
        this.moveX += this.step;
        // When the offset is positive, a second copy at moveX - width fills the gap on the left:
        // with width 300 and moveX 120 the copies sit at 120 and -180. Once moveX reaches the
        // width, it resets to 0.
        if (this.moveX >= 0.0f) {
            float off = this.moveX - this.background.getWidth();
            if (off >= 0.0f) {
                this.moveX = 0.0f;
                canvas.drawBitmap(this.background, 0.0f, topOffset, null);
            } else {
                canvas.drawBitmap(this.background, this.moveX, topOffset, null);
                canvas.drawBitmap(this.background, off, topOffset, null);
            }
        } else {
            // When the offset is negative, the second copy at width + moveX fills the gap on the
            // right: moveX -120 puts it at 180. At -width or below, the offset resets to 0.
            float off = this.background.getWidth() - (0.0f - this.moveX);
            if (off <= 0.0f) {
                this.moveX = 0.0f;
                canvas.drawBitmap(this.background, 0.0f, topOffset, null);
                return;
            }
            canvas.drawBitmap(this.background, this.moveX, topOffset, null);
            canvas.drawBitmap(this.background, off, topOffset, null);
        }
    }

    public float getStep() {
        return this.step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView's own drawable is drawn first, and the strip is painted over it.
        super.onDraw(canvas);
        doDrawRunning(canvas);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setStep(float step) {
        this.step = step;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
