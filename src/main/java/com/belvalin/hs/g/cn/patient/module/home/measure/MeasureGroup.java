package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

/**
 * Builds one measuring row: an inflated layout with a name label and a content area that holds an
 * optional value display above a ruler. The values from MeasureGroupBuilder are copied into the
 * display and the ruler through their interfaces, and the two are wired together. Ruler scrolls
 * update the display, and typed values move the ruler. Range, default value and threshold are
 * applied to the ruler in a posted task, so they take effect after the constructor returns. When
 * the builder has a two-row threshold range, the displayed value is coloured normal or abnormal on
 * each scroll and on refreshColor.
 */
public class MeasureGroup {
    private static final int LABEL_WIDTH = DialogUtils.dpToPx(70);
    private MeasureGroupBuilder builder;
    private TextView nameView;
    private LinearLayout contentView;
    private View groupView;
    private MeasureView view;
    private MeasureRuler ruler;
    private static final int DEFAULT_MARGIN = BaseApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.XL);

    /**
     * inflateViews must run first, because bindName and the addView calls use the fields it sets.
     * The display is built before the ruler, so its listener must cope with a null ruler.
     */
    public MeasureGroup(MeasureGroupBuilder builder) {
        this.builder = builder;

        inflateViews();
        bindName();

        if (this.builder.showName) {
            contentView.addView(createMeasureView());
        } else {
            // With the name hidden, a display is still created but never added to the layout. This
            // keeps the default scroll listener and refreshColor from finding view null.
            view = this.builder.createView();
        }
        contentView.addView(createRulerView());
    }

    private void bindName() {
        if (builder.showName) {
            String name = builder.getName();
            if (!TextUtils.isEmpty(name))
                nameView.setText(name);
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    private void inflateViews() {
        groupView = LayoutInflater.from(builder.context).inflate(R.layout.measure_group, null);
        nameView = (TextView) groupView.findViewById(R.id.measure_proName);
        contentView = (LinearLayout) groupView.findViewById(R.id.measure_content_view);
    }

    private View createRulerView() {
        ruler = builder.createRuler();
        View rulerView = ruler.getView();
        // Runs later on the view's queue, after the scroll listener below is already set. If both
        // are given, threshold takes precedence over thresholdRange.
        rulerView.post(new Runnable() {
            @Override
            public void run() {
                ruler.setRange(builder.min, builder.max);
                ruler.setDefault(builder.value);
                if (builder.threshold != null) {
                    ruler.setThreshold(new MeasureThresholdEntity(builder.threshold).setCanEqualMaxValue(builder.getCanEqualMaxValue()));
                } else if (builder.thresholdRange != null) {
                    ruler.setThreshold(new MeasureThresholdEntity(builder.thresholdRange).setCanEqualMaxValue(builder.getCanEqualMaxValue()));
                }
            }
        });
        // A supplied scroll listener replaces the default one below completely. Then nothing
        // updates the display, the colour or the ThresholdListener.
        if (builder.scrollListener != null) {
            ruler.setScrollListening(builder.scrollListener);
        } else {
            ruler.setScrollListening(new MeasureGroup.ScrollListener() {
                @Override
                public void onScroll(float value) {
                    view.setCurrentVal(value);

                    // 根据所取范围变化字体颜色
                    if (builder.thresholdRange != null) {
                        // thresholdRange[0][1] is the lower bound and thresholdRange[1][0] the
                        // upper bound. With {{0,90},{140,300}} and canEqualMaxValue true, 89 and
                        // 140.5 are abnormal while 90 and 140 are normal. With false, 140 is
                        // abnormal too.
                        boolean isOver;
                        if (builder.getCanEqualMaxValue()) {
                            isOver = value > builder.thresholdRange[1][0];
                        } else {
                            isOver = value >= builder.thresholdRange[1][0];
                        }
                        if (value < builder.thresholdRange[0][1] || isOver) {
                            view.setCurrentColor(R.color.measure_abnormal_value);
                        } else {
                            view.setCurrentColor(R.color.measure_normal_value);
                        }
                    }
                    if (builder.valueListener != null) {
                        builder.valueListener.onValueChanged(value);
                    }
                }
            });
        }
        // size gives MATCH_PARENT width and a height of LABEL_WIDTH, which is 70dp. margins adds
        // DEFAULT_MARGIN above the ruler only.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(builder.size[0], builder.size[1]);
        lp.setMargins(builder.margins[0], builder.margins[1], builder.margins[2], builder.margins[3]);
        rulerView.setLayoutParams(lp);

        return rulerView;
    }

    private View createMeasureView() {
        view = builder.createView();
        view.setInputType(builder.inputType);
        view.setUnit(builder.unit);
        view.setRange(builder.min, builder.max);
        if (builder.valueChangeListener != null) {
            view.setValueListener(builder.valueChangeListener);
        } else {
            view.setValueListener(new MeasureGroup.ValueChangeListener() {
                @Override
                public void onValueChanged(float inputValue) {
                    // The ruler is still null while the constructor builds the display, so this
                    // check avoids a crash for values typed before it exists.
                    if (ruler != null) {
                        ruler.setValue(inputValue);
                    }
                }

                @Override
                public void onValueConfirmed(float v) {
                    if (ruler != null) {
                        ruler.setValue(v);
                    }
                }
            });
        }
        View viewLayout = view.getView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(builder.otherSize[0], builder.otherSize[1]);
        viewLayout.setLayoutParams(params);
        return viewLayout;
    }

    public View getGroupView() {
        return groupView;
    }

    public MeasureRuler getRuler() {
        return ruler;
    }

    /**
     * Recomputes the colour from the ruler's current value with the same bounds rule as the
     * default scroll listener. It does nothing without thresholdRange or a ruler.
     */
    public void refreshColor() {
        if (builder != null && builder.thresholdRange != null && ruler != null) {
            float currentVal = ruler.getCurrentVal();
            boolean isOver;
            if (builder.getCanEqualMaxValue()) {
                isOver = currentVal > builder.thresholdRange[1][0];
            } else {
                isOver = currentVal >= builder.thresholdRange[1][0];
            }
            if (currentVal < builder.thresholdRange[0][1] || isOver) {
                view.setCurrentColor(R.color.measure_abnormal_value);
            } else {
                view.setCurrentColor(R.color.measure_normal_value);
            }
        }
    }

    /**
     * Holds the settings for one group. Setters return this for chaining, and build passes the
     * builder itself to MeasureGroup, which reads the fields directly. Defaults are range 0 to
     * 100, unit mmHg, whole numbers and an inclusive upper bound.
     */
    public static class MeasureGroupBuilder {

        private float value;
        private float min = 0f;
        private float max = 100f;
        private String unit = "mmHg";
        private ValueType inputType = ValueType.INT;
        private boolean canEqualMaxValue = true;
        private float[][] thresholdRange;
        private float[] threshold;
        private String name;
        private ValueChangeListener valueChangeListener;
        private ThresholdListener valueListener;
        private ScrollListener scrollListener;
        private MeasureViewFactory viewFactory;
        private MeasureRulerFactory rulerFactory;
        int[] size = new int[]{LinearLayout.LayoutParams.MATCH_PARENT, LABEL_WIDTH};
        int[] otherSize = new int[]{LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT};
        int[] margins = new int[]{0, DEFAULT_MARGIN, 0, 0};

        private boolean showName = true;
        private Context context;

        public MeasureGroupBuilder(Context context) {
            this.context = context;
        }

        /**
         * The factories are consulted only when build runs, so setters may be called in any order
         * before build.
         */
        private MeasureRuler createRuler() {
            if(rulerFactory != null) {
                return rulerFactory.createRuler(context, this.inputType);
            }

            return new DefaultRulerFactory().createRuler(context, this.inputType);
        }

        private MeasureView createView() {
            if(viewFactory != null) {
                return viewFactory.createView(context);
            }

            return new DefaultMeasureViewFactory().createView(context);
        }

        public MeasureGroupBuilder setValue(float value) {
            this.value = value;
            return this;
        }

        public MeasureGroupBuilder setRange(float min, float max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public MeasureGroupBuilder setInputType(ValueType type) {
            this.inputType = type;
            return this;
        }

        public MeasureGroupBuilder setValueListener(ThresholdListener listener) {
            this.valueListener = listener;
            return this;
        }

        public MeasureGroupBuilder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public MeasureGroupBuilder setCanEqualMaxValue(boolean canEqualMaxValue) {
            this.canEqualMaxValue = canEqualMaxValue;
            return this;
        }

        /**
         * Despite the name, this fills thresholdRange, which drives colouring, not the threshold
         * field.
         */
        public MeasureGroupBuilder setThreshold(float[][] threshold) {
            this.thresholdRange = threshold;
            try {
                if (threshold[1] != null) {
                    if (inputType == ValueType.FLOAT) {
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            } finally {

            }

            return this;
        }

        public String getName() {
            return name;
        }

        public boolean getCanEqualMaxValue() {
            return canEqualMaxValue;
        }

        public MeasureGroup build() {
            return new MeasureGroup(this);
        }
    }

    /**
     * Receives each scroll value from the default scroll listener, after the display is updated.
     */
    public interface ThresholdListener {
        void onValueChanged(float value);
    }

    public enum ValueType {
        INT,
        FLOAT
    }

    /**
     * A supplied instance replaces the default that moves the ruler, so the ruler then stops
     * following typed values.
     */
    public interface ValueChangeListener {

        /**
         * @param val 手动改变的值,用于显示在标尺上
         */
        void onValueChanged(float val);

        /**
         * @param val
         */
        void onValueConfirmed(float val);
    }

    public interface ScrollListener {
        //标尺滑动值
        void onScroll(float val);
    }
}
