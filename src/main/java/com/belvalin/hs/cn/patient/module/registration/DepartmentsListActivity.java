/*
 * Lets a user pick a department of one hospital, which arrives as a serialized extra under
 * "hospital_info". initView shows the hospital name and initData starts the department request;
 * both read registerHospital, so readIntent has to run before them. On a non-empty result,
 * showDepartments fills a vertical tab list with department names and a single-page vertical
 * pager. That pager always returns the same DepartmentFragment, and choosing a tab pushes that
 * department's code and name into it, together with two fixed register types. An empty result
 * shows an empty-state message, and onRetry repeats the request.
 */
package com.belvalin.hs.cn.patient.module.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalApi;
import com.belvalin.hs.g.cn.patient.entity.api.DepartmentItem;
import com.belvalin.hs.g.cn.patient.entity.api.RegisterHospitalItem;
import com.belvalin.hs.g.cn.patient.view.verticaltablayout.TabAdapter;
import com.belvalin.hs.g.cn.patient.view.verticaltablayout.TabEntity;
import com.belvalin.hs.g.cn.patient.view.verticaltablayout.VerticalTab;
import com.belvalin.hs.g.cn.patient.view.verticaltablayout.VerticalTabLayout;
import com.belvalin.hs.g.cn.patient.view.verticaltablayout.VerticalViewPager;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DepartmentsListActivity extends BaseActivity {

    private HospitalApi hospitalApi;
    /**
     * Created on the first successful load and reused on later loads. onDestroy sets it to null.
     */
    private DepartmentPagerAdapter pagerAdapter;


    /**
     * Supplies the hospital id for the request and the name for the header, and is handed to the
     * fragment.
     */
    private RegisterHospitalItem registerHospital;

    private TextView hospitalNameView;
    private VerticalTabLayout tabLayout;
    private VerticalViewPager viewPager;


    /**
     * Needs a non-empty list, because setDepartments reads index 0. loadDepartments only calls
     * this method after checking for that.
     */
    private void showDepartments(List<DepartmentItem> departments) {
        tabLayout.setTabAdapter(new DepartmentTabAdapter(departments));
        // On a repeat load the existing adapter first points its fragment at department 0 of the
        // old list; setDepartments then replaces the list and selects the new first entry.
        if (pagerAdapter == null) {
            pagerAdapter = new DepartmentPagerAdapter(getSupportFragmentManager());
        } else {
            pagerAdapter.selectDepartment(0);
        }
        pagerAdapter.setDepartments(departments);
        // The adapter is attached after its fragment already has data, so the first page doesn't
        // show empty.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(VerticalTab tab, int position) {
                // The tab position is also the index into departments. selectDepartment reloads
                // the single fragment with that department rather than switching fragments.
                viewPager.setCurrentItem(position);
                pagerAdapter.selectDepartment(position);
            }

            @Override
            public void onTabReselected(VerticalTab tab, int position) {
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Fades and shrinks pages as they leave centre; a page more than one page away gets alpha
        // 0. For position 0.1: scale = max(0.75, 0.9) = 0.9, vertMargin = height*0.05 and
        // horzMargin = width*0.05. Alpha = 0.75 + 0.15/0.25*0.25 = 0.9, so alpha always equals the
        // scale. From |position| 0.25 onward the scale stays at its floor of 0.75.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();
                if (position < -1) {
                    page.setAlpha(0);
                } else if (position <= 1) {
                    float scaleFactor = Math.max(0.75f, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // Pages above centre (negative position) move down and pages below move up, by
                    // the same amount with opposite signs.
                    if (position < 0) {
                        page.setTranslationY(vertMargin - horzMargin / 2);
                    } else {
                        page.setTranslationY(-vertMargin + horzMargin / 2);
                    }
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setAlpha(0.75f + (scaleFactor - 0.75f) / 0.25f * 0.25f);
                } else {
                    page.setAlpha(0);
                }
            }
        });
    }

    private void loadDepartments() {
        // super.onSuccess runs before the result is checked. A null or empty list shows the empty
        // state with a message and the wifi_no icon instead of building tabs.
        hospitalApi.listDepartments(registerHospital.getHospitalId(), new PagedApiCallback<DepartmentItem>(this) {
            @Override
            public void onSuccess(List<DepartmentItem> departmentItems) {
                super.onSuccess(departmentItems);
                if (departmentItems == null || departmentItems.size() == 0) {
                    showEmpty(true, "抱歉, 您找的信息开小差了\n请刷新或重新搜索", R.mipmap.wifi_no);
                } else {
                    showDepartments(departmentItems);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes this activity's loading dialog once the request has finished.
                DialogUtils.dismissLoading(DepartmentsListActivity.this);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Sends the same request again, each time with a new callback.
                loadDepartments();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The API object has to exist before loadDepartments, which uses it straight away.
        hospitalApi = new HospitalApi();
        loadDepartments();
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        titleBar.setTitle("门诊选择");
    }

    @Override
    protected void readIntent() {
        super.readIntent();

        // Expects extras to be present and the "hospital_info" value to be a serialized
        // RegisterHospitalItem; otherwise the cast or call fails.
        registerHospital = (RegisterHospitalItem) getIntent().getExtras().getSerializable("hospital_info");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_department_list);
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        tabLayout = (VerticalTabLayout) findViewById(R.id.tl_department);
        viewPager = (VerticalViewPager) findViewById(R.id.vp_department);

        // registerHospital has to be set before this point, because the name is read here.
        hospitalNameView.setText(registerHospital.getHospitalName());
    }

    /**
     * Gives one tab per department, titled with the department name. No badge or icon is returned
     * for any tab.
     */
    class DepartmentTabAdapter implements TabAdapter {
        private List<DepartmentItem> departments;

        public DepartmentTabAdapter(List<DepartmentItem> departments) {
            this.departments = departments;
        }

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public int getBackground(int position) {
            // For any valid tab index (0 to size-1) the test fails, so every tab gets 0.
            return position == departments.size() ? position : 0;
        }

        @Override
        public TabEntity.TabBadge getBadge(int position) {
            return null;
        }

        @Override
        public int getIconRes(int position) {
            return 0;
        }

        @Override
        public TabEntity.TabTitle getTitle(int position) {
            return new TabEntity.TabTitle.TabTitleBuilder(DepartmentsListActivity.this)
                    .setContent(departments.get(position).getDeptName())
                    .setTextColor(getResources().getColor(R.color.gtc3),
                            getResources().getColor(R.color.gtc3))
                    .build();
        }
    }

    /**
     * Serves one page holding one fragment. It also keeps the department list so later tab choices
     * can be turned into a department code and name.
     */
    public class DepartmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds two fixed entries, the general clinic ("100") and the expert clinic ("102"), in
         * that order. They are sent to the fragment with every department change.
         */
        private List<DepartmentItem.RegisterType> registerTypes = new ArrayList<>();
        private List<DepartmentItem> departments;
        private DepartmentFragment registrationFragment;

        public DepartmentPagerAdapter(FragmentManager fm) {
            super(fm);

            // RegisterType is an inner class, so each entry needs an enclosing DepartmentItem; a
            // new empty one is used for that.
            DepartmentItem.RegisterType generalClinic = new DepartmentItem().new RegisterType();
            generalClinic.setOrderNumType("100");
            generalClinic.setOutPatName("普通门诊");
            DepartmentItem.RegisterType expertClinic = new DepartmentItem().new RegisterType();
            expertClinic.setOrderNumType("102");
            expertClinic.setOutPatName("专家门诊");

            registerTypes.add(generalClinic);
            registerTypes.add(expertClinic);

            // 重建后ViewPager沿用恢复的Fragment
            registrationFragment = (DepartmentFragment) fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
            if (registrationFragment == null) {
                registrationFragment = DepartmentFragment.newInstance(registerHospital);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance for every position. With getCount at 1, only position 0 is
            // ever asked for.
            return registrationFragment;
        }

        /**
         * The list must not be empty. Its first department is sent to the fragment at once.
         */
        public void setDepartments(List<DepartmentItem> departments) {
            this.departments = departments;

            registrationFragment.setData(registerTypes,
                    this.departments.get(0).getDeptCode(),
                    this.departments.get(0).getDeptName());
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * The position must be a valid index in the list last given to setDepartments.
         */
        public void selectDepartment(int position) {
            registrationFragment.setData(registerTypes,
                    departments.get(position).getDeptCode(),
                    departments.get(position).getDeptName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter, and with it the fragment reference, once the activity is gone.
        pagerAdapter = null;
    }
}
