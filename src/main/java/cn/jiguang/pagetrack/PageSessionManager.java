/*
 * Tracks how long each page stays visible between a resume call and a pause call, decides whether
 * a resume starts a new session, and keeps per-page durations in a local cache file that goes out
 * with the next new-session report. The resume methods record the start time and queue a PageTask,
 * which runs startSession. The pause methods and saveSession add a PageRecord and queue a
 * follow-up task. All of these tasks run on one worker thread. The background methods share the
 * singleton's records, cachedData and session fields, and touch the cache under lock.
 */
package cn.jiguang.pagetrack;

import android.app.Application;
import android.content.Context;

import cn.jiguang.base.common.Clock;
import cn.jiguang.base.common.ServiceState;
import cn.jiguang.base.identity.DeviceIdentity;
import cn.jiguang.offlinecache.ReportCache;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.stats.store.StatsPreferences;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>1. 记录 Activity Page 生命周期的开启(onResume)和关闭(onPause),统计Page页面显示时长(duration)。
 * <br>2. 根据间隔时长，断定session_id。
 * <br>3. 进行业务层面数据间隔日志上报的缓存。
 */
public class PageSessionManager {

	/**
	 * Set to true by onResume(Context) once the context passes isValidContext; in the shown code
	 * only the static initializer sets it back to false.
	 */
	public static  boolean started=false;

	/**
	 * Set to true by onPause(Context) once the context passes isValidContext; in the shown code
	 * only the static initializer resets it.
	 */
	public static  boolean ended=false;

	/**
	 * Single worker thread, so start, stop and save tasks run one at a time, in the order the
	 * lifecycle methods queued them.
	 */
	private ExecutorService executor=Executors.newSingleThreadExecutor();

	/**
	 * Current page name.
	 */
	private String pageName=null;
	/**
	 * Session id.
	 */
	String sessionId=null;
	/**
	 * Page data showing in current session .It is a cache data, will be cleared when the cached data is reported .
	 */
	ArrayList<PageRecord> records=new ArrayList<PageRecord>();
	
	/**
	 * Gap in seconds above which a resume counts as a new session; it is multiplied by 1000 before
	 * comparing with millisecond gaps, so 30 means more than 30000 ms.
	 */
	long sessionTimeoutSeconds=30;
	long startTime=0;
	long endTime=0;
	boolean shouldReport=false;
	/**
	 * True until the first startSession run, which compares against the persisted end time because
	 * endTime is still 0 in memory.
	 */
	boolean firstLaunch=true;

	/**
	 * Lets persistSession merge the cache file's page entries into records only on its first run
	 * with a non-null context.
	 */
	boolean recordsLoaded=true;

	private boolean inPage=false;
	private boolean enabled=true;

	/**
	 * Start time of the page most recently closed by onPause(Context); persistSession uses it when
	 * no session start is stored.
	 */
	long lastStartTime=0;

	private WeakReference<JSONObject> cachedRef=null;
	/**
	 * In-memory copy of the cache file, loaded lazily by getCachedData and replaced or cleared
	 * under lock.
	 */
	JSONObject cachedData=null;
	final Object lock=new Object();

	private static volatile PageSessionManager instance=null;

	private PageSessionManager(){

	}
	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to threads
	 * that skip the synchronized block.
	 */
	public static PageSessionManager getInstance(){
		if (instance==null){
			synchronized(PageSessionManager.class){
				if (instance==null){
					instance=new PageSessionManager();
				}
			}
		}
		return  instance;
	}

	/**
	 * Stores startTime as the session start, then derives sessionId as the MD5 of appkey + device
	 * id + now, skipping empty parts. For example, "k", "d" and 1000 hash "kd1000". The new id is
	 * persisted even when the method returns null because the service is unavailable.
	 */
	private JSONObject buildReportJson(Context context,long now){
		StatsPreferences.getInstance().putLong(context,strings[13],startTime);
		StringBuilder builder=new StringBuilder();

		String appkey =DeviceInfo.getAppKeyFromMetadata(context);
		if (!StringUtils.isEmpty(appkey)){
			builder.append(appkey);
		}
		String deviceId=DeviceInfo.getDeviceIdentifier(context);
		if (!StringUtils.isEmpty(deviceId)){
			builder.append(deviceId);
		}
		builder.append(now);
		sessionId=DeviceInfo.md5String(builder.toString());
		StatsPreferences.getInstance().putString(context,strings[9],sessionId);
		JSONObject reportJson=new JSONObject();
		try {
			if (!ServiceState.isAvailable()) {
				Logger.w(strings[0], strings[23]);
				return null;
			}
			putDeviceInfo(reportJson);
			reportJson.put(strings[8],Clock.now());
			reportJson.put(strings[9],sessionId);
			reportJson.put(strings[16],strings[24]);
			return reportJson;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Decides whether a new session starts and, if so, reports the new session together with the cached data.
	 */
	static void startSession(PageSessionManager manager,Context context){
		if (!ServiceState.isAvailable()) {
			Logger.w(strings[0], strings[19]);
			return;
		}
		if (manager.firstLaunch){
			manager.firstLaunch=false;
			Logger.d(strings[0],strings[17]);
			// A default of -1 means no end time was ever stored, so the very first launch always
			// reports a new session.
			long currentPageLaunchTime=StatsPreferences.getInstance().getLong(context,strings[12],-1L);

			long gap = manager.startTime - currentPageLaunchTime;
			// Example: a startTime of 100000 and a stored end time of 60000 give a gap of 40000,
			// which is more than 30000, so the session is reported.
			manager.shouldReport=(currentPageLaunchTime==-1 || gap>manager.sessionTimeoutSeconds*1000);

		}else{
			// Later resumes compare against the in-memory endTime set by the last pause.
			long gap = manager.startTime - manager.endTime;
			manager.shouldReport= gap > manager.sessionTimeoutSeconds * 1000;
		}

		if (manager.shouldReport){
			Logger.d(strings[0],strings[20]);
			JSONArray reportArray=new JSONArray();
			JSONObject reportJson=manager.buildReportJson(context,manager.startTime);
			if (reportJson!=null){
				reportArray.put(reportJson);
			}

			JSONObject cachedData=null;
			// The cached pages are taken and cleared in one locked step: the file is overwritten
			// with null and records is emptied, so those pages are sent only once, in this report.
			synchronized (manager.lock){
				cachedData=manager.getCachedData(context);
				if (cachedData!=null && cachedData.length()>0){
					try {
						cachedData.put(strings[16],strings[18]);
						cachedData.put(strings[8],Clock.now());
					} catch (Exception e) {

					}
					ReportCache.writeCacheFile(context,strings[7],null);
					manager.cachedData=null;
					manager.records=new ArrayList<>();
				}
			}
			// Checked again outside the lock on the local copy, which stays valid after
			// manager.cachedData is cleared.
			if (cachedData!=null && cachedData.length()>0){
				reportArray.put(cachedData);
			}
			// The new-session entry comes first in the array, followed by the previous session's
			// cached data.
			ReportCache.reportArray(context,reportArray);
		}else {
			// No new session, so the id stored by the last buildReportJson run is reused.
			manager.sessionId= StatsPreferences.getInstance().getString(context,strings[9],null);
		}
	}

	/**
	 * Adds the first two pieces split from the device identity string to the object; a
	 * JSONException propagates to the caller.
	 */
	private static void putDeviceInfo(JSONObject jsonObject) throws JSONException {
		String deviceIdentity=DeviceIdentity.getIdentity();
		String deviceId=deviceIdentity.split("")[0];
		String channel=deviceIdentity.split("")[1];
		jsonObject.put(strings[21],deviceId);
		jsonObject.put(strings[22],channel);
	}

	/**
	 * Stores the end time and merges the recorded pages into the locally cached session data.
	 */
	static void persistSession(PageSessionManager manager,Context context){
		if (context!=null){
			synchronized (manager.lock){
				// The key under strings[12] is the one startSession reads on the first launch to
				// measure the gap.
				StatsPreferences.getInstance().putLong(context,strings[12],manager.endTime);
				StatsPreferences.getInstance().putLong(context,strings[11],manager.endTime);
				if (manager.recordsLoaded){
					manager.recordsLoaded=false;
					// Cached pages are merged only when this run did not start a new session; the
					// restored entries go before the in-memory ones.
					if (!manager.shouldReport && manager.getCachedData(context)!=null){
						JSONArray cachedRecords=manager.getCachedData(context).optJSONArray(strings[14]);
						if (cachedRecords!=null){
							ArrayList<PageRecord> restored=new ArrayList<>();
							for (int i=0;i<cachedRecords.length();i++){
								try {
									JSONObject item=cachedRecords.optJSONObject(i);
									if (item!=null){
										// Each cached entry is a single-key object mapping a page
										// name to its duration. Only the first key is read, and an
										// entry that fails is logged and skipped.
										Iterator<String> keys=item.keys();
										if (keys.hasNext()){
											String name=keys.next();
											long duration=item.getLong(name);
											restored.add(new PageRecord(name,duration));
										}
									}
								}catch (Exception e){
									Logger.i(strings[0],e.getMessage());
								}
							}
							restored.addAll(manager.records);
							manager.records=new ArrayList<>();
							manager.records.addAll(restored);
						}
					}
				}
				JSONObject cached=manager.getCachedData(context);
				JSONObject sessionJson=cached==null?new JSONObject():cached;
				// The pages array is rebuilt from the whole records list on each call and replaces
				// any earlier array in sessionJson.
				JSONArray pages=new JSONArray();
				for (int i=0;i<manager.records.size();i++){
					PageRecord record=manager.records.get(i);
					JSONObject item=new JSONObject();
					try {
						item.put(record.name,record.duration);
						pages.put(item);
					}catch (JSONException e){

					}
				}
				if (pages.length()>0){
					try {
						sessionJson.put(strings[14],pages);
					}catch (JSONException e){

					}
				}
				if (sessionJson.length()>0){
					try {
						long sessionStart=StatsPreferences.getInstance().getLong(context,strings[13],0L);
						long interval;
						// With no stored session start, the interval is the last page's length:
						// lastStartTime 10000 and endTime 25000 give 15 s, and a gap of 0 or less
						// gives 10. That start is then stored. Otherwise the interval is the end
						// minus the stored start, so 100000 and 190000 give 90.
						if (sessionStart==0L){
							long elapsed=manager.endTime-manager.lastStartTime;
							interval=elapsed>0L?elapsed/1000L:10L;
							StatsPreferences.getInstance().putLong(context,strings[13],manager.lastStartTime);
						}else {
							interval=(manager.endTime-sessionStart)/1000L;
						}
						sessionJson.put(strings[6],interval);
						sessionJson.put(strings[8],Clock.now());
						sessionJson.put(strings[9],manager.sessionId);
						putDeviceInfo(sessionJson);
					}catch (Exception e){

					}
					manager.cachedData=sessionJson;
					if (manager.cachedData!=null){
						try {
							// The cache is trimmed by the byte length of the serialized session in
							// the encoding named by strings[10]; failures are only logged.
							ReportCache.trimCache(context,manager.cachedData.toString().getBytes(strings[10]).length);
						}catch (UnsupportedEncodingException e){

						}catch (Exception e){
							Logger.i(strings[0],e.getMessage());
						}
					}
					// Writes to the same cache file that startSession clears when it reports.
					ReportCache.writeCacheFile(context,strings[7],sessionJson);
				}
			}
		}
	}

	/**
	 * Record the time when page is started displaying.
	 *
	 * @param context If null will regard as not execute and it should be Activity
	 */
	public final void onResume(Context context){
		// pageName becomes the context's class name, so onPause(Context) records a duration only
		// for a context of the same class.
		if (!isValidContext(context,strings[2])){
			return;
		}
		started=true;
		try {
			inPage = false;
		}catch (Exception e){

		}
		if (inPage){
			Logger.d(strings[0],strings[1]);
			return;
		}
		inPage=true;
		// Wall-clock milliseconds; the pause methods turn the difference into seconds.
		startTime=System.currentTimeMillis();
		pageName=context.getClass().getName();
		try {
			// A rejected or failed submit is ignored, so the session check is simply skipped.
			executor.execute(new PageTask(this,context));
		}catch (Exception ignored){
			//do nothing
		}
	}
	/**
	 * Record the time when the named page is started displaying.
	 *
	 * @param context nullable
	 * @param pageName name of the page
	 */
	public final void onResume(Context context, String pageName){
		// The named variant does no context validation, so a null context is passed on to
		// PageTask.
		if (inPage){
			Logger.d(strings[0],strings[15]);
			return;
		}
		inPage=true;
		this.pageName=pageName;
		startTime=System.currentTimeMillis();
		try {
			executor.execute(new PageTask(this,context));
		}catch (Exception ignored){
			//do nothing
		}
	}
	/**
	 * Record the time when page is stopped.
	 *
	 * @param context If null will regard as not execute and it should be Activity
	 */
	public final void onPause(Context context){
		if (!isValidContext(context,strings[5])){
			return;
		}
		ended=true;
		try {
			inPage = true;
		} catch (ClassCastException e) {

		}catch (Exception e){
			//do nothing
			e.printStackTrace();
		}

		if (!inPage){
			Logger.d(strings[0],strings[4]);
			return;
		}
		inPage=false;
		// When the class does not match, only an error is logged: nothing is recorded, but inPage
		// is already false.
		if (pageName!=null && pageName.equals(context.getClass().getName())){
			endTime=System.currentTimeMillis();
			// Whole seconds, truncated, so 2999 ms gives 2.
			long duration=(endTime-startTime)/1000;
			PageRecord record=new PageRecord(pageName,duration);
			records.add(record);
			lastStartTime = startTime;
			try {
				executor.execute(new StopTask(this, context));
			}catch (Exception ignored){
				//do nothing
			}
		}else {
			Logger.e(strings[0],strings[3]);
		}
	}

	public final void onPause(Context context, String pageName){

		if (!inPage){
			Logger.d(strings[0],strings[28]);
			return;
		}

		inPage=false;
		// Matches on the given name; unlike onPause(Context), it leaves lastStartTime unchanged.
		if (this.pageName!=null && this.pageName.equals(pageName)){
			endTime=System.currentTimeMillis();
			long duration=(endTime-startTime)/1000;
			PageRecord record=new PageRecord(this.pageName,duration);
			records.add(record);

			try {
				executor.execute(new StopNamedTask(this, context));
			}catch (Exception ignored){
				//do nothing
			}
		}else {
			Logger.v(strings[0],strings[29]);
		}
	}

	/**
	 * Save recorded page data to local.
	 *
	 * @param context nullable
	 */
	public final void saveSession(Context context){
		try {
			// Records the open page's duration so far without changing inPage, then queues a
			// SaveTask.
			if (pageName!=null && inPage){
				endTime=System.currentTimeMillis();
				long duration=(endTime-startTime)/1000;
				PageRecord record=new PageRecord(pageName,duration);
				records.add(record);

				executor.execute(new SaveTask(this,context));
			}
		}catch (Exception ignored){
			//do nothing
		}
	}

	/**
	 * Rejects the call when tracking is disabled, the context is null, or it is the Application,
	 * logging methodName in the last case.
	 */
	private boolean isValidContext(Context context,String methodName){
		if (!enabled){
			Logger.e(strings[0],strings[26]);
			return false;
		}
		if (context==null){
			Logger.e(strings[0],strings[25]);
			return false;
		}

		if (context instanceof Application){
			Logger.v(strings[0],new StringBuilder(strings[27]).append(methodName).toString());
			return false;
		}
		return true;
	}

	/**
	 * Loads from the cache file only while cachedData is null, so a null load is retried on the
	 * next call.
	 */
	final JSONObject getCachedData(Context context){
		if (cachedData==null){
			cachedData= ReportCache.loadJson(context,strings[7]);
		}
		return  cachedData;
	}

	/**
	 * Table of 30 entries used as log tags, log messages, and JSON and preference keys.
	 */
	static final String[] strings;
	static {
		// Each pass turns the current string into one table entry by XOR-ing every character with
		// one of five key values, chosen by position mod 5.
		String[] values=new String[30];
		String s="";
		int state=-1;
		int index=0;
		decode:
		while(true){
			char[] chars=s.toCharArray();
			int length=chars.length;
			int pos;
			int pending;
			if (length<=1){
				pos=0;
				pending=1;
			}else {
				pos=0;
				pending=0;
			}
			while (true) {
				if (pending!=0) {
					int cursor=pos;
					while (true){
						char ch=chars[pos];
						int keyIndex=cursor%5;
						chars[pos]=(char)(ch^(keyIndex!=0?keyIndex!=1?keyIndex!=2?keyIndex!=3?0x64:0x1f:0x2f:0x27:0x37));
						cursor++;
						if (length!=0) break;
						pos=length;
					}
					pos=cursor;
					pending=0;
					continue;
				}
				if (length<=pos){
					String value=new String(chars).intern();
					// State -1 fills slot 0, and each later state fills the next slot up to state
					// 28, which fills slot 29 and leaves the loop.
					switch (state){
						case 0:{
							values[index]=value;s="";state=1;index=2;break;
						}
						case 1:{
							values[index]=value;s="";state=2;index=3;break;
						}
						case 2:{
							values[index]=value;s="";state=3;index=4;break;
						}
						case 3:{
							values[index]=value;s="";state=4;index=5;break;
						}
						case 4:{
							values[index]=value;s="";state=5;index=6;break;
						}
						case 5:{
							values[index]=value;s="";state=6;index=7;break;
						}
						case 6:{
							values[index]=value;s="";state=7;index=8;break;
						}
						case 7:{
							values[index]=value;s="";state=8;index=9;break;
						}
						case 8:{
							values[index]=value;s="";state=9;index=10;break;
						}
						case 9:{
							values[index]=value;s="";state=10;index=11;break;
						}
						case 10:{
							values[index]=value;s="";state=11;index=12;break;
						}
						case 11:{
							values[index]=value;s="";state=12;index=13;break;
						}
						case 12:{
							values[index]=value;s="";state=13;index=14;break;
						}
						case 13:{
							values[index]=value;s="";state=14;index=15;break;
						}
						case 14:{
							values[index]=value;s="";state=15;index=16;break;
						}
						case 15:{
							values[index]=value;s="";state=16;index=17;break;
						}
						case 16:{
							values[index]=value;s="";state=17;index=18;break;
						}
						case 17:{
							values[index]=value;s="";state=18;index=19;break;
						}
						case 18:{
							values[index]=value;s="";state=19;index=20;break;
						}
						case 19:{
							values[index]=value;s="";state=20;index=21;break;
						}
						case 20:{
							values[index]=value;s="";state=21;index=22;break;
						}
						case 21:{
							values[index]=value;s="";state=22;index=23;break;
						}
						case 22:{
							values[index]=value;s="";state=23;index=24;break;
						}
						case 23:{
							values[index]=value;s="";state=24;index=25;break;
						}
						case 24:{
							values[index]=value;s="";state=25;index=26;break;
						}
						case 25:{
							values[index]=value;s="";state=26;index=27;break;
						}
						case 26:{
							values[index]=value;s="";state=27;index=28;break;
						}
						case 27:{
							values[index]=value;s="";state=28;index=29;break;
						}
						case 28:{
							values[index]=value;break decode;
						}
						default:{
							values[index]=value;s="";state=0;index=1;break;
						}
					}
					break;
				}
				pending=1;
			}
		}
		// These fields are set here after the table is built; the static initializer runs once per
		// class load.
		strings=values;
		instance=null;
		started=false;
		ended=false;
	}
}
