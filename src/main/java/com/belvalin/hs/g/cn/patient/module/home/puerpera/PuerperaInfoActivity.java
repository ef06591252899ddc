/*
 * Hosts the four fragment steps of a card-creation application and moves the user between them.
 * initData builds a PuerperaBookInfo from the reservation in "extra_info" and opens step 0.
 * showStep hides every fragment, updates the step navigator, and shows the step's fragment,
 * creating it on the first visit under the tag "PuerperaInfoActivity" plus the step number.
 * Fragments are kept rather than replaced, so a step's entries survive moving back and forth.
 * Back, from the title bar or the system key, goes to the previous step and asks for confirmation
 * only on step 0. initView must run before initData, because showStep uses the navigator views.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;
import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;
import com.belvalin.hs.g.fdm.common.BaseFragment;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;

import java.util.List;

/**
 * 建卡申请信息容器界面
 */
public class PuerperaInfoActivity extends BaseActivity {

    /**
     * Shared with the step fragments, which receive it through passBookInfoToFragments.
     */
    public PuerperaBookInfo bookInfo;

    private TextView[] navigatorTexts;
    private ImageView[] arrowImages;
    /**
     * Index of the shown step, from 0 to 3; it starts at 0, so the first showStep(0) uses the open
     * transition.
     */
    private int currentStep;

    private ReservationItem reservation;


    @Override
    protected void initData(Bundle savedInstanceState) {
        bookInfo = new PuerperaBookInfo();
        reservation = (ReservationItem) getIntent().getSerializableExtra("extra_info");
        if (reservation != null) {
            bookInfo.addAppointmentInfo(reservation);
        }
        showStep(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_puerpera_info);
        titleBar.setTitle("建卡申请");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        navigatorTexts = new TextView[]{(TextView) findViewById(R.id.tv_navigator0),
                (TextView) findViewById(R.id.tv_navigator1),
                (TextView) findViewById(R.id.tv_navigator2),
                (TextView) findViewById(R.id.tv_navigator3)};
        arrowImages = new ImageView[]{(ImageView) findViewById(R.id.iv_arrow0),
                (ImageView) findViewById(R.id.iv_arrow1),
                (ImageView) findViewById(R.id.iv_arrow2),
                (ImageView) findViewById(R.id.iv_arrow3)};
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void hideAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager()
                .getFragments();
        if (fragments == null || fragments.isEmpty()) return;
        for (Fragment fragment : fragments) {
            if (fragment == null) continue;
            // Each fragment is hidden in its own committed transaction.
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    private void updateNavigator() {
        // Keeps currentStep within the four navigator entries before the arrays are indexed.
        if (currentStep < 0) currentStep = 0;
        if (currentStep > 3) currentStep = 3;
        for (int i = 0; i < navigatorTexts.length; i++) {
            // Only the current step's label is selected, and only its arrow is visible.
            navigatorTexts[i].setSelected(i == currentStep);
            arrowImages[i].setVisibility(i == currentStep ? View.VISIBLE : View.GONE);
        }
    }

    private void handleBack() {
        if (currentStep > 0) {
            showStep(currentStep - 1);
        } else {
            DialogUtils.showConfirmDialog(this, "提示", "确定返回 ? ", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void showStep(int step) {
        // Compared before currentStep is overwritten. Going from step 2 to step 1 gives 1 < 2 and
        // the close transition; forward moves, and re-showing the same step, give the open
        // transition.
        int transition = step < currentStep ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE : FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        currentStep = step;
        hideAllFragments();
        updateNavigator();
        FragmentTransaction fragmentTransaction
                = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(transition);
        Fragment fragment
                = getSupportFragmentManager().findFragmentByTag("PuerperaInfoActivity" + step);
        if (fragment == null) {
            fragmentTransaction.add(R.id.ll_container, createStepFragment(step), "PuerperaInfoActivity" + step);
        } else {
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commit();

    }

    /**
     * Returns null for any step outside 0 to 3.
     */
    public Fragment createStepFragment(int step) {
        BaseFragment fragment = null;
        switch (step) {
            case 0:
                fragment = new PuerperaFormStep1Fragment();
                break;
            case 1:
                fragment = new PuerperaFormStep2Fragment();
                break;
            case 2:
                fragment = new PuerperaFormStep3Fragment();
                break;
            case 3:
                fragment = new PuerperaFormStep4Fragment();
                break;
        }
        return fragment;
    }

    public void passBookInfoToFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) return;
        for (Fragment fragment : fragments) {
            if (fragment == null) continue;
            // Only fragments that implement BookInfoCallback are notified; the others are skipped.
            if (fragment instanceof BookInfoCallback) {
                ((BookInfoCallback) fragment).onBookInfoLoaded(bookInfo);
            }
        }
    }

}
