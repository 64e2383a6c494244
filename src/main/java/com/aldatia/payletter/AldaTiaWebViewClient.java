/*
 * Keeps page navigation inside the WebView, but hands `intent:` URLs and Play Store links to other
 * apps through the hosting Activity. Both `shouldOverrideUrlLoading` overloads first pass the URL
 * to `isNeedToOpenVerifyApp`. When it reports the URL as handled, the load is dropped; otherwise
 * the same view loads it. Either way they return true, so the system browser is never chosen. The
 * shared ProgressDialog is shown when a page starts and dismissed when it finishes, and load
 * errors appear as a toast on the Activity.
 */
package com.aldatia.payletter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

public class AldaTiaWebViewClient extends WebViewClient {

    private ProgressDialog pg;
    private Activity mAct;

    public AldaTiaWebViewClient(Activity mAct, ProgressDialog pg) {
        this.pg = pg;
        this.mAct = mAct;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True means the URL was an `intent:` or Play Store link and an app launch was attempted,
        // even if it failed, so the WebView must not load it.
        boolean isOrder = isNeedToOpenVerifyApp(url);
        if (isOrder)
            return true;
        // Loading the URL in this same view and returning true keeps ordinary links inside the
        // app.
        view.loadUrl(url);
        NPPLLog.d("current WebView url : " + url);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view,
                                            WebResourceRequest request) {

        String url = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On the API levels that call this overload, the URL comes from the request's Uri.
            url = request.getUrl().toString();
        } else {
            url = request.toString();
        }

        boolean isOrder = isNeedToOpenVerifyApp(url);
        if (isOrder)
            return true;
        view.loadUrl(url);

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 進度提示
        pg.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 進度提示
        pg.dismiss();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // The WebView's own error description is shown as-is for a short time; the page itself is
        // left untouched.
        Toast.makeText(mAct, description, Toast.LENGTH_SHORT).show();
    }

    // 開啟 intent 網址或 Google Play 網址所指的應用程式
    private boolean isNeedToOpenVerifyApp(String url) {

        Intent intent = null;
        boolean result = false;
        NPPLLog.d("DraftWebViewClient : shouldOverrideUrlLoading  url = " + url);
        try {
            // A malformed URL throws here and falls to the `URISyntaxException` catch, which
            // returns false, so the WebView then tries to load it normally.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            NPPLLog.d("intent.getScheme = " + intent.getScheme());
            NPPLLog.d("intent.getDataString = " + intent.getDataString());

            // For `intent:` URLs, a fresh copy is parsed and marked browsable. Its component and
            // selector are cleared, so only its action, data and package decide which app opens.
            if (url.startsWith("intent")) {
                try {
                    Intent targetIntent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);

                    if (targetIntent != null) {
                        targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        targetIntent.setComponent(null);
                        targetIntent.setSelector(null);
                        mAct.startActivity(targetIntent);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the intent, the package named in the URL is opened on
                    // the Play Store instead; without a package nothing opens.
                    String packageName = intent.getPackage();
                    NPPLLog.d("intent.getPackage = " + packageName);
                    if (packageName != null && !packageName.equals("")) {
                        startGooglePlay(packageName);

                    }
                }

                // Returns true whether the launch succeeded, fell back to the Play Store, or
                // failed to parse.
                return true;
            } else if (url.startsWith("https://play.google.com/store/apps/details?id=")
                    || url.startsWith("market://details?id=")) {
                Uri baseUrl = Uri.parse(url);
                String packageId = baseUrl.getQueryParameter("id");
                if (packageId != null && !packageId.equals("")) {
                    startGooglePlay(packageId);
                }
                return true;
            } else {
                return result;
            }


        } catch (ActivityNotFoundException e) {
            // Reached when a Play Store launch finds no app to handle it. `result` stays false, so
            // the caller loads the URL in the WebView instead.
            NPPLLog.d("error ====> " + e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {//非預期的url格式
            NPPLLog.d("Bad URI " + url + ":" + e.getMessage());
        }

        return result;

    }

    //起動GooglePlay 下載
    private void startGooglePlay(String packageName) {
        mAct.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }


}
