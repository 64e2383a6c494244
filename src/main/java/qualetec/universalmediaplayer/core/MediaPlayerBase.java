/*
 * Declares what a wrapped media player must offer: loading a source Uri, starting, pausing and
 * stopping playback, time and position seeking, volume and rate, audio and Spu track selection, a
 * subtitle file, and drawing to a Surface or SurfaceTexture. Events reach the listener set through
 * setOnEventListener as a PlayerStates value plus an untyped argument. PlayerState pairs one such
 * state with an optional long, float or string payload.
 */
package qualetec.universalmediaplayer.core;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

/**
 * 这是所有 mediaplayer 类基类
 */

public interface MediaPlayerBase {

	public void setDataSource(Uri source);
	
	/**
	 * Typed as Object, so callers must know the concrete player type to cast it.
	 */
	public Object getPlayer();//封装的实例
	
	public boolean play();
	
	public boolean isReady();
	
	public void pause();
	
	public void stop();
	
	public boolean isSeekable();
	
	public boolean isPlaying();
	
	public void release();
	
	public boolean isReleased();
	
	public long duration();
	
	public float getPosition();

	public void setPosition(float pos);
	
	public long getTime();
	
	public void setTime(long t);
	
	public int getVideoWidth();
	
	public int getVideoHeight();
	
	public void setVolume(int volume);
	
	public int getVolume();
	
	public float getPlaybackRate();
	
	public void setPlaybackRate(float rate);
	
	public int getAudioTracksLength();
	
	public String getAudioTrackName(int track);
	
	public int getAudioTrackId(int track);
	
	public int getAudioTrack();
	
	public void setAudioTrack(int track);
	
	public int getSpuTracksLength();
	
	public String getSpuTrackName(int track);
	
	public int getSpuTrackId(int track);
	
	public int getSpuTrack();
	
	public void setSpuTrack(int track);

	public void setVideoSurface(Surface surface);
	
	public void setOptions(String[] path);
	
	public boolean setSubtitleFile(String file);

	public void onInitFrame(SurfaceTexture ext);
	
	public void onUpdate();
	
	public void setOnEventListener(MediaPlayerBase.OnEventListener listener);


	public enum PlayerStates {
		Empty,
		Opening,
		Buffering,
		Prepared,
		Playing,
		Paused,
		Stopped,
		EndReached,
		EncounteredError,
		TimeChanged,
		PositionChanged,
		SnapshotTaken
	}

	public interface OnEventListener {
		/**
		 * The argument is untyped, so a receiver has to cast it according to the event it came
		 * with.
		 */
		void onEventListener(PlayerStates event, Object arg);
	}

	//A structure containing at least player event state
	public class PlayerState {
		private PlayerStates mState;
		private long mValueLong;
		private float mValueFloat;
		private String mValueString;

		/**
		 * Numeric slots that a constructor does not fill hold -1, so a real payload of -1 cannot
		 * be told apart from an unset one.
		 */
		public PlayerState(PlayerStates state) {
			mState = state;
			mValueFloat = -1;
			mValueLong = -1;
			mValueString = "";
		}

		/**
		 * Only the long slot carries data here; GetFloatValue returns -1.
		 */
		public PlayerState(PlayerStates state, long val) {
			mState = state;
			mValueFloat = -1;
			mValueLong = val;
			mValueString = "";
		}

		public PlayerState(PlayerStates state, float val) {
			mState = state;
			mValueFloat = val;
			mValueLong = -1;
			mValueString = "";
		}

		public PlayerState(PlayerStates state, String val) {
			mState = state;
			mValueFloat = -1;
			mValueLong = -1;
			mValueString = val;
		}

		public PlayerStates GetState() {
			return mState;
		}

		public float GetFloatValue() {
			return mValueFloat;
		}

		public long GetLongValue() {
			return mValueLong;
		}

		public String GetStringValue() {
			return mValueString;
		}
	}
	
}
