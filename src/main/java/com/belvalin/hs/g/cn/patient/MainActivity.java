/*
 * Hosts the four main tabs (home, health record, inquiries, mine) in a pager that the
 * MainNavigator drives. The tag of each position's fragment is remembered and saved with the
 * selected position. After recreation, the pager then reuses the fragments the FragmentManager
 * restored instead of building new ones. The first window focus after the app's needRefresh flag
 * is raised runs a user refresh and a silent hospital-list sync, and a successful sync posts
 * HospitalUpdateEvent. Key presses go through a back-press handler whose exit path finishes this
 * activity and releases the app.
 */
package com.belvalin.hs.g.cn.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.DictRepository;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.g.cn.patient.common.update.UserRefresher;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.entity.event.HospitalUpdateEvent;
import com.belvalin.hs.g.cn.patient.module.home.HomeFragment;
import com.belvalin.hs.cn.patient.module.inquiry.InquiryListFragment;
import com.belvalin.hs.g.cn.patient.module.mine.MineFragment;
import com.belvalin.hs.g.cn.patient.module.healthrecord.HealthRecordFragment;
import com.belvalin.hs.g.cn.patient.view.MainNavigator;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.BackPressUtil;
import com.belvalin.hs.g.fdm.common.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    public NoScrollViewPager viewPager;
    public MainNavigator navigator;
    private int currentPosition = 0;
    /**
     * Maps each pager position to the tag the FragmentManager gave its fragment; instantiateItem
     * fills it and onSaveInstanceState saves it.
     */
    private HashMap<Integer, String> fragmentTags;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation both values come from the saved bundle. On a fresh start the launching
        // intent may choose the tab, with 0 (home) as the default.
        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentPosition = savedInstanceState.getInt("position");
        } else {
            fragmentTags = new HashMap<>(4);
            currentPosition = getIntent().getIntExtra("position", 0);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String tag = fragmentTags.get(position);

                // Fragments restored by the system keep their old tags, so looking the tag up
                // first keeps the restored instance and its state.
                Fragment fragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    switch (position) {
                        case 0:
                            fragment = new HomeFragment();
                            break;
                        case 1:
                            fragment = new HealthRecordFragment();
                            Bundle bundle = new Bundle();
                            // The share link, built from the user's id, is passed only when
                            // verifyStatus is "1"; otherwise the fragment gets an empty bundle.
                            if ("1".equals(AccountManager.getInstance().getUser().verifyStatus)) {
                                bundle.putString("shareUrl", "https://www.health-portal.example/fusCN/HealthRecord?uid=" + AccountManager.getInstance().getUser().id);
                            }
                            fragment.setArguments(bundle);
                            break;
                        case 2:
                            fragment = new InquiryListFragment();
                            break;
                        case 3:
                            fragment = new MineFragment();
                            break;
                    }
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must stay in step with the switch in getItem, which returns null for any
                // position other than 0 to 3.
                return 4;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Records the tag that FragmentPagerAdapter used when it added or found the
                // fragment, so getItem can find that fragment again after recreation.
                fragmentTags.put(position, fragment.getTag());
                return fragment;
            }
        });

        backPressHandler = new BackPressUtil.Handler(new BackPressUtil.Listener() {
            @Override
            public void onFirstBack() {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExit() {
                MainActivity.this.finish();
                BaseApp.getInstance().release();
            }
        }, 3000);
        // Selecting through the navigator, which initNavigator bound to the pager, keeps the tab
        // bar and the page in step.
        navigator.selectTab(currentPosition);
    }

    @Override
    protected void initView() {
        // viewPager and navigator are assigned here and used later by initData.
        setContentView(R.layout.activity_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.pager_main);

        // The main screen hides the shared title bar, including the back arrow set in
        // BaseActivity.
        titleBar.setLeftVisible(false);
        titleBar.setVisibility(View.GONE);
        initNavigator();
    }

    private BackPressUtil.Handler backPressHandler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only back, is passed to the back-press handler, and its result is
        // returned as the consumed flag.
        return backPressHandler.handleKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // When this running activity receives a new intent, only position 2 (the inquiry tab)
            // is honoured; any other position leaves the current tab selected.
            if (2 == intent.getIntExtra("position", 0)) {
                navigator.selectTab(2);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", fragmentTags);
        // The pager's live item is read here because tab changes do not update currentPosition.
        currentPosition = viewPager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }

    private void initNavigator() {
        navigator = new MainNavigator(this);
        navigator.setPager(viewPager);
        navigator.setTitleBar(titleBar);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // needRefresh is cleared straight away, so the refresh and sync run once per raise of the
        // flag even though focus changes often.
        if (hasFocus && ((BaseApp) BaseApp.getInstance()).needRefresh) {
            new UserRefresher(this).refresh(DictRepository.getInstance().getAppUpdate(), false);
            ((BaseApp) BaseApp.getInstance()).needRefresh = false;
            syncHospitals();
        }
    }

    private void syncHospitals() {
        try {
            final HospitalRepository repository = new HospitalRepository();
            final String localVersion = repository.getHospitalVersion(this);
            final String latestVersion = DictRepository.getInstance().getHospitalVersion();

            // Fetches only when a latest version is known, the repository already has cached
            // hospitals, and the local version is empty or older. For example, an empty local
            // version with any non-empty latest version triggers a fetch.
            if (!TextUtils.isEmpty(latestVersion) &&
                    repository.hasCachedHospitals() &&
                    (TextUtils.isEmpty(localVersion) || repository.isNewerVersion(localVersion, latestVersion))) {
                repository.fetchHospitals(new RequestCallback<HospitalItem>() {
                    @Override
                    public void onSuccess(List<HospitalItem> list) {
                        super.onSuccess(list);
                        // The version is saved only after a successful fetch, so a failed fetch is
                        // tried again on the next refresh.
                        repository.saveHospitalVersion(MainActivity.this, latestVersion);
                        EventBus.getDefault().post(new HospitalUpdateEvent());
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
        } catch (Exception e) {
            // Any exception thrown while checking versions or starting the fetch is printed, and
            // the sync is skipped.
            e.printStackTrace();
        }
    }
}
