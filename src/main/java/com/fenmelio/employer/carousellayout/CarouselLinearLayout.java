package com.fenmelio.employer.carousellayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws its content scaled about its centre, so the carousel can grow the
 * page in focus and shrink its neighbours.
 */
public class CarouselLinearLayout extends LinearLayout {
    /**
     * Starts at BIG_SCALE, so a page drawn before any scroll event is not shrunk.
     */
    private float scale = CarouselPagerAdapter.BIG_SCALE;

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        this.scale = scale;
        // Only the drawing changes. The view's measured size and touch area stay unscaled.
        this.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw runs even when the layout has no background of its own, unlike onDraw.
        int width = this.getWidth();
        int height = this.getHeight();
        // save and restore keep the scale from reaching anything drawn later on the same canvas.
        canvas.save();
        // Scaling about the centre keeps the content centred. A width of 400 at scale 0.8 spans 40
        // to 360.
        canvas.scale(scale, scale, width / 2f, height / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
