/*
 * ViewPager adapter for the banners. Each page is the ImageView owned by that banner's
 * NPBannerData, added straight to the pager. The picture is loaded through NPToolListActivity's
 * shared bitmap loader only while the ImageView has no drawable. A tap passes the banner's link
 * type, PreAppID, link URL and a timestamp to the listener.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.List;

/**
 * The banner pager: one page per banner, its picture loaded from BannerUrl; a tap reports the
 * banner's link type, PreAppID and link URL.
 */
public class NPPagerAdapter extends PagerAdapter {
    private Activity mAct;
    private List<NPBannerData> npBannerDataList;
    private OnPreEventListener onPreEventListener;

    public NPPagerAdapter(Activity activity, List<NPBannerData> npBannerDataList) {
        this.mAct = activity;
        this.npBannerDataList = npBannerDataList;
    }

    public void setPreEventListener(OnPreEventListener onPreEventListener) {
        this.onPreEventListener = onPreEventListener;
    }

    @Override
    public int getCount() {
        return npBannerDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final NPBannerData npBannerData = npBannerDataList.get(position);
        ImageView imageView = npBannerData.getImageView();
        // The pager may still hold this ImageView from an earlier instantiation; it is detached
        // first because a view can have only one parent.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // A page that comes back after destroyItem keeps its drawable, so the URL is fetched only
        // once.
        if (imageView.getDrawable() == null) {
            NPToolListActivity.npBitmapUtils.disPlay(imageView, npBannerData.getBannerUrl());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPreEventListener != null) {
                    // Result code 1 and key "banner click" are fixed; the time is in milliseconds.
                    onPreEventListener.onProcessDoneEvent(1, "banner click", npBannerData.getLinkType(),
                            npBannerData.getPreAppID(), npBannerData.getWebViewUrl(), System.currentTimeMillis());
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The banner data keeps the ImageView, so it can be added again
        // later.
        container.removeView((View) object);
    }

    public interface OnPreEventListener {
        void onProcessDoneEvent(int resultCode, String resultKey, int bantype, String PreAppID, String listimgUrl, long sdktime);
    }
}
