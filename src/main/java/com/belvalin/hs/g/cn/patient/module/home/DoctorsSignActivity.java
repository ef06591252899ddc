/*
 * Shows a hospital's name and address with its doctors as swipeable pages, each with a sign
 * button. The hospital comes from the extra_hospital_info extra, or it is looked up by
 * extra_hospital_id in the full hospital list. Either way, loadDoctors then refills doctors and
 * rebuilds the pager, and extra_doctor_id preselects a page. Results for request codes 66 (doctor
 * list) and 67 (map) with result code 250 select a doctor or switch hospital. Signing needs the
 * user's verifyStatus to be "1", and otherwise offers CertificationActivity.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.GravidaApi;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.cn.patient.entity.DoctorInfo;
import com.belvalin.hs.g.cn.patient.entity.DoctorListData;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.module.MapActivity;
import com.belvalin.hs.g.cn.patient.module.center.CertificationActivity;
import com.belvalin.hs.g.cn.patient.module.home.puerpera.DoctorListActivityNew;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;
import com.belvalin.hs.g.fdm.common.view.titlebar.TitleBarAction;

import java.util.ArrayList;
import java.util.List;

public class DoctorsSignActivity extends BaseActivity {


    /**
     * May be null until resolved. The sign button and the all-doctors action fill it with a fixed
     * default hospital when it is still null.
     */
    private HospitalItem hospital;
    private DoctorListData doctorListData;


    /**
     * The id that loadDoctors queries. It comes from the extra, or from hospital when the extra is
     * empty.
     */
    private String hospitalId;

    /**
     * Doctor to preselect after each load. Only the launching Intent sets it, so it keeps that
     * value across later reloads.
     */
    private String doctorId;


    private GravidaApi doctorService;

    private HospitalRepository hospitalRepository;

    private Context context;
    private ImageLoader imageLoader;
    private ViewPager viewPager;
    private ImageView prevButton;
    private ImageView nextButton;

    /**
     * Shared by selectDoctor, moveToPage and the arrow buttons. The buttons read it right after
     * moveToPage sets it.
     */
    int currentIndex = 0;


    /**
     * Static reference to the running screen, set in initView. onDestroy clears it only if it
     * still points to this instance, so destroying an older instance cannot clear a newer one.
     */
    public static DoctorsSignActivity instance = null;

    private List<DoctorInfo> doctors = new ArrayList<>();

    /**
     * populatePager replaces this list rather than clearing it, so an adapter built earlier keeps
     * its old list.
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * Serves a fixed list of prebuilt views. Each page is added to the container when needed and
     * removed on destroy. The view itself is the key object, so isViewFromObject is an identity
     * check.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }

    /**
     * Fetches doctors for hospitalId without a loading dialog. On success it replaces the whole
     * list and rebuilds every page. onFinish then selects doctorId, if set, among whatever doctors
     * holds at that point.
     */
    private void loadDoctors() {
        doctorService.listHospitalDoctors(hospitalId, new RequestCallback<DoctorInfo>() {
            @Override
            public boolean shouldShowLoading() {
                return false;
            }

            @Override
            public void onSuccess(List<DoctorInfo> list) {
                super.onSuccess(list);
                doctors.clear();
                doctors.addAll(list);
                populatePager();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!TextUtils.isEmpty(doctorId)) {
                    selectDoctor(doctorId);
                }
            }
        });


    }

    /**
     * Scans the whole list and keeps the last index whose id equals doctorId, falling back to page
     * 0 when none matches. For example, ids [a, b, c] with "c" gives 2. doctorId must be non-null,
     * since equals is called on it.
     */
    private void selectDoctor(String doctorId) {
        currentIndex = 0;
        for (int i = 0; i < doctors.size(); i++) {
            if (doctorId.equals(doctors.get(i).id)) {
                currentIndex = i;
            }
        }

        viewPager.setCurrentItem(currentIndex, true);
    }

    /**
     * Only computes the target index, clamped at both ends, from the pager's current page; callers
     * apply it. With 3 doctors on page 2, next stays at 2, and on page 0, previous stays at 0.
     */
    private void moveToPage(boolean isNext) {
        currentIndex = viewPager.getCurrentItem();
        if (isNext) {
            if ((currentIndex + 1) != doctors.size()) {
                currentIndex += 1;
            }
        } else {
            if (currentIndex != 0) {
                currentIndex -= 1;
            }
        }
    }

    /**
     * Inflates one page per doctor in list order, so page index equals list index, which
     * selectDoctor relies on. It then installs a new adapter over the fresh page list.
     */
    private void populatePager() {
        pageViews = new ArrayList<>();
        for (final DoctorInfo doctor : doctors) {
            View view = View.inflate(this, R.layout.item_viewpager_doctoer, null);
            View recommendTag = view.findViewById(R.id.tuijian);
            // The recommendation tag is hidden on every page.
            recommendTag.setVisibility(View.INVISIBLE);
            //头像
            CircleImageView avatarView = (CircleImageView) view.findViewById(R.id.iv_head);
            imageLoader.display(avatarView, doctor.avatar, R.mipmap.ic_doctor_default);

            //名字
            ((TextView) view.findViewById(R.id.doctor_name)).setText(doctor.name);

            //科室
            TextView departmentView = (TextView) view.findViewById(R.id.keshi);
            // Empty department or duty fields are removed from the layout instead of showing blank
            // text.
            if (!TextUtils.isEmpty(doctor.department)) {
                departmentView.setText(doctor.department);
            } else {
                departmentView.setVisibility(View.GONE);
            }

            //医师
            TextView dutyView = (TextView) view.findViewById(R.id.yishi);
            if (!TextUtils.isEmpty(doctor.duty)) {
                dutyView.setText(doctor.duty);
            } else {
                dutyView.setVisibility(View.GONE);
            }

            //擅长
            ((TextView) view.findViewById(R.id.good_at_treatment_content)).setText(doctor.intro);

            RelativeLayout signButton = (RelativeLayout) view.findViewById(R.id.liji_sign);
            signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Falls back to a fixed default hospital when none has been resolved, so the
                    // sign screen always receives one.
                    if (hospital == null) {
                        hospital = new HospitalItem();
                        hospital.setHospitalAddress("娄山关路天山四村122村");
                        hospital.setHospitalId("42503448400");
                        hospital.setHospitalName("长宁区天山路街道社区卫生服务中心");
                    }

                    // Only a verifyStatus of exactly "1" counts as verified. null or any other
                    // value leads to the certification dialog.
                    if (!"1".equals(AccountManager.getInstance().getUser().verifyStatus)) {
                        DialogHelper.showConfirmNoTitleDialog(context, "您还未做实名认证，请完成实名认证",
                                "认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(context, CertificationActivity.class));
                                    }
                                }, "取消", null);

                    } else {
                        // Passes the hospital and this page's doctor id to SignMessageActivity.
                        startActivity(new Intent(context, SignMessageActivity.class)
                                .putExtra("extra_hospital_info", hospital)
                                .putExtra("extra_doctor_id", doctor.id));

                    }


                }
            });

            pageViews.add(view);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
    }

    /**
     * An explicit extra_hospital_id wins over the hospital object's own id for loading doctors,
     * while the name and address shown still come from the hospital object.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        doctorListData = new DoctorListData();
        doctorService = new GravidaApi();
        if (getIntent().getSerializableExtra("extra_hospital_info") != null) {
            hospital = (HospitalItem) getIntent().getSerializableExtra("extra_hospital_info");
        }
        hospitalId = getIntent().getStringExtra("extra_hospital_id");
        if (hospital != null && TextUtils.isEmpty(hospitalId)) {
            hospitalId = hospital.getHospitalId();
        }

        doctorId = getIntent().getStringExtra("extra_doctor_id");

        if (hospital != null) {
            ((TextView) findViewById(R.id.tv_hospital_name)).setText(hospital.getHospitalName());
            ((TextView) findViewById(R.id.tv_hospital_location)).setText(hospital.getHospitalAddress());
            loadDoctors();
        }


        // Without a hospital object but with an id, fetches every hospital and uses the first
        // whose id matches. If none matches, nothing is shown or loaded.
        if (hospital == null && !TextUtils.isEmpty(hospitalId)) {
            hospitalRepository = new HospitalRepository();

            hospitalRepository.fetchHospitals(new RequestCallback<HospitalItem>() {
                @Override
                public boolean shouldShowLoading() {
                    return false;
                }

                @Override
                public void onSuccess(List<HospitalItem> list) {
                    super.onSuccess(list);
                    for (HospitalItem one : list) {
                        if (hospitalId.equals(one.getHospitalId())) {
                            hospital = one;
                            if (hospital != null) {
                                ((TextView) findViewById(R.id.tv_hospital_name)).setText(hospital.getHospitalName());
                                ((TextView) findViewById(R.id.tv_hospital_location)).setText(hospital.getHospitalAddress());
                                loadDoctors();
                            }
                            break;
                        }
                    }
                }
            });
        }

    }

    /**
     * Configures the title bar and its all-doctors action before setContentView. It then finds the
     * pager and wires the two arrow buttons, each of which moves one page through moveToPage.
     */
    @Override
    protected void initView() {
        context = this;
        instance = this;
        imageLoader = new ImageLoader(context);
        titleBar.setTitle("签约");
        titleBar.addAction(new TitleBarAction(R.mipmap.icon_dor_all, "全部医生") {
            @Override
            public void performAction(View view) {


                if (hospital == null) {
                    hospital = new HospitalItem();
                    hospital.setHospitalAddress("娄山关路天山四村122村");
                    hospital.setHospitalId("42503448400");
                    hospital.setHospitalName("长宁区天山路街道社区卫生服务中心");
                }
                Intent doctorListIntent = new Intent(context, DoctorListActivityNew.class)
                        .putExtra("hospital_data", hospital);
                // Request code 66. onActivityResult reads extra_doctor_id from that result.
                startActivityForResult(doctorListIntent, 66);
            }
        });
        setContentView(R.layout.activity_doctors_sign);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        prevButton = (ImageView) findViewById(R.id.last_one);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(false);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        nextButton = (ImageView) findViewById(R.id.next_one);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(true);
                viewPager.setCurrentItem(currentIndex, true);
            }
        });
        findViewById(R.id.tv_all_hospital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 67. onActivityResult reads the chosen HospitalItem from the
                // "hospital" extra.
                startActivityForResult(new Intent(context, MapActivity.class).putExtra("enterType", "homeDoctor_sign"), 67);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 250. Any other result, including a cancel, leaves the state
        // unchanged.
        if (250 == resultCode) {
            switch (requestCode) {
                case 66:
                    selectDoctor(data.getStringExtra("extra_doctor_id"));
                    break;
                // Replaces the hospital and its id, then reloads doctors. doctorId still holds the
                // launch value, so onFinish selects that doctor again if the new list contains it.
                case 67:
                    hospital = (HospitalItem) data.getSerializableExtra("hospital");
                    hospitalId = hospital.getHospitalId();
                    ((TextView) findViewById(R.id.tv_hospital_name)).setText(hospital.getHospitalName());
                    ((TextView) findViewById(R.id.tv_hospital_location)).setText(hospital.getHospitalAddress());
                    loadDoctors();

                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance only when it still refers to this screen.
        if (instance == this) instance = null;
    }

}
