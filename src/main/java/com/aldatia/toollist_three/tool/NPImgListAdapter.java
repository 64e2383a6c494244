/*
 * ListView adapter for the banners. Each row wraps the ImageView that its NPBannerData owns, and
 * that ImageView is reused across calls. The picture is fetched through NPToolListActivity's
 * shared bitmap loader only while the ImageView has no drawable. A tap raises the static
 * imglistclick flag and passes the banner's fields to the listener.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/**
 * The banner list of the split banner layouts: one row per banner, its picture loaded from
 * BannerUrl; a tap sets imglistclick and reports the banner's link type, PreAppID and link URL.
 */
public class NPImgListAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every adapter instance. It is set here but never reset.
     */
    public static boolean imglistclick = false;
    private Activity mAct;
    private List<NPBannerData> npBannerDataList;
    private OnPreEventListListener onPreEventListListener;

    public NPImgListAdapter(Activity activity, List<NPBannerData> npBannerDataList) {
        this.mAct = activity;
        this.npBannerDataList = npBannerDataList;
    }

    public void setPreEventListListener(OnPreEventListListener onPreEventListListener) {
        this.onPreEventListListener = onPreEventListListener;
    }

    @Override
    public int getCount() {
        return npBannerDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return npBannerDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a fresh row is built on each call.
        final NPBannerData npBannerData = npBannerDataList.get(position);
        ImageView imageView = npBannerData.getImageView();
        // A view can have only one parent, so the banner's ImageView is taken out of its previous
        // row before addView; otherwise addView throws IllegalStateException.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // Once a drawable is set, later getView calls reuse it instead of fetching the URL again.
        if (imageView.getDrawable() == null) {
            NPToolListActivity.npBitmapUtils.disPlay(imageView, npBannerData.getBannerUrl());
        }
        // the banner's ImageView carries RelativeLayout parameters, so a row holds it
        RelativeLayout row = new RelativeLayout(mAct);
        // AbsListView parameters are set because a ListView needs them on its row views.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        row.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imglistclick = true;
                if (onPreEventListListener != null) {
                    // Always reports result code 1 and key "banner click", with the current time
                    // in milliseconds as the last argument.
                    onPreEventListListener.onProcessListDoneEvent(1, "banner click", npBannerData.getLinkType(),
                            npBannerData.getPreAppID(), npBannerData.getWebViewUrl(), System.currentTimeMillis());
                }
            }
        });
        return row;
    }

    public interface OnPreEventListListener {
        void onProcessListDoneEvent(int resultCode, String resultKey, int bantype, String PreAppID, String listimgUrl, long sdktime);
    }
}
