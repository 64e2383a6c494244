package com.aldatia.toollist_three.data;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A picked image of the customer service forms: its file path, its thumbnail view and delete
 * button, and the row that holds the thumbnail.
 */
public class NPImageData {
    private String path;
    private RelativeLayout imageRLayout;
    private ImageView deleteImgView;
    private LinearLayout parentLayout;

    public NPImageData(String path, RelativeLayout imageRLayout, ImageView deleteImgView) {
        this.path = path;
        this.imageRLayout = imageRLayout;
        this.deleteImgView = deleteImgView;
    }

    public NPImageData(String path, RelativeLayout imageRLayout, ImageView deleteImgView, LinearLayout parentLayout) {
        this(path, imageRLayout, deleteImgView);
        this.parentLayout = parentLayout;
    }

    public String getPath() {
        return path;
    }

    public RelativeLayout getImageRLayout() {
        return imageRLayout;
    }

    public ImageView getDeleteImgView() {
        return deleteImgView;
    }

    public LinearLayout getParentLayout() {
        return parentLayout;
    }
}
