/*
 * Tabbed history screen: a ViewPager holds three fragments for blood sugar, blood pressure and
 * BMI, and a PagerSlidingTabStrip shows their titles. The starting tab comes from the
 * "extra_position" intent extra, which initData reads after initView has found the pager and the
 * strip.
 */
package com.belvalin.hs.g.cn.patient.module.home.measure;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.fdm.common.view.PagerSlidingTabStrip;

public class MeasureHistoryNewActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int selectedPosition;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 0, the blood-sugar tab, when the extra is absent.
        selectedPosition = getIntent().getIntExtra("extra_position", 0);
        setupPager();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_measure_history_new);
        titleBar.setTitle("更多数据");
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void setupPager() {
        viewPager.setAdapter(new MeasureHistoryPagerAdapter(this.getSupportFragmentManager()));
        // Only 0 to 2 match the adapter's three pages; any other value leaves the pager on its
        // first page.
        if (selectedPosition >= 0 && selectedPosition <= 2) {
            viewPager.setCurrentItem(selectedPosition);
        }
        // The strip is attached only after the adapter and the current item are set on the pager.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Maps positions 0, 1 and 2 to the sugar, pressure and BMI fragments and their titles;
     * getItem, getCount and getPageTitle must stay in step.
     */
    public class MeasureHistoryPagerAdapter extends FragmentPagerAdapter {

        public MeasureHistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            if (position == 0) {
                return new BloodSugarHistoryFragment();
            } else if (position == 1) {
                return new BloodPressureHistoryFragment();
            }
            // Any position other than 0 or 1 gets the BMI fragment.
            return new BmiHistoryFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "血糖";
            } else if (position == 1) {
                return "血压";
            } else if (position == 2) {
                return "BMI";
            }
            // Not reached through the pager while getCount returns 3.
            return "";
        }
    }
}
