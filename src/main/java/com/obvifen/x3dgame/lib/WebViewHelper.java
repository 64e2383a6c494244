/*
 * An Activity that shows a page in a WebView with close, back, forward and refresh buttons, taking
 * the address from the launching Intent's "url" extra. The layout and its views are looked up by
 * resource name at run time. When a page asks for a file, the chrome client stores the page's
 * callback and opens a chooser offering the image gallery and, when a folder for a photo can be
 * made, the camera. onActivityResult then passes the chosen or captured image back through the
 * stored callback and clears it. Two callback kinds are served, a single Uri for openFileChooser
 * and a Uri array for onShowFileChooser, each tied to its own request code.
 */
package com.obvifen.x3dgame.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class WebViewHelper extends Activity {
	
	private static final String TAG = "WebViewHelper";
	
	/**
	 * Request codes that tell onActivityResult which stored callback to answer.
	 */
	private static final int INPUT_FILE_REQUEST_CODE_Android4 = 2;
	private static final int INPUT_FILE_REQUEST_CODE = 1;
	
	/**
	 * Pending callback from openFileChooser; answered once, then set to null.
	 */
	private ValueCallback<Uri> mUploadMessage4;
    /**
     * Pending callback from onShowFileChooser; answered once, then set to null.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Where the camera is asked to write its photo; read back in onActivityResult when the result
     * carries no data.
     */
    private Uri fileUri;
    
	/**
	 * Replaced when load progress passes 80 and cancelled in onDestroy; cancelling the old one
	 * before making a new one stops its thread.
	 */
	private Timer mTimer;
	
	private WebView webview;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e(TAG, "WebViewHelper onCreate");
		
		// Throws when the Intent has no extras, so the Activity must be started with a "url"
		// string extra.
		String url = this.getIntent().getExtras().getString("url");
		
		LayoutInflater inflater = LayoutInflater.from(this);
        Resources res = getResources();
        
        // The layout x3dgame_webview must exist in the app package and hold views with ids
        // webView, close, back, forward and refresh; getIdentifier gives 0 for a missing name and
        // the lookup then fails.
        View contentView = inflater.inflate(res.getIdentifier("x3dgame_webview","layout", getPackageName()), null);
		
		setContentView(contentView);
		
		webview = (WebView)contentView.findViewById(res.getIdentifier("webView","id", getPackageName()));

        WebSettings webSettings = webview.getSettings();
        // Script is enabled, zoom is supported and the page's viewport meta tag is honoured.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

		//绑定配置
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		//绑定配置
		webview.loadUrl(url);

		webview.setWebViewClient(new HelloWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Above 80 percent, the old timer is stopped and a fresh one made.
				if (newProgress > 80) {
					if (mTimer != null) {
						mTimer.cancel();
					}
					mTimer = new Timer();
				}
			}

            //For Android  >= 4.1
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				// Has no @Override because current WebChromeClient does not declare it; older
				// WebView versions call it by this exact signature. A still-pending callback is
				// first answered with null so that page is not left waiting.
				Log.e(TAG, "android 4.1 openFileChooser");
                if (mUploadMessage4 != null) {
                    mUploadMessage4.onReceiveValue(null);
                }
                mUploadMessage4 = valueCallback;
                Log.e("FileCooserParams => ", valueCallback.toString());
                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE_Android4);
            }

            // Returning true tells WebView the app will answer filePathCallback; an earlier
            // pending one is first answered with null.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				Log.e(TAG, "onShowFileChooser");
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = filePathCallback;
                Log.e("FileCooserParams => ", filePathCallback.toString());
                openCameraOrAlbum(INPUT_FILE_REQUEST_CODE);
				return true;
            }
		});


		// The close button and the Back key both finish the Activity, while the back button moves
		// back in page history when it can.
		ImageButton closebutton = (ImageButton)contentView.findViewById(res.getIdentifier("close","id", getPackageName()));
		closebutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}			
		});
		
		ImageButton backbutton = (ImageButton)contentView.findViewById(res.getIdentifier("back","id", getPackageName()));
		backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(webview.canGoBack()){
					webview.goBack();
				}
			}
		});
		
		ImageButton forwardbutton = (ImageButton)contentView.findViewById(res.getIdentifier("forward","id", getPackageName()));
		forwardbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(webview.canGoForward()){
					webview.goForward();
				}
			}
		});
		
		ImageButton refreshbutton = (ImageButton)contentView.findViewById(res.getIdentifier("refresh","id", getPackageName()));
		refreshbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
	} 
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The Back key closes the Activity instead of going back in page history; other keys
		// return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {  			
			goBack();
			return true; 
        } 
        return false;
    }  
	
	private void goBack() {		
		finish();
    }  

	@Override
	protected void onDestroy() {
		// Stops the timer's thread so it does not outlive the Activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
	    
    private void openCameraOrAlbum(int requestCode) {
        // If the storage folder cannot be created, createImageFile returns null and only the
        // gallery is offered. The camera gets the file through the app's FileProvider, as a file:// uri
        // may not leave the app.
        File imageFile = createImageFile();
        // Overwritten on every open, null when no photo folder could be made, so it always belongs
        // to the latest chooser.
        fileUri = (imageFile == null) ? null : Uri.fromFile(imageFile);
        Log.e(TAG, String.valueOf(fileUri));
        Intent takePictureIntent = (imageFile == null) ? null : ImagePickerHelper.cameraIntent(this, imageFile);
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The gallery may return several images, but onActivityResult passes back only the first.
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        getContentIntent.setType("image/*");  
        
        // With no photo file the chooser lists only the gallery.
        Intent[] intentList = (imageFile == null) ? new Intent[0] : new Intent[]{takePictureIntent};
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList);
        // requestCode decides which stored callback receives the answer.
        startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), requestCode);
    }
    
    /**
     * Builds a path IMG_<date>_<time>.jpg in a folder named after the package at the root of
     * external storage, or returns null when that folder cannot be made. Two calls in the same
     * second give the same name, so the later photo replaces the earlier one.
     */
    private File createImageFile() {
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getPackageName());
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                Log.e(TAG, "Failed to create storage directory.");
                return null;
            }
        }
        String mode = "yyyMMdd_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(mode, Locale.US);
        String timeStamp = sdf.format(new Date());
        // Only the path is built; the camera app creates the file.
        return new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Handles the result from the image chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == INPUT_FILE_REQUEST_CODE) {
            Uri[] results;
            // A cancelled chooser answers null. A result with no data means the camera was used,
            // so the photo saved at fileUri is returned.
            if (resultCode != RESULT_OK) {
                results = null;
            } else if (intent != null && intent.getDataString() != null) {
                results = new Uri[]{Uri.parse(intent.getDataString())};
            } else {
                if (fileUri != null) {
                    results = new Uri[]{Uri.fromFile(new File(fileUri.getPath()))};
                } else {
                    // With no photo path the page gets one empty Uri instead of null.
                    results = new Uri[]{Uri.EMPTY};
                }
            }
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE_Android4) {
            // Same choice for the single-Uri callback, but a multi-select result is read from
            // ClipData and only its first item is used.
            Uri result = Uri.EMPTY;
            if (resultCode != RESULT_OK) {
                result = null;
            } else if (intent != null && (intent.getClipData() != null || intent.getData() != null)) {
                ClipData clipdata = (intent == null) ? null : intent.getClipData();
                if (clipdata != null) {
                    result = clipdata.getItemAt(0).getUri();
                } else {
                    result = (intent == null) ? null : intent.getData();
                }
            } else {
                if (fileUri != null)
                    result = Uri.fromFile(new File(fileUri.getPath()));
                else result = Uri.EMPTY;
            }

            mUploadMessage4.onReceiveValue(result);
            mUploadMessage4 = null;
        }
    }



	/**
	 * Logs page events and SSL errors; each super call keeps WebViewClient's default behaviour,
	 * which for an SSL error cancels the load.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			Log.e(TAG, "error : " + error.toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "onPageFinished");
		}
	}
}
