/*
 * A mutable holder for one banner's server fields, together with the ImageView and dot View kept
 * with it. Strings stay null and ints 0 until their setters run, and no setter checks its value.
 */
package com.aldatia.toollist_three.data;

import android.view.View;
import android.widget.ImageView;

/**
 * One banner entry of the tool list Banner reply.
 */
public class NPBannerData {
    private int index;
    private String bannerUrl;
    private String webViewUrl;
    /**
     * Stored as given; nothing in this class limits its range.
     */
    private int linkType;
    private String preAppID;
    /**
     * The two view fields are strong references, so a list of these kept after the activity ends
     * also keeps those views and their Context alive.
     */
    private ImageView imageView;
    private View dotView;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getPreAppID() {
        return preAppID;
    }

    public void setPreAppID(String preAppID) {
        this.preAppID = preAppID;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public View getDotView() {
        return dotView;
    }

    public void setDotView(View dotView) {
        this.dotView = dotView;
    }
}
