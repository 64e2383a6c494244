/*
 * Hosts the Unity player and serves as the Java half of a bridge that game script calls into,
 * either through its public methods or through named functions that onCreate registers with
 * PlatformInterfaceManager and that CallPlatformFunc looks up by name. onCreate shows a splash
 * dialog, opens the optional expansion archive, initialises the static helper classes, starts and
 * binds the push service and registers a battery receiver. After that, most public methods only
 * forward to helpers such as Unity3DHelper, PlatformHelper, ImagePickerHelper and LocationHelper.
 * Lifecycle callbacks send a message of the same name to the Unity object "GameMain" and then
 * notify PlatformHelper. mContext and m_uiThread are set in onCreate, so the bridge methods that
 * use them depend on onCreate having run first.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.obvifen.x3dgame.lib.BatteryReceiver;
import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.DoNetRequest;
import com.obvifen.x3dgame.lib.IflytekSoundRecorderHelper;
import com.obvifen.x3dgame.lib.ImagePicker;
import com.obvifen.x3dgame.lib.ImagePickerHelper;
import com.obvifen.x3dgame.lib.LocationHelper;
import com.obvifen.x3dgame.lib.NotchSupport;
import com.obvifen.x3dgame.lib.NotchSupportCallback;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.obvifen.x3dgame.lib.PermissionCallback;
import com.obvifen.x3dgame.lib.PermissionHelper;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterface;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.obvifen.x3dgame.lib.ShareHelper;
import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.Unity3DHelper;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.obvifen.x3dgame.lib.X3DResUtil;
import com.obvifen.x3dgame.lib.ZipResourceFile;
import com.obvifen.x3dgame.lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class X3DGameActivity extends UnityPlayerActivity{

	/**
	 * Set to this in onCreate and left null until then. The bridge methods, the dialog runnables
	 * and the registered platform functions all read it, so none of them can run before onCreate.
	 */
	private Context mContext = null;
	/**
	 * Holds the last value passed to onWindowFocusChanged. onResume reads it to decide whether to
	 * replay a focus change to the player.
	 */
	private boolean m_hasFocus = false;
	/**
	 * Holds the thread that ran onCreate, which is the main thread. isInUIThread compares against
	 * it so callers can run UI work directly instead of posting it.
	 */
	private Thread m_uiThread;
	/**
	 * Static, so it outlives the activity instance. It stays 0 until the notch callback reports a
	 * length, and GetNotchLength returns it as text, for example "0.0" before any report.
	 */
	private static float sNotchLengthFloat;
	/**
	 * Base screen brightness as a fraction from 0 to 1. SetDefaultLigt replaces it with a 0–255
	 * value divided by 255, and SetLight applies 30% of it. With the default 0.5, SetLight sets a
	 * window brightness of 0.15.
	 */
	private float sysLigt = 0.5f;
	/**
	 * Static, like the two service fields below, so every instance shares them. onDestroy
	 * unregisters the receiver and then nulls the field, so a second onDestroy skips the
	 * unregister.
	 */
	private static BatteryReceiver batteryReceiver;
	private static ServiceConnection mPushServiceConnection;
	/**
	 * Holds the result of bindService. onDestroy unbinds only when this is true, because unbinding
	 * a connection that never bound is not allowed.
	 */
	private static boolean isBind;
	/**
	 * Holds "true" or "false" as text rather than a boolean, because PushServiceIsWork returns it
	 * to script unchanged. It is computed once in onCreate, before startService runs.
	 */
	private String isServiceWork = "false";
	private static String TAG = "x3dgame";  

	/**
	 * Non-null only when the manifest enables OpenObb and GetObb finds the archive. Otherwise
	 * readObbBytesFromAssets4K returns null for every name.
	 */
	private ZipResourceFile expansionFile;

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed so the activity is never finished
    	// directly, and leaving always goes through exitDialog.
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		exitDialog();
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}
	/**
	 * The order of steps matters in several places. The splash dialog is shown first. The
	 * push-service check runs before startService, so it reports whether the service was already
	 * running. PlatformInterfaceDelegation.Init runs before any function is registered. The
	 * registered functions answer script calls synchronously with a string, which may be null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"onCreate");
		super.onCreate(savedInstanceState);

		setDialogBackground();
		// Records the current thread, which is the main thread during onCreate, for later use by
		// isInUIThread.
		m_uiThread = Thread.currentThread();

		//初始化扩展包
		if(IsOpenObb()==1){
			try {
				expansionFile = GetObb(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if ( expansionFile == null )
            {
				Log.e(TAG,"can find obb file");
            }
            else
            {
				Log.d(TAG,"obb filename: "+ expansionFile.mZipFiles);
            }
		}
		
		//照相Picker
		ImagePickerHelper.init(this);

		Unity3DHelper.init(this);
		SoundRecorderHelper.init(this);
		LocationHelper.init(this);
		DoNetRequest.init(this);
		IflytekSoundRecorderHelper.init(this);
		ShareHelper.Init(this);
		// The helpers initialised above receive this directly, so they do not depend on mContext
		// being set yet.
		mContext = this;
		qdKeyBoardHelper.getInstance().init(mContext);
		final Context aContext = this;
		// onCreate runs on the UI thread, where runOnUiThread executes the runnable at once, so
		// the permission set-up finishes before onCreate continues.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PermissionHelper.init(aContext);
			}
		});
		// The callback may report a length later. Until it does, sNotchLengthFloat keeps its
		// earlier value, which is 0 on a first launch.
		NotchSupport.getInstance().notchsupport(this, getWindow(), new NotchSupportCallback() {
			@Override
			public void cutoutLengthAndroidP(float widthHeight) {
				sNotchLengthFloat = widthHeight;
			}
		});
		//判断推送服务是否活跃
		isServiceWork = IsServiceWork(mContext,"com.obvifen.x3dgame.PushService");
		// Because this check runs before startService below, "true" means the service was already
		// running from a previous launch, not that this launch started it.
		Log.e(TAG,"CheckPushService isServiceWork="+isServiceWork);
		//启动推送服务
		Intent intent = new Intent(this, PushService.class);
		// The "Name" extra carries this class's package name to PushService.
		intent.putExtra("Name", X3DGameActivity.class.getPackage().getName());
		// The same intent is used to start the service and to bind it. Starting it lets it keep
		// running after unbind, and BIND_AUTO_CREATE creates it for the binding if needed.
		startService(intent);
		//获取Service的服务连接
		mPushServiceConnection = new ServiceConnection(){

	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        	// Passes a null binder so NotificationHelper stops using the connection that was
	        	// lost.
	        	NotificationHelper.setNotificationService(name, null);
	        }

	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	// Hands the binder to NotificationHelper and records this package as the
	        	// foreground process name.
	        	NotificationHelper.setNotificationService(name, service);
	           NotificationHelper.setForgroundProcName("com.obvifen.x3dgame");
	        }
	        
	    };
	    //绑定Service
	    isBind = bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);

	    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
	    // soon as it registers. onDestroy unregisters it.
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    batteryReceiver = new BatteryReceiver();
	    registerReceiver(batteryReceiver, intentFilter);
	    
	    
	    // Must run before exitDialog is used, since exitDialog reads
	    // PlatformInterfaceDelegation.exit_flag.
	    PlatformInterfaceDelegation.Init(this);
		
		// Each registration maps a name to a handler. A later call to CallPlatformFunc with that
		// name runs the handler with the script's param and callbackid and returns its string.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNetWorkType", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return Unity3DHelper.GetNetWorkType();
			}
		});
		
		// Returns the value captured in onCreate. It is not re-checked on each call.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("PushServiceIsWork", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid){
				Log.e(TAG,"lua call PushServiceIsWork isServiceWork="+isServiceWork);
				return isServiceWork;
			}
		});
		
		// Same lookup as getPackageVersion, except that a failure returns null to script instead
		// of a marker string.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				PackageManager manager = mContext.getPackageManager();
				try {
				PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
				String versionName = info.versionName;
				if(versionName != null){
					return versionName;
				}
				} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				}
				return null;
			}
		});
		
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLanguage", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid){
				Unity3DHelper.setLanguage(param);
				return "true";
			}
		});
		
		// Runs the window change on the UI thread and returns null without waiting. The param is
		// ignored, and the brightness comes only from sysLigt, as sysLigt × 0.3.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                WindowManager.LayoutParams lay = getWindow().getAttributes();
		                lay.screenBrightness = sysLigt * 0.3f;//设置当前activity界面屏幕亮度值为0.0f~1.0f,如果为-1.0f则是恢复系统亮度
		                getWindow().setAttributes(lay);
		            }
		        });
				return null;
			}
		});
		
		PlatformInterfaceManager.Instance().RegistPlatformFunc("LightSetting_Right", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return "true";
			}
		});
		
		// Writing -1.0 hands brightness control back to the system setting. Like SetLight, it
		// returns before the UI thread applies the change.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                WindowManager.LayoutParams lay = getWindow().getAttributes();
		                lay.screenBrightness = -1.0f;
		                getWindow().setAttributes(lay);
		            }
		        });
				return null;
			}
		});
		
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPlatformId", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return PlatformHelper.getPlatformAppId();
			}
		});
		
		// GetDitchId and GetChanelId are two names for the same lookup, and both return
		// PlatformHelper.getChannelId().
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDitchId", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return PlatformHelper.getChannelId();
			}
		});
		
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetChanelId", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return PlatformHelper.getChannelId();
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetAnti_Addiction", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return PlatformHelper.getAnti_Addiction();
			}
		});
		
		// The secure setting holds "package/component", and only the package before the first '/'
		// is returned. For example, "com.example.ime/.ImeService" gives "com.example.ime".
		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				String curGameIme = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				return curGameIme.substring(0, curGameIme.indexOf("/"));
			}
		});
		
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetInputMethod", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				// Stores the raw param string on the keyboard helper without parsing it.
				qdKeyBoardHelper.getInstance().inputmethod_list = param;
				return "yes";
			}
		});
		
		// param is a "#"-separated list of package names. If any is found running, a dialog that
		// cannot be cancelled is shown, on the UI thread, and it exits the process. The function
		// returns null in both cases.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				if(isRunningIllegalApp(param)){
					if(isInUIThread()){
						FindIllegalAppHandler.run();
					}
					else{
						runOnUiThread(FindIllegalAppHandler);
					}
				}
				return null;
			}
		});

		// This handler and several below return a fixed "true" whatever the param is.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("select_bind", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return "true";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("is_webus", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return "true";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("have_staticdeviceid", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return "true";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("get_staticdeviceid", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return Unity3DHelper.GetSingalDeviceid();
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("is_Anti", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return "true";
			}
		});

		// Expects JSON such as {"defaultl":128}, which sets sysLigt to 128/255 ≈ 0.502. Malformed
		// JSON or a missing key leaves sysLigt unchanged, and "yes" is still returned.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param, String callbackid) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(param);
					int defaultlight = jsonObject.getInt("defaultl");
					sysLigt = defaultlight/255.0f;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "yes";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
			@Override
			public String PlatformFunc(String param, String callbackid) {
				return String.valueOf(sNotchLengthFloat);
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("solve_exitlogic_error", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return "true";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("exit_game_extstatic", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				return "true";
			}
		});

		// Returns "true" without any check.
		PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckQQVPlus", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				Log.i(TAG, "CheckQQVPlus return true");
				return "true";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("QQVPlus", new PlatformInterface(){
			@Override
			public String PlatformFunc(String param, String callbackid) {
				PlatformHelper.callQQVPlus();
				return "success";
			}
		});

		PlatformInterfaceManager.Instance().RegistPlatformFunc("Action_First_Launch", new PlatformInterface(){
			@Override
			public String PlatformFunc(String parme, String callbackid) {
				PlatformHelper.callFirstLaunch();
				return "success";
			}
		});

	}
	/**
	 * Reports whether the caller is on the thread recorded in onCreate. Methods reached from
	 * script use it to choose between running UI work directly and posting it with runOnUiThread.
	 */
	public boolean isInUIThread(){
		return m_uiThread == Thread.currentThread();
	}

	public String getOsType(){
		return Unity3DHelper.getDeviceId();
	}

	public String GetSignalId(){
		return Unity3DHelper.GetSingalDeviceid();
	}

	public String getDeviceModel(){
		return Unity3DHelper.getDeviceModelWithManu();
	}
	
	public void DoGetRequest(String url){
		Log.e("x3dgame","DoGetRequest url = "+url);
		DoNetRequest.DoGetRequest(url);
	}

	public void OpenLogin(){
		PlatformHelper.openLogin();
	}

	public void OpenYYBLogin(int type){
		PlatformHelper.openYYBLogin(type);
	}

	public void Logout(String param){
		PlatformHelper.logout(param);
	}

	public void SendStatistic(String eventName, String params){
		PlatformHelper.sendSDKStatistic(eventName, params);
	}

	public void OpenUserPanel(){
		PlatformHelper.openUserPanel();
	}

	public void OpenPay(int chargeId, int amount, int price, int pid, int sid,
						int rid, String platformUserId, String platformUserName, String serverName,
						String moneyName, float exchange, String roleName,
						String extra, String ext1, String ext2, String ext3) {
		PlatformHelper.openPay(chargeId, amount, price, pid, sid,
				rid, platformUserId, platformUserName, serverName,
				moneyName, exchange, roleName, extra, ext1, ext2, ext3);
	}

	public void setUserInfo(int pid, int serverId, int roleId, String platformUserId, String platformUserName, String serverName,
							String roleName, int roleLevel, String ext) {
		PlatformHelper.setUserInfo(pid, serverId, roleId, platformUserId, platformUserName, serverName,
				roleName, roleLevel, ext);
	}

	public String getChannelId() {
		return PlatformHelper.getChannelId();
	}

	/**
	 * Starts the launcher activity again with CLEAR_TOP, then System.exit ends the process. The
	 * start request is sent before the exit, so a new process brings the app back up.
	 */
	public void RebootApplication(){
		PackageManager pm=getBaseContext().getPackageManager();
		Intent intent=pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		System.exit(0);
	}

	/**
	 * Chooses among three exit paths. The SDK's own quit flow, with QuitGame sent to Unity in its
	 * callback. Script's exit_game when exit_flag is set. Otherwise the local confirmation dialog,
	 * which is built on the UI thread.
	 */
	public void exitDialog() {
		Log.d("Jave diaoyong", "exitdialog");

		if (PlatformHelper.isSdkExit()) {
			PlatformHelper.doSdkQuit(new Runnable(){
				@Override
				public void run(){
					UnityPlayer.UnitySendMessage("GameMain","QuitGame","quit");
				}
			});
		} else {
			if (PlatformInterfaceDelegation.exit_flag) {
				PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
			} else {
				if (isInUIThread()){
					exitDialogHandler.run();
				} else{
					runOnUiThread(exitDialogHandler);
				}
			}
		}
	}
	/**
	 * Reads the four texts by resource name through X3DResUtil. Confirming sends QuitGame to
	 * GameMain and then ends the process with System.exit. Cancelling only closes the dialog.
	 */
	private Runnable exitDialogHandler = new Runnable() {
        @Override
        public void run() {
        	String tip_str = mContext.getString(X3DResUtil.getStringId(mContext, "tip_str"));
    		String ready_exit_game = mContext.getString(X3DResUtil.getStringId(mContext, "ready_exit_game"));
    		String submit_str = mContext.getString(X3DResUtil.getStringId(mContext, "submit_str"));
    		String cancel_str = mContext.getString(X3DResUtil.getStringId(mContext, "cancel_str"));
    		
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	builder.setMessage(ready_exit_game);		
        	builder.setTitle(tip_str);		
        	builder.setPositiveButton(submit_str, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which){ 
        			dialog.dismiss();
        			Log.e("x3dgame","GameMain -- > QuitGame");
        			UnityPlayer.UnitySendMessage("GameMain","QuitGame","quit");
        			System.exit(0);
        		}
        	});		
        	builder.setNegativeButton(cancel_str, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which){
        			dialog.dismiss();
        		}
        	});		
        	builder.create().show();
        }	
	};
	
	//local notication
	public void scheduleNotification(int notificationId, int delaySec, String content, String tips, int alert_on) {
		// Forwards the id, delay in seconds and texts to NotificationHelper. The same id is what
		// unscheduleNotification takes.
		NotificationHelper.scheduleNotification(notificationId, delaySec, content, tips, alert_on);
    }

    public void unscheduleNotification(int notificationId) {
    	NotificationHelper.unscheduleNotification(notificationId);
    }
    
    public void unscheduleAllNotifications() {
    	NotificationHelper.unscheduleAllNotifications();
    }
    
    public void readyForNotificationService() {
    	NotificationHelper.readyForNotificationService();
    }

	//photo picker
	public void TakePhoto(String picName) {
		// Launches the ImagePicker activity and passes picName in its "type" extra.
		Log.e("x3dgame", "takePhoto begin and type = " + picName);
		Intent intent = new Intent(mContext, ImagePicker.class);
		intent.putExtra("type", picName);
		startActivity(intent);
	}

	/**
	 * Without read permission, this only starts the permission request on the UI thread and does
	 * not open the library, so a caller has to call again after the permission is granted.
	 */
	public void openPhotoLibrary() {
		Log.d("_________", "HELLO -> openPhotoLibrary");
		int readPerm = ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (readPerm != PackageManager.PERMISSION_GRANTED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.checkPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE,
							getString(X3DResUtil.getStringId(mContext, "permission.READ_EXTERNAL_STORAGE.title")),
							getString(X3DResUtil.getStringId(mContext, "permission.READ_EXTERNAL_STORAGE.desc")),
							PermissionCallback.READ_EXTERNAL_STORAGE, "permission.READ_EXTERNAL_STORAGE");
				}
			});
		} else {
			ImagePickerHelper.openPhotoLibrary();
		}
	}

	/**
	 * Second step of openCamera. It runs after the camera permission is already granted, and it
	 * opens the camera only if storage write permission is granted too.
	 */
	private void checkAndOpenCamera() {
		int writePerm = ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (writePerm != PackageManager.PERMISSION_GRANTED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.checkStoragePermission(mContext);
				}
			});
		} else {
			ImagePickerHelper.openCamera();
		}
	}

	/**
	 * Before API 23 permissions are granted at install time, so the camera opens at once. From API
	 * 23 it requires camera permission, then storage permission through checkAndOpenCamera.
	 */
	public void openCamera() {
		int cameraPerm = ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.CAMERA);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (cameraPerm != PackageManager.PERMISSION_GRANTED) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PermissionHelper.checkCameraStoragePermission(mContext);
					}
				});
			} else {
				checkAndOpenCamera();
			}
		} else {
			ImagePickerHelper.openCamera();
		}
	}

	public boolean resizeJpegImage(String input, String output, int radio, int x, int y)
	{
		Log.d("_________", "HELLO -> resizeJpegImage");
	    Log.d("____", "HELLO ->"+input+"   "+output);
	    // All five arguments pass to ImagePickerHelper unchanged, and its result is returned as
	    // is.
	    return ImagePickerHelper.resizeJpegImage(input,output,radio,x,y);
	}
	
	//yuyinshibie
	public void VoiceSetPath(String path){
		IflytekSoundRecorderHelper.SetPath(path);
	}
	
	/**
	 * Recording starts only when RECORD_AUDIO is already granted. Otherwise the permission is
	 * requested on the UI thread and recording does not start.
	 */
	public void VoiceStart(){
		Log.e(TAG, "VoiceStart");
		int recordPerm = ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.RECORD_AUDIO);
		if (recordPerm != PackageManager.PERMISSION_GRANTED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.checkRecordPermission(mContext);
				}
			});
		} else {
			IflytekSoundRecorderHelper.VoiceStart();
		}
	}

	public void VoiceStop(){
		IflytekSoundRecorderHelper.VoiceStop();
	}
	
	public void SetVoiceUseOpencoreCodec(boolean isUseOpencore){
		// Sets a static flag on the helper, so it applies to every later recording, not only to
		// the next one.
		IflytekSoundRecorderHelper.isUseOpencore = isUseOpencore;
	}

	public void VoiceCancel(){
		IflytekSoundRecorderHelper.VoiceCancel();
	}

	//luyin
	public void startRecord(String path) {
		// Uses the same permission gate as VoiceStart, but passes the path to SoundRecorderHelper.
		Log.e(TAG, "startRecord");
		int recordPerm = ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.RECORD_AUDIO);
		if (recordPerm != PackageManager.PERMISSION_GRANTED) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.checkRecordPermission(mContext);
				}
			});
		} else {
			SoundRecorderHelper.startRecord(path);
		}
	}

	public void stopRecord() {
		SoundRecorderHelper.stopRecord();
	}

	public void playRecord(String recordName, String path) {
		SoundRecorderHelper.playRecord(recordName, path);
	}

	public void endRecord() {
		SoundRecorderHelper.endRecord();
	}

	public void startUpdatingLocation() {
		LocationHelper.startUpdatingLocation();
	}

	public void stopUpdatingLocation() {
		LocationHelper.stopUpdatingLocation();
	}

	public double getLatitude() {
		return LocationHelper.getLatitude();
	}

	public double getLongitude() {
		return LocationHelper.getLongitude();
	}

	public boolean isPendingUpdate() {
		return LocationHelper.isPendingUpdate();
	}

	public void setPendingUpdate(boolean update) {
		LocationHelper.setPendingUpdate(update);
	}


	/**
	 * Passes the float coordinates to LocationHelper and returns its distance as a double.
	 */
	public double calcGPSDistance(float lat1, float lon1, float lat2, float lon2) {
		return LocationHelper.calcGPSDistance(lat1, lon1, lat2, lon2);
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  // PHOTO_LIBRARY and CAMERA are the request codes for image-picker results; every other code is passed
	  // to the platform SDK, so new request codes must not reuse these two.
	  switch(requestCode){
	  case ImagePickerHelper.PHOTO_LIBRARY:
	  case ImagePickerHelper.CAMERA:
		Log.d(String.valueOf(requestCode) + " " + String.valueOf(resultCode), ">>>>> onActivityResult");
		ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
		break;
	  default:
			PlatformHelper.onActivityResult(requestCode, resultCode, data);
		break;
	  }
	 }

	public int getNumberOfCPUCores() {
		return Unity3DHelper.getNumberOfCPUCores();
	}

	public int getCPUMaxFreqKHz() {
		return Unity3DHelper.getCPUMaxFreqKHz();
	}

	public long getNativeHeapAllocateSize() {
		return Unity3DHelper.getNativeHeapAllocateSize();
	}
	public long getNativeHeapSize() {
		return Unity3DHelper.getNativeHeapSize();
	}
	public long getNativeHeapFreeSize() {
		return Unity3DHelper.getNativeHeapFreeSize();
	}

    public String getSdcardRootPath(){
    	return Unity3DHelper.getSdcardRootPath();
    }
    
    /**
     * Returns the helper's bytes for the asset name unchanged.
     */
    public byte[] readBytesFromAssets(String AssetName) {
    	return Unity3DHelper.readBytesFromAssets(AssetName);
    }
    
    public long getSDCardAvailaleSize(){
    	return Unity3DHelper.getSDCardAvailaleSize();
    }
    
    public boolean checkSDCardUsable(){
    	return Unity3DHelper.checkSDCardUsable();
    }
    
    public long getVailMemory(){
    	return Unity3DHelper.getVailMemory();
    }
    
    
	public boolean exportResourceFile2OtherPath(String path, String desPath, boolean isNeedUpdate){
		return Unity3DHelper.exportResourceFile2OtherPath(path, desPath, isNeedUpdate);
	}
	
	public boolean exportResourceFile(String path, boolean isNeedUpdate) {
		return Unity3DHelper.exportResourceFile(path, isNeedUpdate);
	}

	public boolean exportResourceDirectory(String path, boolean isNeedUpdate) {
		return Unity3DHelper.exportResourceDirectory(path, isNeedUpdate);
	}


    /**
     * Maps an SD-card path to an asset directory and lists it. A trailing '/' is removed first.
     * Then the root path is cut out, and because replaceAll treats the root as a regular
     * expression, characters such as '.' in it match any character. A name with a '.' after its
     * first character counts as a file and returns null.
     */
    public String[] getPakFiles(String dir) {
    	if(dir.endsWith("/"))
        {
        	dir = dir.substring(0, dir.lastIndexOf('/'));
        }
    	  AssetManager asm = mContext.getResources().getAssets();

    	String[] listDir = null;
		try {
			// Example, if getSdcardRootPath() returned "/sdcard/": "/sdcard/data/" first becomes
			// "/sdcard/data", then "data", and asm.list("data") is returned.
			String assetName = dir.replaceAll(getSdcardRootPath(), "");
			if(assetName.lastIndexOf('.') > 0 ){
				return null;
			}else{
				listDir = asm.list(assetName);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return listDir;
    }

    public float getScreenWidth(){
    	return Unity3DHelper.getScreenWidth();
    }

    public float getScreenHeight(){
    	return Unity3DHelper.getScreenHeight();
    }

	public float getScreenMetricsWidth() {
		return Unity3DHelper.getScreenMetricsWidth();
	}

	public float getScreenMetricsHeight() {
		return Unity3DHelper.getScreenMetricsHeight();
	}

    public float getScreenInches(){
    	return Unity3DHelper.getScreenInches();
    }

    public int getDPI(){
    	return Unity3DHelper.getDPI();
    }

    public String getLocalIpAddress(){
    	return Unity3DHelper.getLocalIpAddress();
    }

    public String getMacAddress(){
    	return Unity3DHelper.getMacAddress();
    }

    public void openLink(String link){
    	Unity3DHelper.openLink(link);
    }

    public boolean isWifiConnected(){
    	return Unity3DHelper.isWifiConnected();
    }

    public boolean is3GConnected(){
    	return Unity3DHelper.is3GConnected();
    }

    public boolean is2GConnected() {
    	return Unity3DHelper.is2GConnected();
    }

    public boolean is4GConnected() {
    	return Unity3DHelper.is4GConnected();
    }

    public boolean isInternetConnected(){
    	return Unity3DHelper.isInternetConnected();
    }

    public String getSdkVersion(){
    	return Unity3DHelper.getSdkVersion();
    }

    public String getLocalLanguage(){
    	return Unity3DHelper.getLocalLanguage();
    }

    public void saveLanguage(String param){ Unity3DHelper.saveLanguage(param); }

    public void restartApp(){
    	Unity3DHelper.restartApp();
    }

    public String getAndroidVersion(){
    	return Unity3DHelper.getAndroidVersion();
    }

	/**
	 * Returns false both for a missing file and for any exception while checking, such as a null
	 * path.
	 */
	public boolean IsFileExist(String path) {
		try {
			File mfile = new File(path);
			boolean bFile = mfile.exists();
			if (!bFile) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The single entry point through which script reaches the handlers registered in onCreate. An
	 * unknown name is handled by PlatformInterfaceManager.
	 */
	public String CallPlatformFunc(String function,String params,String callid){
		return PlatformInterfaceManager.Instance().CallPlatformFunc(function,params,callid);
	}

	public String getPkgName() {
		PackageManager packageManager = mContext.getPackageManager();
		try {
			return packageManager.getPackageInfo(mContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the literal "getVersionFaild" instead of null when the version can't be read, so
	 * callers always get a string.
	 */
	public String getPackageVersion(){
		PackageManager manager = mContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String versionName = info.versionName;
			if(versionName != null){
				return versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "getVersionFaild";
	}

	public void showProgress(String action) {
		Unity3DHelper.showProgress(action);
	}

	public void closeProgress() {
		Unity3DHelper.closeProgress();
	}

	public String getManufacturer(){
		return Build.MANUFACTURER;
	}
	/**
	 * In this callback and the ones below, super runs first, then GameMain gets a message of the
	 * same name, then PlatformHelper is told.
	 */
	@Override
	protected void onStart() {
		Log.v(TAG,"OnStart");
		super.onStart();
		UnityPlayer.UnitySendMessage("GameMain","OnStart","");
		PlatformHelper.onStart();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "OnPause");
		super.onPause();
		UnityPlayer.UnitySendMessage("GameMain", "OnPause", "");
		PlatformHelper.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(TAG,"OnStop");
		super.onStop();
		UnityPlayer.UnitySendMessage("GameMain","OnStop","");
		PlatformHelper.onStop();
	}

	@Override
	protected void onRestart() {
		Log.v(TAG,"OnRestart");
		super.onRestart();
		UnityPlayer.UnitySendMessage("GameMain","OnRestart","");
		PlatformHelper.onRestart();
	}

	@Override
	public void onWindowFocusChanged(boolean browFocus){
		super.onWindowFocusChanged(browFocus);
		// Records the focus value for onResume.
		m_hasFocus = browFocus;

	}
	/**
	 * If the window has no focus when resuming, the super handler receives a true followed by the
	 * stored false, so the player goes through a gain and then a loss of focus.
	 */
	@Override
	protected void onResume() {
		Log.v(TAG,"OnResume");
		super.onResume();
		UnityPlayer.UnitySendMessage("GameMain", "OnResume", "");
		if(m_hasFocus == false)
		{
			super.onWindowFocusChanged(true);
			super.onWindowFocusChanged(m_hasFocus);
		}
		PlatformHelper.onResume();

		// The flag is cleared before the re-check is posted, so the permission re-check runs once
		// per return from ChoiceDialog.
		if(ChoiceDialog.resumeFromChoiceDialog) {
			Log.e(TAG,"Run permission checking on resume from ChoiceDialog");
			ChoiceDialog.resumeFromChoiceDialog = false;
			final Context aContext = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PermissionHelper.init(aContext);
				}
			});
		}
	}

	/**
	 * text is final so the runnable can use it. The clipboard is written on the UI thread.
	 */
	public void copyToClipBoard(final String text) {
		Log.d(TAG,"copyToClipBoard text = "+ text);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clip = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
				clip.setText(text);
			}
		});
	}

	/**
	 * Joins the text of every clip item, using coerceToText for items that aren't plain text. With
	 * no clip it shows a toast and returns null rather than "".
	 */
	public String getTextFormClipBoard() {
		Log.d(TAG,"getTextFormClipBoard");
		String clipText = "";
		ClipboardManager clip = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
		boolean hasText = clip.hasPrimaryClip();
		if (hasText) {
			ClipData data = clip.getPrimaryClip();
			int itemCount = data.getItemCount();
			for (int i = 0; i < itemCount; i++) {
				clipText = clipText + data.getItemAt(i).coerceToText(mContext);
			}
		}
		else {
			Toast.makeText(mContext, "剪贴板为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		return clipText;
	}

	public int GetBatteryLevel(){
		return Unity3DHelper.getLevel();
	}
	
	/**
	 * Shows the alert on the UI thread, directly if already there, or else through runOnUiThread.
	 */
	public void popUpdateAlertView(final String title,final String content,final String okBtnContent,final String cancelBtnContent,final String packName){
		if (isInUIThread()){
			Unity3DHelper.popUpdateAlertView(title, content, okBtnContent, cancelBtnContent, packName);
		} else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Unity3DHelper.popUpdateAlertView(title,content,okBtnContent,cancelBtnContent,packName);
				}
			});
		}

	}

	/**
	 * Each teardown step is inside its own try, so a failed unregister still lets the service
	 * unbind and PlatformHelper.exit run. The static fields are nulled so that repeating this does
	 * nothing.
	 */
	@Override
	protected void onDestroy()
	{
		Log.v(TAG,"onDestroy");
		if(null != batteryReceiver)
        {
            try
            {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        try{
            NotificationHelper.unbindService();
            if(mPushServiceConnection != null){
            	// isBind is false when bindService failed, and then unbindService is skipped.
            	if(isBind) unbindService(mPushServiceConnection);
            	mPushServiceConnection = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
		PlatformHelper.exit();

		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.v(TAG,"onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Forwards the new intent to the platform SDK after the default handling.
		PlatformHelper.onNewIntent(intent);
	}

    /**
     * Fallback used by updatePhoto. getDiskBitmap deletes the source file once it is read. The
     * bitmap is inserted into the media store, and the URI that comes back is broadcast for
     * scanning.
     */
    public void updatePhoto_old(String url) {
    	Log.e("x3dgame", "updatephoto : " + url);
		Bitmap bitmap = getDiskBitmap(url);
		if(bitmap!=null){
			String imageUrl = MediaStore.Images.Media.insertImage(
					mContext.getContentResolver(), bitmap, "myPhoto", "");
			Log.e("x3dgame", "save to library url : " + imageUrl);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.parse(imageUrl));
			mContext.sendBroadcast(intent);
			Toast toast = Toast.makeText(mContext, "截图已保存到相册中", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

    /**
     * Returns the text between the last '/' and the last '.', so "a/b/shot.png" gives "shot". If
     * either character is missing, it returns "".
     */
    private String getFileName(String path){
		int startfile = path.lastIndexOf("/");
		int lastposfile = path.lastIndexOf(".");
		if(startfile!=-1&&lastposfile!=-1)
			return path.substring(startfile+1,lastposfile);
		else
			return "";
	}
    
    /**
     * Copies the screenshot to <external storage>/obvifen/pictures/<yyyyMMddHHmmss>.png and asks
     * the media scanner to index it. Two saves in the same second overwrite each other. Any
     * failure shows the failure toast.
     */
    public void updatePhoto(final String path)
	{
		// The whole copy runs on the UI thread inside the posted runnable. Any exception,
		// including one from creating the folder or opening a stream, ends up in the failure
		// toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String picPath = path;
					File source = new File(path);
					// 先确认截图文件是否存在
					if (!source.exists()) {
						Log.e("x3dgame", "updatephoto file not found = " + path);
						return;
					}
					// mkdirs below creates any missing parent folders. Its result is not checked,
					// and a folder that can't be created shows up as a failure when the output
					// stream opens.
					File dir = new File(Environment.getExternalStorageDirectory()
							.getCanonicalPath() + "/obvifen/pictures");

					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The 14-digit timestamp has one-second resolution and serves as the file
					// name.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String timeStamp = formatter.format(curDate);
					String filePath = Environment.getExternalStorageDirectory()
							.getCanonicalPath() + "/obvifen/pictures/" + timeStamp + ".png";
					// Nested try/finally blocks close the output and then the input, even when the
					// copy throws.
					FileInputStream in = new FileInputStream(picPath);
					try {
						FileOutputStream out = new FileOutputStream(filePath);
						try {
							byte[] buf = new byte[1024];
							int len;
							// read returns -1 at end of file. Each chunk of up to 1024 bytes is
							// written with its actual length, so a short last chunk isn't padded.
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
							out.flush();
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}

					// 通过MediaScanner通知系统刷新相册
					Uri contentUri = Uri.fromFile(new File(filePath));
					Log.e("x3dgame", "contentUri: " + contentUri);

					// If this branch runs, the copy already written stays on disk, and the
					// fallback decodes and deletes the source path.
					if (contentUri == null) {
						updatePhoto_old(picPath);
						return;
					}

					Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
					mContext.sendBroadcast(media);
					Toast.makeText(mContext, "截图已保存到" + filePath, Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					Toast.makeText(mContext, "截图保存到相册失败", Toast.LENGTH_SHORT).show();
					ex.printStackTrace();
				}
			}
		});
	}

    /**
     * A null uri returns null, and a null cursor throws IllegalArgumentException. A result that
     * doesn't have exactly one row returns null. Otherwise it returns the row's DATA column. The
     * cursor is closed in all of these cases.
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {  
	    if (null == uri) {  
	        return null;  
	    }  
	    Cursor c = context.getContentResolver().query(uri, null, null, null, null);  
	    String filePath  = null;  
	    if (null == c) {  
	        throw new IllegalArgumentException(  
	                "Query on " + uri + " returns null result.");  
	    }  
	    try {  
	        if ((c.getCount() != 1) || !c.moveToFirst()) {  
	        } else {  
	            filePath = c.getString(  
	                    c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));  
	        }  
	    } finally {  
	        c.close();  
	    }  
	    return filePath;  
	} 
    /** 
    * 读取本地图片后删除该文件
    */
	private Bitmap getDiskBitmap(String pathString){  
       // The file is deleted as soon as it has been decoded, even when decodeFile gives null, so
       // the source can't be read a second time.
       Bitmap bitmap = null;  
       try {  
           File file = new File(pathString);  
           if(file.exists()) {  
              bitmap = BitmapFactory.decodeFile(pathString);
              file.delete();
           }  
       } catch (Exception e) {
           e.printStackTrace(); 
       }  
       return bitmap;  
	}

	public void OpenBowser(String url){
		Log.e("openBrowser", "url = "+url);
	    // The intent and its "url" extra are built on the caller's thread, and only startActivity
	    // is posted to the UI thread.
	    Intent intent = new Intent(this,WebViewHelper.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("url", url);
	    intent.putExtras(bundle);
	    runOnUiThread(
	    new Runnable() {
	        @Override
	        public void run() {
	        	startActivity(intent);        }
	    });
	}
	
	public boolean isRunningIllegalApp(String inputpakages)
	{
		// The input is a "#"-separated list of package names; empty entries are skipped. Matching
		// uses substring containment against process names, so a short entry can match unrelated
		// processes. Each input package is reported to script at most once.
		String[] packages = inputpakages.split("#");
		boolean hasFindIllegal = false;
		try{
			if(packages.length > 0){
				
				List<String> runningThing = new ArrayList<String>();
				
				// Process names and service process names go into one list, so one substring test
				// covers both.
				ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
				
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if(runningProcesses != null)
        {
					for ( int i = 0; i < runningProcesses.size(); ++i )  
					{  
					   String processName = runningProcesses.get(i).processName; 
					   runningThing.add(processName);  
					   Log.d(TAG,"runningProcess : "+processName);
					}
        }

				// Asks for at most 64 running services.
				List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(64); 
				if (null != runningServices)
				{
					for (int i = 0; i < runningServices.size(); ++i)  
					{  
					   String processName = runningServices.get(i).process;
						 runningThing.add(processName);  
						 Log.d(TAG,"runningService : "+processName);
					}  
				}

				for (int i = 0; i < packages.length; ++i){
					String inputPkg = packages[i];
					if(inputPkg.length() == 0){
						continue;
					}
					for(int j = 0;j < runningThing.size();j++){
						if(runningThing.get(j).contains(inputPkg)){
							// Calls script once for each input package that matched, before the
							// caller shows the exit dialog.
							PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp", inputPkg);
							hasFindIllegal = true;
							break;
						}
					}
				}
			}
		}catch(Exception ex){
			// On an exception, the result so far is returned, so matches found before the error
			// still count.
			Log.e(TAG,"error : "+ ex.getStackTrace());
		}
		return hasFindIllegal;
	}
	/**
	 * The dialog cannot be cancelled, and its only button ends the process, so the game can't
	 * continue once a match is found.
	 */
	private Runnable FindIllegalAppHandler = new Runnable() {
        @Override
        public void run() {
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	String info = "检测到您的手机上正在运行外挂程序，请关闭后再运行游戏？";
        	builder.setMessage(info);	   	
        	builder.setCancelable(false);
        	
        	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which){
        			dialog.dismiss();
        			System.exit(0);
        		}
        	});
        	builder.create().show();
        }				
	};

	/**
	 * Returns true when the FLAG_DEBUGGABLE bit is set in the application flags, and false if
	 * reading them throws.
	 */
	public boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info= context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	public String qdkeyboardGetText() {
		return qdKeyBoardHelper.getInstance().GetText();
	}

	public void qdkeyboardSetText(String text) {
		qdKeyBoardHelper.getInstance().SetText(text);
	}

	public boolean qdkeyboardIsActive() {
		return qdKeyBoardHelper.getInstance().IsActive();
	}

	public void qdkeyboardSetActive(boolean onOff) {
		qdKeyBoardHelper.getInstance().SetActive(onOff);
	}

	public boolean qdkeyboardIsDone() {

		// Returns a fixed false, and the keyboard helper is not consulted.
		return false;
	}

	public int qdKeyboardGetHeight(){
		return qdKeyBoardHelper.getInstance().GetHeight();
	}

	/**
	 * Forwards to qdKeyBoardOpen with execEnable placed before multiline and passwordMode, which
	 * differs from this method's own parameter order.
	 */
	protected void showSoftInput(String text,int maxLimit, boolean multiline,
								 boolean passwordMode, boolean execEnable,
								 boolean fullScreen,String textFromImputMethod,int ActionCode){
		qdKeyBoardHelper.getInstance().qdKeyBoardOpen(text,maxLimit, execEnable, multiline, passwordMode,
				fullScreen, textFromImputMethod, ActionCode);
	}
	/**
	 * A running service counts only when its class name equals serviceName and it runs under this
	 * app's uid, so a service of the same name in another app doesn't count. The result is text.
	 */
	private String IsServiceWork(Context mContext, String serviceName) {
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		if(runningService.size()<=0)
			return "false";
	    int myUid = android.os.Process.myUid();
		for (int i = 0; i < runningService.size(); i++) {
			String names = runningService.get(i).service.getClassName().toString();
			int uid = runningService.get(i).uid;
			if (uid == myUid && names.equals(serviceName)){
				return "true";
			}

		}
		return "false";
	}

	/**
	 * Starts VideoSystemPlayer in a new task with no transition animation, and passes the URL in
	 * the "videopath" extra.
	 */
	public void openvideo(String url) {
		Intent intent = new Intent();
		intent.putExtra("videopath",url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(this, VideoSystemPlayer.class);
		startActivity(intent);
	}

	public int getVideoState() {
		// Returns a fixed value without checking any player.
		return 4;
	}

	/**
	 * Shows BackDialog with the package name as an argument. A Timer closes it after 5000 ms from
	 * the timer thread, and dismissAllowingStateLoss lets that work even after state is saved. The
	 * timer then cancels itself so its thread ends.
	 */
	private void setDialogBackground() {
		try {
			//设置启动窗口

			final BackDialog backDialog = new BackDialog();
			Bundle bundle = new Bundle();
			bundle.putString("packname", getPackageName());
			backDialog.setArguments(bundle);
			backDialog.show(getFragmentManager(), "BackgroundDialog");
			
			//5秒后自动关闭启动窗口
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				   @Override
				   public void run() {
						backDialog.dismissAllowingStateLoss();
				        t.cancel(); //终止此计时器
				    }
				}, 5000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Each permission result goes both to PermissionCallback and to NPPlayGameSDK, so
		// whichever one made the request can react.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionCallback.getPermissions(this, requestCode, permissions, grantResults);
		NPPlayGameSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Looks for <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
	 * example, versionCode 12 and package com.obvifen.x3dgame give
	 * main.12.com.obvifen.x3dgame.obb. If the version can't be read, versionCode 1 is used.
	 */
	public static ZipResourceFile GetObb(Context context) throws IOException {
		String sPackName = context.getPackageName();
		int iVer = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			iVer = packageInfo.versionCode;
			Log.d(TAG,"versionCode:"+packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex){
			ex.printStackTrace();
		} catch (NoSuchMethodError err) {
			err.printStackTrace();
		}
		ZipResourceFile zipResourceFile = null;
		// "mounted" is the value of Environment.MEDIA_MOUNTED. Any other storage state returns
		// null before any path is built.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			return null;
		}

			File sdCardPath = Environment.getExternalStorageDirectory();
			File dir = new File(sdCardPath.toString() + "/Android/obb/" + sPackName);
			if (dir.exists()) {
				String sObbFileName = dir + File.separator + "main." + iVer + "." + sPackName + ".obb";
				Log.d(TAG, "getAPKExpansionFiles: " + sObbFileName);
				if ((new File(sObbFileName)).isFile()) {
					zipResourceFile = new ZipResourceFile(sObbFileName, null);
				}
			}

		return zipResourceFile;
	}

	public byte[] readObbBytesFromAssets4K(String fileName){
		if(expansionFile == null){
			Log.e(TAG,"readObbBytesFromAssets4K: expansionFile is null");
			return null;
		}
		byte[] byteArray = null;
		// Maps the first "/assetbundle" to "assetbundle" so that rooted paths match entry names
		// stored without a leading slash. A missing entry reads as null.
		fileName = fileName.replace("/assetbundle","assetbundle");
		// String.replace changes every occurrence of "/assetbundle", not only the first one.
		try {
			InputStream in = expansionFile.getInputStream(fileName);
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads in 4096-byte chunks into an in-memory buffer, so the whole entry is held
				// in memory at once. The input stream is closed in finally, and an IOException
				// returns null.
				byte[] small_buf = new byte[4096];
				int size = 0;
				while ((size = in.read(small_buf, 0, small_buf.length)) != -1) {
					bos.write(small_buf, 0, size);
				}
				byteArray = bos.toByteArray();
				bos.close();
				return byteArray;
			} finally {
				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	/**
	 * Reads the boolean meta-data key "OpenObb" from the manifest. A missing key reads as false.
	 * The result is returned as 1 or 0.
	 */
	public int IsOpenObb(){
		boolean openObb = false;
		try{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			openObb = appInfo.metaData.getBoolean("OpenObb");
			Log.d("x3dgame","IsOpenObb: " + openObb);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return openObb ? 1:0;
	}

	public void openCrashReport(){

	}
}
