/*
 * Holds an image's URL, thumbnail, pixel size and aspect ratio, together with its screen
 * coordinates.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class ImageInfo {
    public String url;
    public String thumb;
    public int width;
    public int height;
    public float ratio;
    // 在屏幕上的位置
    public int x;
    public int y;
}
