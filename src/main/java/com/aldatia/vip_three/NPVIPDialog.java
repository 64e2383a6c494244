/*
 * Shows a dialog whose content is first an invitation page and then, after its button is pressed,
 * the tool list's VIP binding page in place of it. The constructor works out the banner sides once
 * from the display and shares them with both pages; the orientation passed in only decides which
 * side is the width. Results from the binding page go unchanged to the caller's listener, and any
 * window event from that page dismisses the dialog.
 */
package com.aldatia.vip_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.toollist_three.view.NPVIPBindingPage;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The VIP invitation. Page 1 (from the bundle: firstTitle, imageURL, checkBoxTxt,
 * verificationBtnTxt) shows the event banner and a "don't show again today" box; its button
 * moves on to the tool list's VIP binding page, which reads pages 2 to 6 itself. The binding
 * success goes to the listener as 1; the page's close events close the dialog.
 */
public class NPVIPDialog extends Dialog {
    private final Activity mAct;
    private final Bundle vipBundle;
    private final int orientation;
    /**
     * Called with no null check from the binding page's result callback, so a listener must be
     * passed.
     */
    private final OnVIPBindingListener vipBindingListener;
    private final int bannerLongSide;
    private final int bannerShortSide;

    public NPVIPDialog(Activity activity, int vipType, boolean isTest, Bundle bundle, int orientation, int themeResId,
                       OnVIPBindingListener listener) {
        // The title feature has to be requested before setContentView, which is why it comes after
        // the sizing and before the first page is set.
        super(activity, themeResId);
        mAct = activity;
        vipBundle = bundle;
        this.orientation = orientation;
        vipBindingListener = listener;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Passing the larger and smaller display dimensions gives the same input in either
        // rotation; the returned bundle's bannerlongside and bannershortside size both pages.
        Bundle banner = NPResolutionCounter.countbannerratio("", Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        bannerLongSide = banner.getInt("bannerlongside");
        bannerShortSide = banner.getInt("bannershortside");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createFirstPage());
    }

    /**
     * Lays out a column of title bar, banner image, checkbox and next button, centred in a
     * FrameLayout at banner size; bundle keys that are missing show as empty text.
     */
    private View createFirstPage() {
        LinearLayout page = new LinearLayout(mAct);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        page.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout titleBar = new LinearLayout(mAct);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleTv = new TextView(mAct);
        titleTv.setText(vipBundle.getString("firstTitle", ""));
        titleTv.setTextColor(Color.BLACK);
        titleTv.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title take all the width the close button leaves.
        titleBar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button closeBtn = new Button(mAct);
        closeBtn.setText("X");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from page 1 sends nothing to the binding listener.
                dismiss();
            }
        });
        titleBar.addView(closeBtn);
        page.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ImageView bannerView = new ImageView(mAct);
        bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero height with weight 1 gives the banner whatever height the other rows leave.
        page.addView(bannerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        AsyncImageLoader imageLoader = new AsyncImageLoader(1);
        imageLoader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {
            @Override
            public void imageLoaded(int status, int index, int imageType, Bitmap bitmap) {
                // Any other status leaves the image view empty; the page stays usable without its
                // banner.
                if (status == 1)
                    bannerView.setImageBitmap(bitmap);
            }
        });
        imageLoader.download(0, 0, vipBundle.getString("imageURL", ""));

        CheckBox notTodayBox = new CheckBox(mAct);
        notTodayBox.setText(vipBundle.getString("checkBoxTxt", ""));
        notTodayBox.setTextColor(Color.BLACK);
        notTodayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores the local date as yyyy-MM-dd and unchecking stores an empty
                // string, so ticking and then clearing the box removes the mark again.
                LocalData.saveVIPDate(mAct, isChecked
                        ? DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString() : "");
            }
        });
        page.addView(notTodayBox);

        Button nextBtn = new Button(mAct);
        nextBtn.setText(vipBundle.getString("verificationBtnTxt", ""));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindingPage();
            }
        });
        page.addView(nextBtn);

        FrameLayout root = new FrameLayout(mAct);
        // Only NP_PORTRAIT_ORIENTATION counts as portrait; any other value makes the long side the
        // width.
        boolean portrait = orientation == NPVIPBindingPage.NP_PORTRAIT_ORIENTATION;
        root.addView(page, new FrameLayout.LayoutParams(portrait ? bannerShortSide : bannerLongSide,
                portrait ? bannerLongSide : bannerShortSide, Gravity.CENTER));
        return root;
    }

    /**
     * Swaps the dialog content for the binding page built with the same sizes, orientation and
     * first title; page 1's views are dropped.
     */
    private void showBindingPage() {
        NPVIPBindingPage bindingPage = new NPVIPBindingPage(mAct, orientation, bannerShortSide, bannerLongSide,
                vipBundle.getString("firstTitle", ""),
                new OnToollistVIPListener() {
                    @Override
                    public void onEvent(int code, String message) {
                        vipBindingListener.onEvent(code, message);
                    }
                },
                new NPVIPBindingPage.OnBindingWindowsStateListener() {
                    @Override
                    public void onEvent(int code, String Msg) {
                        // Every window event closes the whole dialog, whatever its code.
                        dismiss();
                    }
                }, true, true);
        setContentView(bindingPage.createBindingView(0));
    }

    public interface OnVIPBindingListener {
        void onEvent(int code, String message);
    }
}
