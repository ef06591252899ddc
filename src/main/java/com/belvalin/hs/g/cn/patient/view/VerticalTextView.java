/*
 * Rotates a list of strings through a TextSwitcher, showing one at a time and advancing on a fixed
 * delay. setTextStillTime must be called to install the view factory and start the Handler loop.
 * currentIndex is shared by the loop and the click handler: it counts the items shown and is taken
 * modulo the list size. Clicking the shown text reports that index to the item listener.
 */
package com.belvalin.hs.g.cn.patient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvalin.hs.g.cn.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑马灯
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private int textColor;
    private float textSize = 14.0F;
    private List<String> textList;
    /**
     * -1 means nothing from the current list has been shown yet, so clicks are ignored until the
     * first tick.
     */
    private int currentIndex = -1;
    private Context context;
    private Handler handler;
    private OnItemClickListener itemClickListener;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // 里面的文字颜色
        textColor = ContextCompat.getColor(this.context, R.color.tc1);
        textList = new ArrayList<String>();
    }

    /**
     * Returns the list field itself, so changes made through it take effect on the next tick.
     */
    public List<String> getTextList() {
        return textList;
    }

    @Override
    public View makeView() {
        TextView tView = new TextView(context);
        tView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tView.setMaxLines(1);
        tView.setTextColor(textColor);
        tView.setTextSize(textSize);
        tView.setEllipsize(TextUtils.TruncateAt.END);

        tView.setClickable(true);
        tView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener && textList.size() > 0 && currentIndex != -1) {
                    itemClickListener.onItemClick(currentIndex % textList.size());
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        tView.setLayoutParams(params);
        return tView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Copies the texts and resets the index, so the next tick shows the first item.
     */
    public void setTextList(List<String> texts) {
        textList.clear();
        textList.addAll(texts);
        currentIndex = -1;
    }

    /**
     * Only the first call builds the handler, which captures this delay and runs on the calling
     * thread's looper; the delay passed to later calls is not used.
     */
    public void setTextStillTime(final long delay) {
        this.setFactory(this);

        if (null == handler) {
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: // 跑马灯
                            // An empty list skips the text but still reschedules, so the loop
                            // keeps polling until items arrive.
                            if (textList.size() > 0) {
                                ++currentIndex;
                                setText(textList.get(currentIndex % textList.size()));
                            }

                            handler.sendEmptyMessageDelayed(0, delay);
                            break;

                        case 1: // 停止

                            // Each tick schedules the next, so removing the pending tick ends the
                            // loop.
                            handler.removeMessages(0);
                            break;
                    }
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

}
