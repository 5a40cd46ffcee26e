/*
 * Draws a watch-face preview from four settings beans and a few values pushed in through setters.
 * onDraw paints a black base, then the picture or background colour, then the arc, then either the
 * time and date or the battery percentage. The setters only store values and never call
 * invalidate, so the caller must trigger a redraw. The arc then animates on its own, because
 * onDraw invalidates again until mSweep reaches mMaxSweep. isDimmed chooses each bean's dimmed
 * paint or colour and hides the seconds.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kr.co.lorberix.battery.bean.BackgroundBean;
import kr.co.lorberix.battery.bean.DateBean;
import kr.co.lorberix.battery.bean.StrokeBean;
import kr.co.lorberix.battery.bean.TimeBean;

/**
 * View form of what WatchFaceService.Engine draws: the background, the battery arc from 12 o'clock
 * and, for DRAW_TIME, the time and the date. Any other draw type shows the battery percentage in
 * the centre instead.
 */
public class ArcView extends View {
    /**
     * Only this value of setDrawType shows the time and date. The default of 0, and any other
     * value, shows the percentage.
     */
    public static final int DRAW_TIME = 1;

    /**
     * Degrees added to mSweep each frame. Growing from zero to a full 360 degrees therefore takes
     * 180 frames.
     */
    private final static float SWEEP_INC = 2f;
    /**
     * Pixel size of the percentage text, separate from the size held by TimeBean.
     */
    private final static int DEFAULT_TEXT_SIZE = 96;

    private StrokeBean mStrokeBean;
    private TimeBean mTimeBean;
    private DateBean mDateBean;
    private BackgroundBean mBackgroundBean;

    private int mDrawType = 0;
    private int mBatteryPct = 0;
    /**
     * mMaxSweep is the target angle set by the caller. mSweep is the angle drawn in the current
     * frame; it starts at 0, so each new view grows its arc from nothing.
     */
    private float mMaxSweep = 0f;
    private float mSweep = 0f;
    private String mTime;
    /**
     * Drawn as two digits. mTime and mDate may stay null, and drawing then skips them.
     */
    private int mSeconds;
    private String mDate;
    /**
     * Read on every frame, so a change shows from the next draw without any other reset.
     */
    private boolean isDimmed = false;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this inflation constructor is defined, so creating the view in code needs an
        // AttributeSet. All four beans are built from the same context.
        mStrokeBean = new StrokeBean(context);
        mTimeBean = new TimeBean(context);
        mDateBean = new DateBean(context);
        mBackgroundBean = new BackgroundBean(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The margin insets the arc's oval on every side. On a 240 px view with margin 12, the
        // oval spans 12 to 228, which gives a radius of 108 around the centre 120.
        int margin = mStrokeBean.getStrokeMargin();
        int strokeWidth = mStrokeBean.getStrokeWidth();
        Paint paint = isDimmed ? mStrokeBean.getPaintDimm() : mStrokeBean.getPaint();
        Bitmap backgroundPicture = mBackgroundBean.getBackgroundPicture();

        // Clears to black first, so transparent parts of a picture, or a translucent background
        // colour, are drawn over black.
        canvas.drawColor(Color.BLACK);
        // As on the watch face, a picture takes priority over the colours and is grey when dimmed.
        if (backgroundPicture != null) {
            drawBackgroundPicture(canvas, backgroundPicture);
        } else if (isDimmed) {
            canvas.drawColor(mBackgroundBean.getBackgroundColorDimm());
        } else {
            canvas.drawColor(mBackgroundBean.getBackgroundColor());
        }

        // A width of zero or less hides the arc entirely, while the background and text are still
        // drawn.
        if (strokeWidth > 0) {
            // The bean keeps a new width without applying it to its paints.
            paint.setStrokeWidth(strokeWidth);
            // Canvas angles start at 3 o'clock, so subtracting 90 starts the arc at 12 o'clock.
            canvas.drawArc(new RectF(margin, margin, width - margin, height - margin), -90, mSweep, false, paint);
        }

        if (mDrawType == DRAW_TIME) {
            drawTime(canvas);
            drawDate(canvas);
        } else {
            drawBatteryPct(canvas);
        }

        // Grows the arc by 2 degrees a frame up to the maximum, as the watch face does.
        if (mSweep < mMaxSweep) {
            mSweep += SWEEP_INC;
            invalidate();
        } else {
            // Clamps any overshoot. For example, a maximum of 325 is reached as 324 and then 326,
            // and this branch then sets it to 325. If the maximum drops below the current sweep,
            // this frame still draws the larger arc and the next frame snaps to the new value.
            mSweep = mMaxSweep;
        }
    }

    /**
     * Stretches the whole bitmap to the view's full size without keeping its aspect ratio.
     * Filtering smooths that scaling.
     */
    private void drawBackgroundPicture(Canvas canvas, Bitmap backgroundPicture) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        if (isDimmed) {
            // The same luma weights as the watch face's doGreyscale; alpha is kept.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0, 0, 0, 1, 0})));
        }
        Rect srcRect = new Rect(0, 0, backgroundPicture.getWidth(), backgroundPicture.getHeight());
        canvas.drawBitmap(backgroundPicture, srcRect, new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    private void drawTime(Canvas canvas) {
        // Returns before the paint is touched while no time has been set.
        if (mTime == null) {
            return;
        }
        Paint paint = isDimmed ? mTimeBean.getPaintDimm() : mTimeBean.getPaint();
        int textSize = mTimeBean.getTextSize();
        boolean displaySeconds = mTimeBean.isDisplaySeconds();
        // With seconds the time is 8 px smaller and 12 px left of the centre.
        paint.setTextSize(displaySeconds ? textSize - 8 : textSize);
        int x = getWidth() / 2 - (displaySeconds ? 12 : 0);
        // Subtracting half of descent plus ascent centres the glyphs on the middle of the view.
        // For example, with an ascent of -70 and a descent of 18 that adds 26 px, and the text
        // margin then lifts the time above the centre.
        int y = (int) ((getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - mTimeBean.getTextMargin();
        canvas.drawText(mTime, x, y, paint);

        // Seconds are shown only when not dimmed, right of the time, at a size of textSize / 2.5.
        if (displaySeconds && !isDimmed) {
            // Copying the time paint keeps its typeface, colour and alignment, so only the size
            // differs for the seconds.
            Paint paintSecond = new Paint(paint);
            // With a text size of 40, the seconds are drawn at size 16.
            paintSecond.setTextSize((int) (textSize / 2.5));
            float timeWidth = paint.measureText(mTime);
            // Starts the seconds just past where a centred time would end: timeWidth plus the side
            // gap (width - timeWidth) / 2, then the seconds margin. For a 320 px view and a 200 px
            // time, that is 260 px plus the margin.
            x = (int) (timeWidth + (getWidth() - timeWidth) / 2) + mTimeBean.getSecondsTextMargin();
            canvas.drawText(String.format("%02d", mSeconds), x, y, paintSecond);
        }
    }

    private void drawDate(Canvas canvas) {
        Paint paint = isDimmed ? mDateBean.getPaintDimm() : mDateBean.getPaint();
        int x = getWidth() / 2;
        // Centred like the time, but the margin puts the date below the centre.
        int y = (int) ((getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + mDateBean.getTextMargin();
        if (mDate != null) {
            canvas.drawText(mDate, x, y, paint);
        }
    }

    /**
     * Builds a new white, centred paint on every frame, so no bean colour, font or dimming affects
     * the percentage.
     */
    private void drawBatteryPct(Canvas canvas) {
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DEFAULT_TEXT_SIZE);

        int x = getWidth() / 2;
        int y = (int) ((getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(Integer.toString(mBatteryPct), x, y, paint);
    }

    public void setBatteryPct(float pct) {
        // The cast truncates rather than rounds, so 0.756 becomes 75.
        mBatteryPct = (int) (pct * 100);
    }

    /**
     * An angle in degrees. onDraw grows the arc toward it instead of jumping to it.
     */
    public void setMaxSweep(float sweep) {
        mMaxSweep = sweep;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setSeconds(int seconds) {
        mSeconds = seconds;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDrawType(int drawType) {
        mDrawType = drawType;
    }

    /**
     * Changes only the time's text size; the date and the percentage keep their own sizes.
     */
    public void setTextSize(int size) {
        mTimeBean.setTextSize(size);
    }

    /**
     * On the next draw, this switches every element to its dimmed paint or colour and stops
     * drawing the seconds.
     */
    public void setDimmed(boolean mode) {
        isDimmed = mode;
    }

    /**
     * This setter and the ones below it only forward to their bean; nothing is redrawn until the
     * caller invalidates.
     */
    public void setStrokeMargin(int margin) {
        mStrokeBean.setStrokeMargin(margin);
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeBean.setStrokeWidth(strokeWidth);
    }

    public void setStrokeColor(int color) {
        mStrokeBean.setStrokeColor(color);
    }

    public void setStrokeColorDimm(int color) {
        mStrokeBean.setStrokeColorDimm(color);
    }

    public void setTimeFontType(int fontType) {
        mTimeBean.setTimeFontType(fontType);
    }

    public void setTimeFormat(int format) {
        mTimeBean.setTimeFormat(format);
    }

    public void setDisplaySeconds(boolean displaySeconds) {
        mTimeBean.setDisplaySeconds(displaySeconds);
    }

    public void setTimeColor(int color) {
        mTimeBean.setTimeColor(color);
    }

    public void setTimeColorDimm(int color) {
        mTimeBean.setTimeColorDimm(color);
    }

    public void setDateFontType(int fontType) {
        mDateBean.setDateFontType(fontType);
    }

    public void setDateFormat(int index) {
        mDateBean.setDateFormat(index);
    }

    public void setDateColor(int color) {
        mDateBean.setDateColor(color);
    }

    public void setDateColorDimm(int color) {
        mDateBean.setDateColorDimm(color);
    }

    /**
     * Hands the colour to the background bean, which onDraw paints, rather than to the View's
     * own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundBean.setBackgroundColor(color);
    }

    public void setBackgroundColorDimm(int color) {
        mBackgroundBean.setBackgroundColorDimm(color);
    }

    public void setBackgroundPicture(Bitmap bitmap) {
        mBackgroundBean.setBackgroundPicture(bitmap);
    }
}
