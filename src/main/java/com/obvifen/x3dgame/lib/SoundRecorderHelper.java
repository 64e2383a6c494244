/*
 * Records microphone audio to AMR files under a caller-given folder and plays recordings back,
 * reporting to the Unity scene through UnitySendMessage on the object "GameMain". init must run
 * first with an Activity context, because every other entry point casts it to Activity and hands
 * its work to the UI thread. startRecord creates a numbered output file, starts the recorder and
 * begins a polling loop on a static Handler that reports volume levels 0 to 7 every 200 ms while a
 * recorder exists. stopRecord ends the recorder, which also ends the loop, and sends the file name
 * with the duration in whole seconds.
 */
package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {

	private static native void nativeOnRecordFinish(boolean esult, String recordName, int recordSeconds);
	
	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first touches the
	 * class, and the polling loop runs on that thread.
	 */
	private final static Handler mHandler = new Handler();
	/**
	 * Re-posted by updateMicStatus itself, so a single post keeps the loop going until mRecorder
	 * becomes null.
	 */
	private static Runnable mUpdateMicStatusTimer = new Runnable() {
	    public void run() {
	        updateMicStatus();
	    }
	};
	
	/**
	 * BASE divides the raw amplitude before the decibel step; SPACE is the polling delay in
	 * milliseconds.
	 */
	private static int BASE = 600;
	private static int SPACE = 200;
	private static MediaRecorder mrRecorder;
	
	/**
	 * Last level sent to Unity; a message goes out only when the new level differs. It is only
	 * written in updateMicStatus, so a new recording that starts at the same level as the last one
	 * sends nothing until the level changes.
	 */
	private static int pre_db = 0;

	private static final String TAG = "com.obvifen.x3dgame.lib.SoundRecorderHelper";

    private static String sTempFileName;
    private static String sTempFilePath;

    private static MediaRecorder mRecorder;
	private static MediaPlayer mPlayer;

    private static final int RECORDCODE = 3;

    private static File soundFile;
    private static int mLastStartSecond;
    private static int mLastStopSecond;
    /**
     * Name of the latest recording without its folder, sent back with the duration on stop.
     */
    private static String mCurPath = "";
    /**
     * Gives each recording in a process its own name: record_android_0.amr, record_android_1.amr
     * and so on. It starts at 0 in every new process.
     */
    private static int mRandomCount;

    /**
     * Number of volume levels; updateMicStatus clamps its result to 0..mMicNum-1.
     */
    private static final int mMicNum = 8;

    private static Context sContext;
    /**
     * Must be called with an Activity before any other method, since the others cast the stored
     * context to Activity.
     */
    public static void init(final Context context){
    	sContext = context;
    	mCurPath = "";
    }

    /**
     * Returns true once permission is granted and the work is queued. Setup failures happen later
     * on the UI thread and are only printed, so true does not prove recording began. Returns false
     * when checkPermission gives anything other than 0.
     */
    public static boolean startRecord(final String path){
        int checkState = DeviceInfoHelper.checkPermission(sContext, Manifest.permission.RECORD_AUDIO, RECORDCODE);
        if (checkState == 0) {
            ((Activity)sContext).runOnUiThread(new Runnable()
            {
                public void run() {

                    try{
                        // Releases a recorder left from a start without a stop, so only one holds
                        // the microphone.
                        if(mRecorder != null){
                            mRecorder.release();
                        }
                        mRecorder = new MediaRecorder();
                        // The counter advances even if the folder or recorder setup then fails.
                        mCurPath = String.format("record_android_%s.amr", mRandomCount++);
                        // Recordings go to <path>/record/local; the folder is made on first use.
                        File tmpPath = new File(path + File.separator + "record" + File.separator + "local");
                        if (!tmpPath.exists()) {
                            if (tmpPath.mkdirs() == false) {
                                mRecorder.release();
                                mRecorder = null;
                                return;
                            }
                        }
                        soundFile = new File(path + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);
                        // MediaRecorder needs source, then format, then encoder, then output file
                        // before prepare and start; THREE_GPP with AMR_NB gives narrow-band AMR
                        // audio.
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                        mRecorder.setOutputFile(soundFile.getAbsolutePath());
                        mRecorder.prepare();
                        mRecorder.start();
                        // Times are whole seconds, so durations are rounded: a start at 100.9 s
                        // and a stop at 103.1 s give 103 - 100 = 3.
                        mLastStartSecond = (int) (Calendar.getInstance().getTimeInMillis()/1000);
                        // Starts the volume polling loop.
                        updateMicStatus();
                    }catch(Exception e){
                        e.printStackTrace();
                        if(mRecorder != null){
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }
                }
            });
            return true;
        }
		return false;
    }
    
	/**
	 * Does nothing when no recorder exists, so Unity gets no finish message after a start that
	 * failed.
	 */
	public static void stopRecord(){
		((Activity)sContext).runOnUiThread(new Runnable()
        {
        	public void run() {
        		
		        try{
		        	if(mRecorder != null){
	                    try{
	                        // stop throws when no audio was captured, for example right after
	                        // start; catching it lets release still run.
	                        mRecorder.stop();
	                    }catch(Exception e){
	                        e.printStackTrace();
	                    }
	                    mRecorder.release();
	                    
	                    // Clearing the field also ends the volume loop, whose next run finds null
	                    // and does not re-post.
	                    mRecorder = null;
	                    mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis()/1000);
	                    
	                    // Message body is "<name>@<seconds>", for example record_android_2.amr@5.
	                    UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish", mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
		            }
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
        	}
        });
	}

	/**
	 * Duration of the last finished recording; during a recording the stop time still belongs to
	 * the previous one.
	 */
	public static int getRecordSecond(){
		return mLastStopSecond - mLastStartSecond;
	}
    
	/**
	 * Turns the peak amplitude since the last call into a level: ratio = amplitude / 600 in
	 * integer steps, then 20·log10(ratio) / 4. For 32767, ratio is 54, 20·log10(54) ≈ 34.6 is cast
	 * to 34, /4 gives 8, clamped to 7. Any amplitude below 1200 gives ratio 0 or 1 and level 0.
	 */
	private static void updateMicStatus() {
	    if (mRecorder != null) {
	    	try {
		        int ratio = mRecorder.getMaxAmplitude() / BASE;
		        int db = 0;
		        if (ratio > 1){
		        	db = (int) (20 * Math.log10(ratio));
		        	db = db / 4;
		        }
	
		        if (db < 0)
		        {
		        	db = 0;
		        }
		        else if (db >= mMicNum)
		        {
		        	db = mMicNum - 1;
		        }
		        
		        if (pre_db != db)
		        {
		        	pre_db = db;
		        	UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_VolumeChanged", String.valueOf(db));
		        }
		        
		        // Removing before posting keeps one pending run, even when startRecord calls this
		        // while a run from an earlier recording is still queued.
		        mHandler.removeCallbacks(mUpdateMicStatusTimer);
		        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
	    }
	}

    /**
     * Plays path/recordName after releasing any earlier player, so only one plays at a time.
     * Errors such as a missing file are printed and nothing plays.
     */
    public static void playRecord(final String recordName, final String path) {

        ((Activity)sContext).runOnUiThread(new Runnable()
        {
            public void run() {

                try{

                    if(mPlayer != null){
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    String fileName = path + File.separator + recordName;
                    mPlayer.setDataSource(fileName); /* 指定声音文件 */
                    mPlayer.prepare(); /* 准备 */
                    mPlayer.start(); /* 播放 */
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Stops and releases the player only while it is playing; a player that finished on its own
	 * stays allocated until the next playRecord.
	 */
	public static void endRecord(){
        ((Activity)sContext).runOnUiThread(new Runnable()
        {
            public void run() {
                 
        		try{
		        	// mPlayer is null until playRecord has run once and after playback is ended
		        	// here; the resulting exception is caught and printed.
		        	if(mPlayer.isPlaying()){
		        		mPlayer.stop();
		        		mPlayer.release();
		        		mPlayer = null;
		        	}
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
            }
        });
    }
}
