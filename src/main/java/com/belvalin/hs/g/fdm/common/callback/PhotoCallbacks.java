package com.belvalin.hs.g.fdm.common.callback;

import com.belvalin.hs.g.fdm.common.entity.PhotoModel;

import java.util.List;

public class PhotoCallbacks {

    public interface PhotoPickCallback {
        void onPhotosPicked(List<PhotoModel> photos);
    }
}
