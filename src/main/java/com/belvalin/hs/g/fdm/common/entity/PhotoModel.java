/*
 * Plain data holder for one grid cell. The cell is either the camera entry or an image with
 * original and thumbnail paths, plus a selection flag that only the setter changes.
 */
package com.belvalin.hs.g.fdm.common.entity;

/**
 * 图片；type 0 为“拍照”入口，1 为图片
 */
public class PhotoModel {
    /**
     * The class comment gives 0 and 1 as the meaningful values, but the setter accepts any int
     * unchecked.
     */
    private int type;
    private String originalPath;
    private String thumbPath;
    private boolean checked;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
