/*
 * Shows a full-screen ViewPager of images. The URL list comes from the launching Intent's
 * "imgUrlList" extra, and the pager opens at the "selectIndex" extra. initData uses the pager
 * found in initView, so it relies on initView having run first.
 */
package com.belvalin.hs.g.fdm.common.view.photopick;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belvalin.hs.fdm.common.BaseActivity;
import com.belvalin.hs.g.fdm.common.R;
import com.belvalin.hs.g.fdm.common.view.photopick.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * 全屏查看图片，左右滑动切换，点击关闭
 */
public class PhotoViewActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected void preInit() {
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasStatusBar() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_view);
        viewPager = (ViewPager) findViewById(R.id.vp_photo);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ArrayList<String> imgUrlList = getIntent().getStringArrayListExtra("imgUrlList");
        if (imgUrlList == null) {
            // A missing extra gives an empty adapter, so the pager shows no pages instead of
            // failing.
            imgUrlList = new ArrayList<>();
        }
        viewPager.setAdapter(new PhotoPagerAdapter(this, imgUrlList));
        // ViewPager clamps an index outside the list to the nearest page, and ignores it when the
        // list is empty; a missing extra opens page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectIndex", 0));
    }
}
