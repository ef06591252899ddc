/*
 * Turns three radio groups into one choice among six meal buttons and reports it as a code from 1
 * to 6, or -1 when none is checked. The constructor finds the groups and buttons in the given view
 * and registers itself as their click listener. Each click first clears the two groups the button
 * does not belong to, so at most one group stays checked. It then reads the combined code and
 * passes it to the listener, if one is set.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.belvalin.hs.g.cn.patient.R;

public class MealRadioController implements View.OnClickListener {

    private Context context;

    private View view;

    private RadioGroup breakfastGroup;
    private RadioGroup lunchGroup;
    private RadioGroup dinnerGroup;

    private OnMealSelectedListener listener;

    public MealRadioController(Context context, View view) {
        this.context = context;
        this.view = view;
        initViews();
    }

    /**
     * The six buttons must exist in the view passed to the constructor, or findViewById returns
     * null and setOnClickListener throws.
     */
    private void initViews() {
        breakfastGroup = (RadioGroup) view.findViewById(R.id.rg_breakfast);
        lunchGroup = (RadioGroup) view.findViewById(R.id.rg_lunch);
        dinnerGroup = (RadioGroup) view.findViewById(R.id.rg_dinner);
        view.findViewById(R.id.rb_breakfast_bf).setOnClickListener(this);
        view.findViewById(R.id.rb_breakfast_af).setOnClickListener(this);
        view.findViewById(R.id.rb_lunch_bf).setOnClickListener(this);
        view.findViewById(R.id.rb_lunch_af).setOnClickListener(this);
        view.findViewById(R.id.rb_dinner_bf).setOnClickListener(this);
        view.findViewById(R.id.rb_dinner_af).setOnClickListener(this);
    }

    /**
     * Groups are tested in the order breakfast, lunch, dinner, so breakfast wins if several were
     * checked. For example, rb_lunch_af checked alone gives 4. A checked id that matches none of
     * the six leaves -1.
     */
    public int getSelectedMeal() {
        int selectedMeal = -1;
        if (breakfastGroup.getCheckedRadioButtonId() == -1
                && lunchGroup.getCheckedRadioButtonId() == -1
                && dinnerGroup.getCheckedRadioButtonId() == -1) {
            selectedMeal = -1;
        } else if (breakfastGroup.getCheckedRadioButtonId() == R.id.rb_breakfast_bf) {
            selectedMeal = 1;
        } else if (breakfastGroup.getCheckedRadioButtonId() == R.id.rb_breakfast_af) {
            selectedMeal = 2;
        } else if (lunchGroup.getCheckedRadioButtonId() == R.id.rb_lunch_bf) {
            selectedMeal = 3;
        } else if (lunchGroup.getCheckedRadioButtonId() == R.id.rb_lunch_af) {
            selectedMeal = 4;
        } else if (dinnerGroup.getCheckedRadioButtonId() == R.id.rb_dinner_bf) {
            selectedMeal = 5;
        } else if (dinnerGroup.getCheckedRadioButtonId() == R.id.rb_dinner_af) {
            selectedMeal = 6;
        }

        return selectedMeal;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the callbacks.
     */
    public void setOnMealSelectedListener(OnMealSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clearing the other groups is what keeps the six buttons mutually exclusive, since a
        // RadioGroup only enforces that among its own buttons.
        switch (v.getId()) {
            case R.id.rb_breakfast_bf:
            case R.id.rb_breakfast_af:
                lunchGroup.clearCheck();
                dinnerGroup.clearCheck();
                break;
            case R.id.rb_lunch_bf:
            case R.id.rb_lunch_af:
                breakfastGroup.clearCheck();
                dinnerGroup.clearCheck();
                break;
            case R.id.rb_dinner_bf:
            case R.id.rb_dinner_af:
                breakfastGroup.clearCheck();
                lunchGroup.clearCheck();
                break;
        }

        // The code is read after the clearing, so it reflects the clicked group alone.
        int selectedMeal = getSelectedMeal();
        if (listener != null) {
            listener.onMealSelected(selectedMeal);
        }
    }

    public interface OnMealSelectedListener {
        /**
         * @param mealtime 餐前/餐后
         *                 -1:未选择
         */
        void onMealSelected(int mealtime);
    }
}
