/*
 * A RadioButton that draws its left drawable and text as one group: onMeasure widens a width that
 * is not exact to the full screen width, and onDraw shifts the canvas right by half the space left
 * beside the drawable, padding and text.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belvalin.hs.g.fdm.common.util.ScreenUtils;

public class MiddleRadioButton extends RadioButton
{

    public MiddleRadioButton(Context context)
    {
        super(context);
    }

    public MiddleRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MiddleRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //图标
        Drawable drawable = getCompoundDrawables()[0];
        // Only the left compound drawable is checked; without one the button draws as a plain
        // RadioButton.
        if (drawable != null)
        {
            //获取文本的宽度
            String text = getText().toString();
            Paint paint = getPaint();
            float textWidth = paint.measureText(text);

            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawable.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // For a width of 1080 with text 200, drawable 60 and padding 20, the body is 280 and
            // the canvas moves 400 to the right.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (MeasureSpec.AT_MOST == mode || mode == MeasureSpec.UNSPECIFIED)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
