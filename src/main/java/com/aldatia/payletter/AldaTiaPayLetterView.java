/*
 * Builds the payment screen: a WebView filling the layout with a 10-pixel margin, and a close
 * ImageButton pinned to the top-right corner above it. The button's bitmap is decoded from
 * embedded Base64 image data. Both child views are public, so the owning activity loads the URL
 * into webView and attaches its own click handler to imageButton. Constructing the view also shows
 * a "Loading" progress dialog, which is passed to the WebView client.
 */
package com.aldatia.payletter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

public class AldaTiaPayLetterView extends RelativeLayout {
    /**
     * Base64 image data that transToBitMap decodes into the close button's bitmap.
     */
    private String closeBtnString = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYxIDY0LjE0MDk0OSwgMjAxMC8xMi8wNy0xMDo1NzowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNS4xIFdpbmRvd3MiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEYxNjY1NUIyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEYxNjY1NUMyMTQ2MTFFNDk4NkNDRjhEMjlGMjg0RTciPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4RjE2NjU1OTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4RjE2NjU1QTIxNDYxMUU0OTg2Q0NGOEQyOUYyODRFNyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkH0ao0AAAOtSURBVHjatFdLSFtREB010eAnxp2IaBDBWhBTVKwoaNwkbvxXNyIV12IqSFtd1ApaNWACrkUqbgTFqgtxY3AhdKEkIJamaElURBSN34oafZ15JCF5v0RNBg55eTN3zty5M5ObKAhN1IhaRE15ebnG7XarSktLWcXa2hrIZLKz1dVVG36dR/xAOII5jAqi1yBMjY2NFTqdDqqqqiSNl5aWYHl5GWZmZoj8K8L2HGJTZWWloaenB9LT0+Epsr+/D4ODg7CysmL2BHAWCrEqOTnZ0tvbq9FqtfASsVgsMDAwYDs/P9dyybnEqqSkJAtGq8nOzoZwyPb2NmDWbJeXlwHk/sSqxMRES3d3tyYzMxPCKU6nE4xGo+3q6uqNELGptbXVkJeXB5GQzc1NmJycpDP/4E9MqbU2NDSILqyuroaDgwNYX18X1BcWFkJaWhosLCyI+pidnaXU065tMu9uCwoK4OTkRHBBW1sblJSUsM+YLrZ3/YV62j/oiYkJQT/EgcRf8LEuhoZDRkaGOTU1FW5ubnhob2+HsrIy3+L8/HzY2NiA3d1dVp+VlQWdnZ0+PbWeUqkEHCg8X4+Pj3B9ff0Kq/w7Eb9HYj1OH7i9vQ0A7VSv1/MiLyoqYncdHx8PfX19IJfLA/RUnOSPbLg+Hx4e4OjoyEmprklISKBIeARbW1tQW1vLe0+Ew8PDvmeGYQTXCvkkLuKMwb4148BQUCRc2O12tqBwPvMcxMbGshCS/v5+WFxcBCGfBAxIFYURMGq1WrIVqChGR0cBg5S0wyEBXV1dbA1IicPhgKi4uDgmJSWFTUF0dLSocU5ODoyPj0MSFo4g6cUFW4iUpWByenoKMjrww8ND9oVCoWBBKaQgqGi8wdzf3yPc4MZPISHd8fEx7O3twd3dHVvBQsfj9UcDhAkWIfXp1NQUYC1I2mGbQEtLC6/PxX4WXTSnxQyam5thbGzsSeOxo6MDpqenpUzOqI/1nhsGT941NYHJbGbTxoXL5YJ/OBTkmD6uToe9Tyn/hS0lIj9lnutKhZD2dW4u4DWH9/4CC4kyQUI7UwoUHK2VkHnvfYoRw8iIkdnZ+RuA4uK3Pj09c/W0Rsqnf4bnpAy/DQ0xv+1/WNTV1/P09M6rJ9sgpHPcS53kgo+fPjM4PkX1pCObYH48XIGXuxAWvRQmsUO3RpDUKlVtqgiRW6VmRaTIQyIN95mbnns51ARrNYmW0YTjdkoNb6A/B57ZziVyeXQGsfHLlf8CDAA+qI+vk1lfvwAAAABJRU5ErkJggg==";
    public WebView webView;
    public ImageButton imageButton;

    public AldaTiaPayLetterView(Activity context) {
        super(context);
        // The dialog is handed to AldaTiaWebViewClient below; this class keeps no reference to it
        // after the constructor.
        ProgressDialog dialog = ProgressDialog.show(context, null, "Loading");
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rlp);
        this.setBackgroundColor(Color.TRANSPARENT);
        webView = new WebView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);
        webView.setLayoutParams(lp);

        webView.getSettings().setJavaScriptEnabled(true); //让支持javascript脚本
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(); //触摸焦点起作用
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //允许javascript直接开启新的页面
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //滚动条在Webview内侧显示，没有滚动条保留一定的空当。
        webView.getSettings().setSupportMultipleWindows(true); //web多页面
        webView.setWebViewClient(new AldaTiaWebViewClient(context, dialog));
        webView.setWebChromeClient(new MyWebChromeClient());
        this.addView(webView);

        Bitmap closeButton = transToBitMap(closeBtnString);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The button size comes from the shorter screen side, so it is the same in portrait and
        // landscape.
        int countSize = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;

        // A zero size is only logged, and layout continues with a zero-sized button.
        if(countSize == 0){
            NPPLLog.d("get screen size error please report");
        }

        // For example, a 1080x1920 screen gives 1080/13 = 83 pixels of width.
        countSize = countSize/13;

        imageButton = new ImageButton(context);
        imageButton.setImageBitmap(closeButton);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // The MATCH_PARENT values are overwritten by the explicit width and height set below; only
        // the top and right alignment rules matter.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        lp.topMargin = 10;
        lp.rightMargin = 20;
        // The height is 1.5 times the width in integer math; a width of 83 gives 249/2 = 124.
        lp.height = countSize*3/2;
        lp.width = countSize;
        Log.d("countsize", "countsize = "+countSize);
        imageButton.setLayoutParams(lp);
        this.addView(imageButton);
    }

    /**
     * Decodes the Base64 text into bytes and then into a Bitmap at full size. Any exception during
     * decoding is logged and yields null. Base64.decode runs before the try, so malformed text
     * throws out of the method.
     */
    private Bitmap transToBitMap(String imgByte) {
        byte[] imageData = Base64.decode(imgByte, Base64.DEFAULT);
        ByteArrayInputStream isBm = null;
        try {
            System.gc();
            isBm = new ByteArrayInputStream(imageData);
            BitmapFactory.Options options = getBitmapOptions(1);
            try {
                // The inNativeAlloc field is set by reflection because it may not exist on the
                // running platform. Each reflection failure is only printed, and decoding proceeds
                // with the plain options.
                Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                field.setBoolean(options, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // BitmapFactory returns null if the bytes are not a decodable image.
            return BitmapFactory.decodeStream(isBm, null, options);
        } catch (Exception e) {
            Log.e("cpi", String.valueOf(e.getLocalizedMessage()));
            return null;
        }
    }

    /**
     * A sample size of 1 decodes at full resolution; a value of 2 would halve each dimension.
     */
    private BitmapFactory.Options getBitmapOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleSize;
        return options;
    }
}
