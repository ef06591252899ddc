/*
 * Launches PhotoPickActivity for a result from either a Fragment or an Activity, passing the
 * maximum count, and turns the returned thumbnail paths into PhotoModel objects for a callback.
 * The caller must forward its onActivityResult arguments to handleResult. A result with another
 * request code, a status other than OK, or no paths extra is dropped without calling the callback.
 */
package com.belvalin.hs.g.fdm.common.view.photopick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belvalin.hs.g.fdm.common.callback.PhotoLoader;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开选图界面，并把选中的图片（已生成缩略图）交回调用方
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 3001;
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_THUMB_PATHS = "thumbPaths";

    /**
     * The constructor sets exactly one of these; pick prefers the fragment, so the result reaches
     * that fragment's onActivityResult.
     */
    private Fragment fragment;
    private Activity activity;
    private int maxCount = 9;

    public PhotoPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void pick() {
        if (fragment != null) {
            fragment.startActivityForResult(createIntent(fragment.getActivity()), REQUEST_CODE);
        } else {
            activity.startActivityForResult(createIntent(activity), REQUEST_CODE);
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data, PhotoLoader.PhotoPickCallback callback) {
        List<PhotoModel> photos = readResult(requestCode, resultCode, data);
        if (photos != null && callback != null) {
            callback.onPhotosLoaded(photos);
        }
    }

    private Intent createIntent(Context context) {
        return new Intent(context, PhotoPickActivity.class).putExtra(EXTRA_MAX_COUNT, maxCount);
    }

    private List<PhotoModel> readResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // An empty list is not null, so the callback still runs, with no photos.
        ArrayList<String> thumbPaths = data.getStringArrayListExtra(EXTRA_THUMB_PATHS);
        if (thumbPaths == null) {
            return null;
        }
        List<PhotoModel> photos = new ArrayList<>();
        for (String thumbPath : thumbPaths) {
            PhotoModel photo = new PhotoModel();
            photo.setType(1);
            photo.setThumbPath(thumbPath);
            photos.add(photo);
        }
        return photos;
    }
}
