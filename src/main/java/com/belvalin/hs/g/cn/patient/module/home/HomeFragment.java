/*
 * Drives the patient home screen. initData creates the home API, hospital repository and image
 * loader, then loads home data and the health record, starts a location request, and fetches
 * hospitals if none are cached. Each home response is stored in homeData and sent through
 * applyHomeData to the banner, the signed-doctor card and the blood readings. The location
 * callback and the hospital fetch each call updateNearestHospital only when the other's result is
 * already present. Pull-to-refresh and three EventBus events start reloads or visibility updates,
 * and clicks open other screens with homeData values or a hospital chosen by getSignHospital.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.HomeApi;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.api.LocationHelper;
import com.belvalin.hs.g.cn.patient.entity.HomeData;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.event.HospitalUpdateEvent;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.g.cn.patient.entity.event.SignSubmitEvent;
import com.belvalin.hs.g.cn.patient.module.childhealth.AppointmentActivity;
import com.belvalin.hs.g.cn.patient.module.home.measure.MeasureHomeNewActivity;
import com.belvalin.hs.g.cn.patient.module.home.schedule.ScheduleManageActivity;
import com.belvalin.hs.cn.patient.module.inquiry.MakeInquiryActivity;
import com.belvalin.hs.cn.patient.module.registration.HospitalListActivity;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.callback.PagedApiCallback;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.ImageLoader;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.g.fdm.common.view.CircleImageView;
import com.belvalin.hs.g.fdm.common.view.PullToRefreshView;
import com.belvalin.hs.g.fdm.common.view.ViewPagerWithIndicator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView pullView;
    private ViewPagerWithIndicator bannerPager;
    private TextView doctorNameText;
    private TextView signTypeText;
    private TextView hospitalAddressText;
    private TextView todayScheduleText;
    private TextView bloodSugarText;
    private TextView signLocationText;
    private RelativeLayout doctorWithDataLayout;
    private RelativeLayout doctorWithoutDataLayout;
    private CircleImageView doctorAvatar;
    private ImageView scanImage;
    private RelativeLayout bloodPressureLayout;
    private TextView systolicText;
    private TextView diastolicText;
    private TextView noBloodPressureText;
    private ImageLoader imageLoader;
    private HomeApi homeService;
    /**
     * Last successful home response. It is null until the first load succeeds, and the click
     * handlers and getSignHospital read it afterwards.
     */
    private HomeData homeData;
    /**
     * Set only from a location callback whose latitude and longitude are both non-zero. While it
     * is null, getSignHospital falls back to the default hospital and no nearest-hospital label is
     * written.
     */
    private BDLocation location;
    private HospitalRepository hospitalRepository;

    @Subscribe
    public void onEvent(HospitalUpdateEvent hospitalUpdate) {
        // Stops any running request before starting a new one, so the nearest hospital is computed
        // again from a fresh fix.
        LocationHelper.getInstance().stopLocation();
        startLocation();
    }

    @Subscribe
    public void onEvent(MeasureSuccessEvent measureSuccess) {
        // Passes type 1, the same value pull-to-refresh uses; the first load uses 0. The value
        // goes to PagedApiCallback.
        loadHomeData(1);
    }

    @Subscribe
    public void onEvent(SignSubmitEvent signSubmit) {
        // Only the scan icon is updated here, from the account's signing state, without reloading
        // home data.
        updateScanVisibility();
    }


    // Signed users get their contract hospital; otherwise the nearest one, or the default without a location.
    private HospitalItem getSignHospital(boolean openOnly) {
        if (homeData != null) {
            if (homeData.isSigned()) {
                return homeData.getSignHospitalInfo();
            } else {
                if (location == null) {
                    return hospitalRepository.getDefaultHospital();
                } else {
                    List<HospitalItem> hospitals;
                    if (openOnly) {
                        hospitals = hospitalRepository.getNearbyOpenHospitals(location);
                    } else {
                        hospitals = hospitalRepository.getNearbyClassB1Hospitals(location);
                    }
                    if (hospitals != null && !hospitals.isEmpty()) {
                        return hospitals.get(0);
                    }
                }
            }
        }
        return hospitalRepository.getDefaultHospital();
    }

    /**
     * type is passed to PagedApiCallback together with this fragment. onReload from that callback
     * runs the first-load sequence again: type 0 plus the health record request.
     */
    private void loadHomeData(int type) {
        homeService.getHome(new PagedApiCallback<HomeData>(this, type) {
            @Override
            public void onSuccess(HomeData entity) {
                super.onSuccess(entity);
                // Stored before the views are filled, so the click handlers use the same data the
                // screen shows.
                homeData = entity;
                applyHomeData(entity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh header animation when the request finishes.
                pullView.onHeaderRefreshComplete();
            }

            @Override
            public void onReload() {
                super.onReload();
                loadHomeData(0);
                loadHomeExtras();
            }
        });
    }

    private void applyHomeData(HomeData homeData) {
        if (homeData != null) {
            // Sends the server's sign status to AccountManager before any view is updated.
            AccountManager.getInstance().updateSignStatus(homeData.signStatus);
            showBanner(homeData.adUrls);
            updateSignViews(homeData);
            updateBloodData(homeData);
        }
    }

    private void showBanner(List<String> adUrls) {
        if (adUrls != null) {
            // Relative banner paths are resolved against the image server.
            for (int i = 0; i < adUrls.size(); i++) {
                // An entry that contains "http" anywhere is kept. Any other entry gets the server
                // prefix, written in place, so the caller's list is changed; for example,
                // "/ad/1.jpg" becomes the prefix followed by "/ad/1.jpg".
                if (!adUrls.get(i).contains("http")) {
                    adUrls.set(i, "https://www.clinic-portal.example/fusCN" + adUrls.get(i));
                }
            }

            bannerPager.setData(imageLoader, adUrls,
                    new ViewPagerWithIndicator.OnPageClickListener() {

                        // Tapping a banner does nothing.
                        @Override
                        public void onPageClick(View view, int position) {
                        }
                    });
            bannerPager.startAutoScroll(0, 5000);
        }
    }

    private void updateSignViews(HomeData data) {
        if (data != null) {
            // Unsigned users see the sign-up layout and the scan icon. Signed users see the doctor
            // card, filled from the response fields and HomeData getters.
            if (!data.isSigned()) {
                doctorWithoutDataLayout.setVisibility(View.VISIBLE);
                doctorWithDataLayout.setVisibility(View.GONE);
                scanImage.setVisibility(View.VISIBLE);
            } else {
                scanImage.setVisibility(View.GONE);
                doctorWithoutDataLayout.setVisibility(View.GONE);
                doctorWithDataLayout.setVisibility(View.VISIBLE);
                doctorNameText.setText(data.signDoctor);
                hospitalAddressText.setText(data.signHospital);
                // The sign type label is hidden when its text is empty, so no blank row is left.
                signTypeText.setVisibility(!TextUtils.isEmpty(data.getSignTypeText()) ? View.VISIBLE : View.GONE);
                signTypeText.setText(data.getSignTypeText());
                todayScheduleText.setText(data.getTodayScheduleData());
                imageLoader.display(doctorAvatar, data.signDoctorPhoto, R.mipmap.icon_doctor_avatar_special);
            }
        }
        // Runs last, so the account state decides the final scan visibility rather than the
        // isSigned branch above. A user whose signing is pending loses the icon even though the
        // sign-up layout is shown.
        updateScanVisibility();
    }

    private void startLocation() {
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLocation(BDLocation loc) {
                // A reading with zero latitude or zero longitude is ignored and the request keeps
                // running. The first usable fix stops the request and is stored.
                if (loc != null && loc.getLatitude() != 0d && loc.getLongitude() != 0d) {
                    LocationHelper.getInstance().stopLocation();
                    location = loc;
                    // With no cached hospitals there is nothing to search yet; the success handler
                    // in loadHospitals calls the update once a location is stored.
                    if (hospitalRepository.hasCachedHospitals()) {
                        updateNearestHospital();
                    }
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void updateBloodData(HomeData data) {
        if (data != null) {
            // The pressure card appears only when a last pressure value exists. Otherwise the
            // no-data text replaces it.
            if (!TextUtils.isEmpty(data.lastPressure)) {
                bloodPressureLayout.setVisibility(View.VISIBLE);
                systolicText.setText(data.getSystolic());
                diastolicText.setText(data.getDiastolic());
                noBloodPressureText.setVisibility(View.GONE);
            } else {
                bloodPressureLayout.setVisibility(View.GONE);
                noBloodPressureText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(data.lastBloodSugar)) {
                bloodSugarText.setText(data.lastBloodSugar);
                // A real value is drawn in fake bold, and the no-data placeholder in normal
                // weight.
                bloodSugarText.getPaint().setFakeBoldText(true);
            } else {
                bloodSugarText.setText("无数据");
                bloodSugarText.getPaint().setFakeBoldText(false);
            }

        }

    }


    private void loadHospitals() {
        // The loading dialog and error toast are both off, so a failed fetch shows nothing and the
        // nearest-hospital label stays unchanged.
        hospitalRepository.fetchHospitals(new RequestCallback<HospitalItem>() {
            @Override
            public void onSuccess(List<HospitalItem> entity) {
                super.onSuccess(entity);
                // The nearest hospital can be worked out only once a location fix is stored;
                // otherwise the location callback does it later.
                if (location != null) {
                    updateNearestHospital();
                }
            }

            @Override
            public boolean shouldShowLoading() {
                return false;
            }

            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }
        });

    }

    private void loadHomeExtras() {
        // The result is not handled here. The loading and error UI are turned off so the screen is
        // not interrupted.
        homeService.getHealthRecord(new RequestCallback() {

            @Override
            public boolean shouldShowLoading() {
                return false;
            }

            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }
        });
    }

    /**
     * Uses the first class B1 hospital for the stored location. Both callers reach this only after
     * location is set.
     */
    private void updateNearestHospital() {
        List<HospitalItem> hospitals = hospitalRepository.getNearbyClassB1Hospitals(location);

        if(hospitals != null && !hospitals.isEmpty()) {
            HospitalItem hospital = hospitals.get(0);
            // The label is written only while the unsigned layout is visible, so a signed user's
            // card is left untouched.
            if (hospital != null && doctorWithoutDataLayout.getVisibility() == View.VISIBLE) {
                signLocationText.setText(hospital.getHospitalName());
            }
        }

    }

    private void updateScanVisibility() {
        // The icon shows only for a user who is neither in signing nor signed. Any other
        // combination hides it.
        if (!AccountManager.getInstance().getUser().signing() && !AccountManager.getInstance().getUser().hasSigned()) {
            scanImage.setVisibility(View.VISIBLE);
        } else {
            scanImage.setVisibility(View.GONE);
        }
    }


    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    protected void initViews() {
        pullView = (PullToRefreshView) findView(R.id.pull_view);
        bannerPager = (ViewPagerWithIndicator) findView(R.id.home_banner_vp);
        scanImage = (ImageView) findView(R.id.img_scan);
        doctorWithDataLayout = (RelativeLayout) findView(R.id.rl_doctor_with_data);
        doctorWithoutDataLayout = (RelativeLayout) findView(R.id.rl_doctor_without_data);
        doctorNameText = (TextView) findView(R.id.tv_doctor_name);
        signTypeText = (TextView) findView(R.id.tv_sign_type);
        hospitalAddressText = (TextView) findView(R.id.tv_hospital_address);
        todayScheduleText = (TextView) findView(R.id.tv_today_schedule);
        bloodSugarText = (TextView) findView(R.id.tv_blood_sugar_value);
        signLocationText = (TextView) findView(R.id.tv_sign_location);
        doctorAvatar = (CircleImageView) findView(R.id.iv_doctor_avatar);

        bloodPressureLayout = (RelativeLayout) findView(R.id.rl_bp_value);
        systolicText = (TextView) findView(R.id.tv_bp_systolic_value);
        diastolicText = (TextView) findView(R.id.tv_bp_diastolic_value);
        noBloodPressureText = (TextView) findView(R.id.tv_bp_no_data);

        // Leave room for the status bar when the screen is drawn full screen.
        RelativeLayout.LayoutParams scanLayoutParams = (RelativeLayout.LayoutParams) scanImage.getLayoutParams();
        scanLayoutParams.topMargin = ScreenUtils.isFullScreen(context) ? ScreenUtils.getStatusBarHeight() : 0;

        // This spacer takes the status-bar height in full-screen mode and collapses to zero
        // otherwise, moving the content below it to match.
        ViewGroup.LayoutParams params = findView(R.id.fill_view).getLayoutParams();
        params.height = ScreenUtils.isFullScreen(context) ? ScreenUtils.getStatusBarHeight() : 0;

        pullView.setOnHeaderRefreshListener(this);
        // Only header refresh is used; load-more is turned off.
        pullView.setLoadMoreEnable(false);

        findView(R.id.tv_register).setOnClickListener(this);
        findView(R.id.tv_vaccine).setOnClickListener(this);
        findView(R.id.tv_child_healthcare).setOnClickListener(this);
        findView(R.id.tv_puerpera).setOnClickListener(this);
        findView(R.id.tv_measure_detail).setOnClickListener(this);
        findView(R.id.iv_doctor_avatar).setOnClickListener(this);
        findView(R.id.img_scan).setOnClickListener(this);
        findView(R.id.ll_sign).setOnClickListener(this);
        findView(R.id.tv_sign_introduce).setOnClickListener(this);
        findView(R.id.tv_more_schedule).setOnClickListener(this);

        // Sets the scan icon from the account state before any home data arrives.
        updateScanVisibility();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before the loads below, because their callbacks and updateNearestHospital read
        // these fields.
        homeService = new HomeApi();
        hospitalRepository = new HospitalRepository();
        imageLoader = new ImageLoader(context);
        loadHomeData(0);
        loadHomeExtras();
        startLocation();
        // Hospitals are fetched only when the repository has no cache. With a cache, the location
        // callback alone triggers the nearest-hospital update.
        if (!hospitalRepository.hasCachedHospitals()) {
            loadHospitals();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadHomeData(1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The signing screens get getSignHospital(true). The three appointment entries get
        // getSignHospital(false) and differ only in the enterType extra.
        switch (v.getId()) {
            case R.id.iv_doctor_avatar:
                intent = new Intent(context, MakeInquiryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_schedule:
                intent = new Intent(context, ScheduleManageActivity.class);
                // Doctor info is attached only after home data has loaded; otherwise the schedule
                // screen opens without this extra.
                if (homeData != null) {
                    intent.putExtra("extra_doctor_info", homeData.getDoctorInfo());
                }
                startActivity(intent);
                break;
            case R.id.tv_sign_introduce:
                startActivity(new Intent(context, SignIntroduceActivity.class).putExtra("extra_hospital_info", getSignHospital(true)));
                break;
            case R.id.ll_sign:
                // A user whose signing is pending gets a message instead of the signing screen.
                if (AccountManager.getInstance().getUser().signing()) {
                    DialogUtils.showMessage(context, "您的签约正在审核中。");
                } else {
                    startActivity(new Intent(context, DoctorsSignActivity.class).putExtra("extra_hospital_info", getSignHospital(true)));
                }
                break;
            case R.id.tv_register:
                // Registration needs a signed user. Others get a dialog whose text depends on
                // whether signing is pending, and the method returns without opening the hospital
                // list.
                if (!AccountManager.getInstance().getUser().hasSigned()) {
                    String msg = AccountManager.getInstance().getUser().signing() ? "您的签约正在审核中。" : "您还未签约家庭医生，\n请前往家庭医生签约!";
                    DialogHelper.showOrderAlertDialog(context, msg.replace("\\n", "\n"), "确定", null);
                    return;
                }
                startActivity(new Intent(context, HospitalListActivity.class));
                break;
            case R.id.tv_vaccine:
                startActivity(new Intent(context, AppointmentActivity.class).putExtra("enterType", "vaccinate").putExtra("info", getSignHospital(false)));
                break;
            case R.id.tv_child_healthcare:
                startActivity(new Intent(context, AppointmentActivity.class).putExtra("enterType", "examine").putExtra("info", getSignHospital(false)));
                break;
            case R.id.tv_puerpera:
                startActivity(new Intent(context, AppointmentActivity.class).putExtra("enterType", "puerpera").putExtra("info", getSignHospital(false)));
                break;
            case R.id.tv_measure_detail:
                intent = new Intent(context, MeasureHomeNewActivity.class);
                if (homeData != null) {
                    // The measurement extras are added only when home data has loaded; otherwise
                    // the measurement screen opens with none.
                    intent.putExtra("extra_bs_value", homeData.getLastBloodSugar())
                            .putExtra("extra_bp_value", homeData.getBloodPressure())
                            .putExtra("extra_bmi_value", homeData.lastBMI);
                }
                startActivity(intent);
                break;
            case R.id.img_scan:
                if (AccountManager.getInstance().getUser().signing()) {
                    DialogUtils.showMessage(context, "您的签约正在审核中。");
                } else {
                    startActivity(new Intent(context, ScanActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the three @Subscribe methods receive events
        // between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
