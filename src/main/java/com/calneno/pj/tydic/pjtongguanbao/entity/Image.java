/*
 * Holds an image address with the pixel width and height that MainAdapter uses both as the view
 * size and as the Glide load size.
 */
package com.calneno.pj.tydic.pjtongguanbao.entity;

/**
 * 图片：地址与显示宽高
 */
public class Image {
    private String url;
    private int width;
    private int height;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
