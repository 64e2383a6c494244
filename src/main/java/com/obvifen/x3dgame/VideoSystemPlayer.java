/*
 * Plays one local video file full-screen in landscape and closes itself when playback ends, fails
 * or the user skips. onCreate reads the path from the launching intent, hides the system bars and
 * registers for surface callbacks; surfaceCreated builds the MediaPlayer and hands the path to
 * Play, which prepares asynchronously. onVideoSizeChanged stores the video size and resizes the
 * view, and onPrepared starts playback only once that stored size is non-zero. The skip button, a
 * touch, back, completion, error and onStop all go through StopVideo, which releases the player
 * and finishes the activity at most once.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

/**
 * Registers itself as the player's prepared, completion, error and size listener and as the
 * surface holder's callback, so all those events land in the methods below.
 */
public class VideoSystemPlayer extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{
    /**
     * Created in surfaceCreated and set to null in StopVideo, so it is null before the surface
     * exists and after stopping.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSystemSurfaceHolder = null;
    private SurfaceView mSystemSurfaceView = null;
    private Button mJumoButton;
    /**
     * Taken from the intent extra "videopath"; if the extra is absent, new File in Play throws and
     * the catch there finishes the activity.
     */
    private String mVideoPath;

    /**
     * Used below KitKat: dims the bars and lays out full-screen but leaves the navigation bar
     * visible.
     */
    private static final int MIDDER_UI_OPTION = (View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN);

    /**
     * Used on KitKat and later, where SYSTEM_UI_FLAG_IMMERSIVE exists, so the navigation bar stays
     * hidden until the user swipes from an edge.
     */
    private static final int HIGHTER_UI_OPTION = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);

    /**
     * Filled from the player in setFitToFillAspectRatio; onPrepared will not start playback while
     * either is still 0.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Makes StopVideo run once, since several paths reach it, including the onStop that follows
     * StopVideo's own finish.
     */
    private boolean mIsStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("VideoSystemPlayer", "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId("video_sys_view"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//强制全屏显示
        try {
            // 通过反射设置刘海屏显示模式
            Class<?> layoutParamsExCls = Class.forName("android.view.WindowManager$LayoutParams");
            // getField throws NoSuchFieldException on platforms whose LayoutParams lack the cutout
            // field; the catch below logs it and setup continues with the window flags only.
            Field layoutInDisplayCutoutModeField = layoutParamsExCls.getField("layoutInDisplayCutoutMode");
            // A fresh LayoutParams replaces the window's attributes, flags included, so the
            // full-screen and keep-screen-on flags are added after this block rather than before
            // it.
            Object layoutParamsExObj = layoutParamsExCls.newInstance();
            layoutInDisplayCutoutModeField.set(layoutParamsExObj, 1);
            getWindow().setAttributes((WindowManager.LayoutParams) layoutParamsExObj);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN//全屏
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getId returns 0 when no resource of that name exists, findViewById then gives null, and
        // the activity closes before anything else is wired.
        mJumoButton = (Button)this.findViewById(getId("jumpbtn"));
        if (null == mJumoButton) {
        	finish();
        	return;
        }
        mJumoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopVideo();
            }
        });


        mVideoPath = getIntent().getStringExtra("videopath");
        mSystemSurfaceView = (SurfaceView) this.findViewById(getId("surfaceView"));
        if (null == mSystemSurfaceView) {
        	finish();
        	return;
        }
        mSystemSurfaceView.setFocusable(true);
        mSystemSurfaceView.requestFocus();
        mSystemSurfaceView.setClickable(true);
        mSystemSurfaceHolder = mSystemSurfaceView.getHolder();
        // Registering the callback is what later leads to surfaceCreated, where the player is
        // built and playback begins.
        mSystemSurfaceHolder.addCallback(this);

        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer platforms, which choose the surface type
        // themselves.
        mSystemSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        //此处强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Any press on the video skips it; returning true consumes every event so nothing else
        // reacts to the touch.
        mSystemSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               if(motionEvent != null) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        StopVideo();
                    }
                }
                return true;
           }
        });

        // System UI visibility flags need API 14, so older platforms keep only the window flags
        // set above.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSystemSurfaceView.setSystemUiVisibility(HIGHTER_UI_OPTION);
        } else {
            mSystemSurfaceView.setSystemUiVisibility(MIDDER_UI_OPTION);
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the video through StopVideo instead of the default finish, so the player is
        // released first.
        StopVideo();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        StopVideo();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so onCompletion is not called; playback is
        // stopped here instead.
        StopVideo();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The sizes come from onVideoSizeChanged; if it has not yet reported a non-zero size,
        // playback is not started here.
        if (0 == mVideoWidth || 0 == mVideoHeight) {
            Log.d("VideoSystemPlayer", "video-invaild , width : " + mVideoWidth + " height : " + mVideoHeight);
            return;
        }
        Log.d("VideoSystemPlayer", "videowidth : " + mVideoWidth+ " videoheight : " + mVideoHeight);
        mp.start();
        // mp and mMediaPlayer are the same player here, so this re-attaches the surface holder
        // after starting.
        mMediaPlayer.setDisplay(mSystemSurfaceHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
        // Leaving the activity, for example for the home screen, ends playback rather than pausing
        // it.
        StopVideo();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The width and height arguments go unused; the helper reads the size back from the
        // player.
        setFitToFillAspectRatio(mp, width, height);
    }

     @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can reappear while the window lacks focus, so the flags from onCreate are
        // applied again each time focus returns.
        if (hasFocus && Build.VERSION.SDK_INT >= 14) {
            // KITKAT (4.4) and in later —— hide navigation bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSystemSurfaceView.setSystemUiVisibility(HIGHTER_UI_OPTION);
            } else {
                // lower - must at least ICE_CREAM_SANDWICH (4.0)
                mSystemSurfaceView.setSystemUiVisibility(MIDDER_UI_OPTION);
            }
        }
    }

    public void StopVideo() {
        // mIsStop is set before finish, so the onStop that finishing causes, or a second tap,
        // returns at once.
        if (!mIsStop) {
            mIsStop = true;
            if(null != mMediaPlayer) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                // Clearing the field after release keeps later callbacks from touching the freed
                // player.
                mMediaPlayer = null;
            }
            Log.d("VideoSystemPlayer", "StopVideo");
            finish();
            // Zero animation ids make the activity disappear without a transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoSystemPlayer", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("VideoSystemPlayer", "surface created start!");
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDisplay(mSystemSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);

        } catch (Exception e) {
        	e.printStackTrace();
            Log.d("VideoSystemPlayer", "surfaceCreated error");
        }
        Log.d("VideoSystemPlayer", "surfaceCreated");
        Play(mVideoPath);
    }

    /**
     * Always returns true; failures are logged and close the activity.
     */
    private boolean Play(final String part) {
        // reset returns the player to the idle state, the only state in which setDataSource is
        // accepted.
        mMediaPlayer.reset();
        try {
        	File videoFile = new File (part);
        	if (!videoFile.exists()) {
        		Log.i("VideoSystemPlayer", "videoFile not exists");
        		finish();
        		return true;
        	}
        	// The stream is closed in finally once setDataSource has taken its descriptor, or when
        	// any of the calls throws.
        	FileInputStream videoInput = new FileInputStream(videoFile);
        	try {
        		mMediaPlayer.setDataSource(videoInput.getFD());
        		mMediaPlayer.setDisplay(mSystemSurfaceHolder);
        		// prepareAsync returns at once; onVideoSizeChanged and onPrepared arrive later
        		// through the listeners set in surfaceCreated.
        		mMediaPlayer.prepareAsync();
        	} finally {
        		videoInput.close();
        	}
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VideoSystemPlayer", "Play error");
            finish();
        }
        return true;
    }

    /**
     * Stretches the surface view to the full display width and gives it the height that keeps the
     * video's aspect ratio; a zero dimension from the player closes the activity instead.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (mp == null) {
            return;
        }

        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        // A zero dimension means the player has no video size to report, so playback is stopped
        // rather than dividing by zero below.
        if (0 == mVideoWidth || 0 == mVideoHeight) {
            StopVideo();
            return;
        }

        Point outPoint = new Point();
        Display display = getWindowManager().getDefaultDisplay(); 
        //Android 4.4 and in later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(outPoint);
        }else {
        	DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            outPoint.x = dm.widthPixels;
            outPoint.y = dm.heightPixels;
        }
        int pixwidth = outPoint.x;
        int pixheight = outPoint.y;

        ViewGroup.LayoutParams layoutParams = mSystemSurfaceView.getLayoutParams();
        
        layoutParams.width = pixwidth;
        //按窗口宽度等比缩放, 计算出高度
        float scale =  pixwidth / (float) mVideoWidth ;     
        layoutParams.height = (int) (mVideoHeight * scale);

        Log.d("VideoSystemPlayer", "pixwidth : " + outPoint.x + " pixheight : " + outPoint.y);
        Log.d("VideoSystemPlayer", "play width : " + layoutParams.width + " height : " + layoutParams.height);

        mSystemSurfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("VideoSystemPlayer", "surfaceDestroyed");
    }

    /**
     * getIdentifier returns 0 for an unknown name, so these lookups give 0 rather than throwing.
     */
    private int getLayoutId(String name)
    {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    private int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public int getAnimId(String name)
    {
        return getResources().getIdentifier(name, "anim", getPackageName());
    }
}
