/*
 * Horizontal measurement ruler that turns drags and flings into a value. A pixel offset from the
 * minimum tick decides which unit sits under the centre pointer: dragging changes the offset, the
 * offset rounds to units, and each unit change goes to the scroll listener. Flings run on an
 * OverScroller advanced from computeScroll, and when a gesture or fling ends the offset snaps onto
 * the current tick. Tick and pointer colours follow the threshold, if one is set.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureGroup;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureRuler;

/**
 * 横向标尺，左右滑动选择测量值；中间的指针为当前值。
 * INT 每格 1，FLOAT 每格 0.1；每 10 格一个长刻度并标数字。
 */
public class MeasureRulerView extends View implements MeasureRuler {

    private static final int DEFAULT_HEIGHT_DP = 70;
    private static final int TICK_SPACING_DP = 10;

    // 数值以“格”为单位保存：value = units / scale，保证取值精确
    private final int scale;
    /**
     * Until setRange is called, the range is 0 to 100 units times scale, which is 0 to 100 for INT
     * and 0.0 to 100.0 for FLOAT.
     */
    private int minUnits = 0;
    private int maxUnits;
    private int currentUnits = 0;
    // 当前值距最小值的像素偏移
    private float offset = 0f;

    private MeasureThresholdEntity threshold;
    private MeasureGroup.ScrollListener scrollListener;

    private final float density;
    private final float tickSpacing;
    private final Paint tickPaint;
    private final Paint textPaint;
    private final Paint pointerPaint;
    private final int normalColor;
    private final int abnormalColor;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean flinging;

    public MeasureRulerView(Context context, MeasureGroup.ValueType valueType) {
        super(context);
        scale = valueType == MeasureGroup.ValueType.FLOAT ? 10 : 1;
        maxUnits = 100 * scale;

        density = context.getResources().getDisplayMetrics().density;
        tickSpacing = TICK_SPACING_DP * density;
        normalColor = ContextCompat.getColor(context, R.color.measure_normal_value);
        abnormalColor = ContextCompat.getColor(context, R.color.measure_abnormal_value);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(1 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.gtc6));
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStrokeWidth(3 * density);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);

        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setDefault(float value) {
        scroller.forceFinished(true);
        flinging = false;
        moveTo(toUnits(value));
        // Unlike setValue, this always notifies, even when the value did not change.
        notifyScroll();
    }

    @Override
    public void setRange(float min, float max) {
        // The 0.001 slack absorbs float error in min*scale and max*scale, so a product meant to be
        // 351 but computed a hair above it does not round up to 352. maxUnits is never below
        // minUnits. The current value is re-clamped without notifying the listener. Example: FLOAT
        // with min 35 and max 42 gives units 350 to 420.
        minUnits = (int) Math.ceil(min * scale - 0.001f);
        maxUnits = Math.max(minUnits, (int) Math.floor(max * scale + 0.001f));
        moveTo(currentUnits);
    }

    @Override
    public void setScrollListening(MeasureGroup.ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setThreshold(MeasureThresholdEntity threshold) {
        this.threshold = threshold;
        invalidate();
    }

    @Override
    public void setValue(float v) {
        scroller.forceFinished(true);
        flinging = false;
        int units = toUnits(v);
        // changed is worked out before moveTo and against the clamped target, so an out-of-range
        // value that clamps to the current one stays silent.
        boolean changed = clamp(units) != currentUnits;
        moveTo(units);
        if (changed) {
            notifyScroll();
        }
    }

    @Override
    public float getCurrentVal() {
        return currentUnits / (float) scale;
    }

    @Override
    public View getView() {
        return this;
    }

    private int toUnits(float value) {
        // Rounds to the nearest unit: INT 72.6 becomes 73, and FLOAT 36.54 becomes 365.
        return Math.round(value * scale);
    }

    private int clamp(int units) {
        return Math.max(minUnits, Math.min(maxUnits, units));
    }

    private void moveTo(int units) {
        currentUnits = clamp(units);
        // The offset lands exactly on the tick: units 365 with minUnits 350 at 30 px spacing gives
        // 450.
        offset = (currentUnits - minUnits) * tickSpacing;
        invalidate();
    }

    private void notifyScroll() {
        if (scrollListener != null) {
            scrollListener.onScroll(getCurrentVal());
        }
    }

    /**
     * 按像素偏移更新当前值，值变化时通知
     */
    private void scrollToOffset(float newOffset) {
        float maxOffset = (maxUnits - minUnits) * tickSpacing;
        offset = Math.max(0f, Math.min(maxOffset, newOffset));
        // The offset is not rounded during a drag, so the pointer can sit between ticks. Offset
        // 460 at 30 px is 15.33 ticks, which rounds to 15, so the value is unit 365 for minUnits
        // 350 while the drawing still uses 460.
        int units = clamp(minUnits + Math.round(offset / tickSpacing));
        if (units != currentUnits) {
            currentUnits = units;
            notifyScroll();
        }
        invalidate();
    }

    private void snap() {
        offset = (currentUnits - minUnits) * tickSpacing;
        invalidate();
    }

    private boolean isAbnormal(float value) {
        if (threshold == null) {
            return false;
        }
        // ranges wins over threshold when both are set. Only ranges[0][1] and ranges[1][0] are
        // read: with {{0, 60}, {100, 200}}, 59 is abnormal, 60 is normal, and 100 is normal only
        // while canEqualMaxValue is true. With a single row, only the low side is checked.
        if (threshold.ranges != null) {
            float[][] ranges = threshold.ranges;
            if (ranges.length > 0 && ranges[0] != null && ranges[0].length > 1 && value < ranges[0][1]) {
                return true;
            }
            if (ranges.length > 1 && ranges[1] != null && ranges[1].length > 0) {
                return threshold.canEqualMaxValue ? value > ranges[1][0] : value >= ranges[1][0];
            }
            return false;
        }
        // Read as the lower and upper bounds of the normal band; a shorter array flags nothing.
        if (threshold.threshold != null && threshold.threshold.length > 1) {
            float[] normal = threshold.threshold;
            if (value < normal[0]) {
                return true;
            }
            return threshold.canEqualMaxValue ? value > normal[1] : value >= normal[1];
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float top = getPaddingTop() + density;

        float shortTick = Math.min(12 * density, height * 0.2f);
        float middleTick = Math.min(18 * density, height * 0.3f);
        float longTick = Math.min(26 * density, height * 0.4f);

        tickPaint.setColor(ContextCompat.getColor(getContext(), R.color.widget_line));
        canvas.drawLine(0, top, width, top, tickPaint);

        // 屏幕上可见的刻度范围
        float startOffset = offset - centerX;
        // Only ticks within half a view width of the pointer are drawn. Width 1080, offset 450 and
        // minUnits 350 give first = max(350, 347) = 350 and last = 350 + ceil(990 / 30) = 383,
        // capped at maxUnits.
        int first = Math.max(minUnits, minUnits + (int) Math.floor(startOffset / tickSpacing));
        int last = Math.min(maxUnits, minUnits + (int) Math.ceil((offset + centerX) / tickSpacing));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int units = first; units <= last; units++) {
            float x = centerX + (units - minUnits) * tickSpacing - offset;
            float value = units / (float) scale;
            tickPaint.setColor(isAbnormal(value) ? abnormalColor : normalColor);
            float length;
            // Long ticks fall every 10 units and middle ticks every 5, so for FLOAT they mark
            // whole numbers and halves. Labels use integer division: 370 / 10 = 37.
            if (units % 10 == 0) {
                length = longTick;
            } else if (units % 5 == 0) {
                length = middleTick;
            } else {
                length = shortTick;
            }
            canvas.drawLine(x, top, x, top + length, tickPaint);
            if (units % 10 == 0) {
                // ascent is negative, so subtracting it lowers the baseline until the tops of the
                // glyphs sit 4 dp below the long tick.
                canvas.drawText(String.valueOf(units / scale), x, top + longTick + 4 * density - fm.ascent, textPaint);
            }
        }

        // 中间指针
        pointerPaint.setColor(isAbnormal(getCurrentVal()) ? abnormalColor : normalColor);
        canvas.drawLine(centerX, top, centerX, top + longTick + 6 * density, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                downX = x;
                lastX = x;
                dragging = false;
                if (getParent() != null) {
                    // Keeps an enclosing scrolling parent from taking over the gesture; returning
                    // true keeps the following events coming here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger passes the touch slop from the down point.
                // lastX updates on every move, so the first drag step is measured from the
                // previous event and the slop is not applied as a jump. Moving right lowers the
                // offset, so smaller values come under the pointer.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollToOffset(offset - (x - lastX));
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity is in px per second, capped at the system maximum. It is negated
                // because the offset runs opposite to the finger, and the fling bounds match the
                // clamp in scrollToOffset. A tap or slow release only snaps.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    flinging = true;
                    scroller.fling((int) offset, 0, (int) -velocity, 0,
                            0, (int) ((maxUnits - minUnits) * tickSpacing), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                releaseVelocityTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                dragging = false;
                snap();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (!flinging) {
            return;
        }
        // Each frame feeds the scroller position through scrollToOffset, so values are reported
        // during the fling; when the fling ends, the offset snaps onto the tick.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else {
            flinging = false;
            snap();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            // Returns the tracker to its pool; setting the field to null makes the next gesture
            // obtain a fresh one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
