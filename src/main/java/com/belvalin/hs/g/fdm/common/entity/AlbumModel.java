/*
 * Plain data holder for one album, a directory of images: its name, an image count, the path of
 * its most recent image and a selection flag. It has only getters and setters, with no checks.
 */
package com.belvalin.hs.g.fdm.common.entity;

/**
 * 相册（图片所在目录）
 */
public class AlbumModel {
    private String name;
    /**
     * Stored as given. Nothing here keeps it in step with any list of photos.
     */
    private int count;
    private String recent;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 最近一张图片的路径（封面）
     */
    public String getRecent() {
        return recent;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
