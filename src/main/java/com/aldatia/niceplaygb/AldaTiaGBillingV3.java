/*
 * Runs one Google Play in-app purchase inside a transparent activity and hands the outcome back to
 * the caller through setResult. createGBilling checks the launch extras and asks the game server
 * for a trade id. It then sets up IabHelper and queries the inventory, consuming any owned
 * non-subscription copy of the item before launching the purchase flow. A new purchase is consumed
 * (subscriptions skip this) and its receipt is posted to the verify URL. The listeners share
 * mHelper, mItemId, mTradeid and afterPurchase, and afterPurchase tells the inventory and consume
 * callbacks whether they are clearing an old purchase or finishing a new one.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.appcompat.app.AlertDialog.Builder;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.payletter.NPPayProgressDialog;
import com.aldatia.util.IabBroadcastReceiver;
import com.aldatia.util.IabHelper;
import com.aldatia.util.IabHelper.IabAsyncInProgressException;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;
import com.aldatia.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AldaTiaGBillingV3 extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * Request codes exposed for callers; the purchase flow inside this activity uses RC_REQUEST
	 * instead.
	 */
	public static int GBilling_REQUEST=101;
	public static int GBillingLive_REQUEST=1013;
	/**
	 * Keys under which the caller must put the launch extras that createGBilling reads; DebugMode
	 * is read as a boolean, the rest as strings.
	 */
	public static String DebugMode="debugmode";
	public static String base64EncodedPublicKey="base64EncodedPublicKey";
	public static String User_ID_9s="u";
	public static String ItemID="i";
	public static String Tradeid="Tradeid";
	public static String Role="RoleID";
	public static String Server="ServerID";
	public static String Order="GameOrder";
	public static String APPID="APPID";

	public static String isTW="isTW";//taiwan language

	/**
	 * Names of the result extras; sendOnAldaTiaTradeGoogleFinished writes values under the same
	 * literal keys "code" and "message".
	 */
	public static String code="code";
	public static String message="message";

	/**
	 * Public key set in AldaTiaBuyItem, passed to IabHelper and, URL-encoded, sent with the trade
	 * request.
	 */
	String base64="";//key
	
	protected NPPayProgressDialog customProgressDialog;
	protected String TAG="NicePlayGBillingV3";
	protected NPGBCustomDialogV3 customDialogV3;
	// The helper object
	protected IabHelper mHelper;
	/**
	 * Stays false until a new purchase of mItemId succeeds. While it is false, the inventory and
	 * consume listeners may start a purchase flow; once it is true, the consume listener verifies
	 * the receipt instead.
	 */
	protected boolean afterPurchase=false;

	// (arbitrary) request code for the purchase flow
	int RC_REQUEST = 10001;
	protected boolean isTaiwan;

	/**
	 * Launch extras, returned to the caller under "Data" when the trade succeeds.
	 */
	protected Bundle TTBundle=null;
	/**
	 * Texts looked up by resource name in createGBilling, with English fallbacks when the lookup
	 * returns an empty string; loading is the message shown while a receipt is verified.
	 */
	protected String loading="";
	protected String loadingchecknetwork="";
	protected String paymentforbidden="";
	protected String mUserId;
	protected String mItemId;
	/**
	 * Trade id issued by the server; it stays null until trade creation returns a success status
	 * and then serves as developer payload and as the key of the stored receipt.
	 */
	protected String mTradeid;

	/**
	 * Package names that CheckGooglePlayAppInstalled accepts as the Play Store.
	 */
	protected static final String GooglePlayStorePackageNameOld = "com.google.market";
	protected static final String GooglePlayStorePackageNameNew = "com.android.vending";
	protected AldaTiaEvent logger=null;
	public static final String DEVICE_ID="DeviceID";
	public static final String LEVEL="Level";
	public static final String IS_LIVE="isLive";
	/**
	 * Codes reported through sendOnAldaTiaTradeGoogleFinished, where they become both the "code"
	 * extra and the activity result code. -1 coincides with Activity.RESULT_OK, so a caller must
	 * compare against these values and not against the RESULT_ constants.
	 */
	protected static int ErrorCode_GoogleServer=-1;
	protected static int ErrorCode_9sServerCreateTrade=-2;
	protected static int ErrorCode_9sServerVerify=-3;
	protected static int ErrorCode_GooglePurchaseVerify=-4;
	protected static int ErrorCode_GooglePurchaseDisable=-5;
	protected static int ErrorCode_Success=1;
	protected static int ErrorCode_Params=-10;
	protected static int ErrorCode_NotGooglePlayer =-11;
	protected static int ErrorCode_AlreadySubscription=-12;

	/**
	 * Preference file, key and AES settings used by getNPUid and decrypt; the UTF-8 bytes of
	 * OPENID_KEY form the AES key.
	 */
	protected final String DATA="DATA";
	protected final String NPUID="NPUID";
	protected final String OPENID_KEY="OPENID_KEY_PLACEHOLDER";
	protected final String characterEncoding = "UTF-8";
	protected final String cipherTransformation = "AES/CBC/PKCS5Padding";
	protected final String aesEncryptionAlgorithm = "AES";
	/**
	 * When true, ServerID and Level are not required by createGBilling.
	 */
	private boolean isLiveBilling=false;

	protected static final String SDK_VERSION ="aldatia_googlebillingV3_V0.1.13";
	/**
	 * Registered only after billing setup succeeds, which is why onDestroy checks it for null
	 * before unregistering.
	 */
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Called when the Play Store announces a purchase change. It re-runs mGotInventoryListener, so
	 * with afterPurchase still false the re-query can consume the item or start a purchase; if
	 * another async IAB call is running it only logs.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// This query fetches no SKU details, so the listener finds none and falls back to
			// treating the item as "inapp".
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}
	/**
	 * Scans every installed package, including ones uninstalled with their data kept, and returns
	 * true on the first match of either name; it returns false when neither name is found.
	 */
	protected boolean CheckGooglePlayAppInstalled() {

	    PackageManager pm = getApplication().getPackageManager();
	    boolean result = false;

	    List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES );

	    for( PackageInfo pi : installedPackages ) {
	      if( pi.packageName.equals( GooglePlayStorePackageNameOld ) || pi.packageName.equals( GooglePlayStorePackageNameNew ) )
	      {
	        result = true;
	        break;
	      }
	    }

	    return result;
	  }
	/**
	 * All billing work starts here through createGBilling.
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		createGBilling();
	}
	/**
	 * Leaves outState empty and skips super, so a recreated activity runs createGBilling again
	 * from the start.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // intentionally does not save instance state
	}
	/**
	 * Validates input and starts the trade. Any failed check reports through
	 * sendOnAldaTiaTradeGoogleFinished, which finishes the activity, and returns at once.
	 */
	protected void createGBilling()
	{
		// check owned items before starting a new purchase
		new NPGBAIDLHelper(this).checkOwnedItem();
		
		// The launch intent must carry extras; every read below calls getExtras again.
		NPGBLog.SetDebugMode(getIntent().getExtras().getBoolean(DebugMode,false));
		NPGBLog.i("AldaTiaGBillingV3 20161220");
		SetUi();
		String base64key =getIntent().getExtras().getString(base64EncodedPublicKey);
		String User9Sid=getIntent().getExtras().getString(User_ID_9s);
		String productID=getIntent().getExtras().getString(ItemID);
		String order=getIntent().getExtras().getString(Order);
		String ServerID=getIntent().getExtras().getString(Server);
		String RoleID=getIntent().getExtras().getString(Role);
		String domain=getIntent().getExtras().getString("domain");
		String appid=getIntent().getExtras().getString(APPID);
		String level=getIntent().getExtras().getString(LEVEL);
		getIntent().getExtras().getString("orientation");
		isLiveBilling= getIntent().getBooleanExtra(IS_LIVE,false);

		TTBundle=this.getIntent().getExtras();
		
		// The Play Store check runs before any parameter check and reports ErrorCode_Params.
		if(!CheckGooglePlayAppInstalled())
		{
			sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, "Google Play App Not Installed");
			return;	                	
		}

		// Checks stop at the first null or empty value, so only that one is reported. The order is
		// base64, User_Id, Item_ID, Appid, then ServerId and Level for non-live billing only;
		// RoleID, order and domain are optional.
		if(isParamNullOrEmpty(base64key,"base64"))
			return;
		if(isParamNullOrEmpty(User9Sid,"User_Id"))
			return;
		if(isParamNullOrEmpty(productID,"Item_ID"))
			return;
		if(isParamNullOrEmpty(appid,"Appid"))
			return;
		if(!isLiveBilling) {
			if (isParamNullOrEmpty(ServerID, "ServerId"))
				return;
			if (isParamNullOrEmpty(level, "Level"))
				return;
		}

		// Applied before the trade request so that request already goes to the overridden URL.
		SetDomain(domain);
		// Must exist before the trade callback fires, since that callback calls logger.logEvent.
		logger=new AldaTiaEvent(this);
		// User id, product id and app id are trimmed; the key, role, server, order and level are
		// sent as given.
		AldaTiaBuyItem(base64key,User9Sid.trim(),productID.trim(),RoleID,ServerID,order,appid.trim(),level);
		ShowProgressbar();
		// These strings are read after the request is started. The AsyncTask result is delivered
		// on the main thread only after createGBilling returns, so loading is set before
		// verifyReceipt uses it.
		this.loadingchecknetwork=NPGBToolsV3.getStringByName(this,"loadingchecknetwork");
		this.loading=NPGBToolsV3.getStringByName(this,"loading");
		this.paymentforbidden=NPGBToolsV3.getStringByName(this,"paymentforbidden");

		if (loadingchecknetwork.compareTo("")==0)
				loadingchecknetwork="Connecting, please ensure your internet connection is working";
		if (loading.compareTo("")==0)
				loading="Connecting to server";
		if (paymentforbidden.compareTo("")==0)
		paymentforbidden="Your Google payment has been suspended";
	}
	/**
	 * Returns true after reporting ErrorCode_Params and finishing the activity, so callers must
	 * return. For example, an empty User9Sid gives code -10 with "User_Id is null or empty".
	 */
	protected boolean isParamNullOrEmpty(String param,String tag)
	{
		if(param==null||param.equals(""))
		{
			String msg= tag+" is null or empty";
			NPGBLog.e(msg);
			sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params, msg);

			return true;
		}
		NPGBLog.i(tag+" = "+param);
		return false;

	}
	/**
	 * A null or empty domain keeps the default URLs. A domain D gives D/IAP/MobileCreate for trade
	 * creation and D/IAP/MobileReceipt for receipt verification.
	 */
	protected void SetDomain(String domain) {
		if(domain==null||domain.compareTo("")==0)
			return;
		NPGBServerUtilitiesV3.TradeInfoUrl=domain+"/IAP/MobileCreate";
		NPGBServerUtilitiesV3.VerifyReceiptUrl=domain+"/IAP/MobileReceipt";
	}

	/**
	 * Reuses one dialog instance. Failures are only logged, so billing goes on without a visible
	 * dialog.
	 */
	protected void ShowProgressbar() {
		try{
			String tt="";
			tt=NPGBToolsV3.getStringByName(this, "payingprogressmsg");
			if(tt.compareTo("")==0)
				tt="Processing payment";		

			if(customProgressDialog==null)
				customProgressDialog=NPPayProgressDialog.createDialog(AldaTiaGBillingV3.this);
			customProgressDialog.setMessage(tt);
			customProgressDialog.show();
		}
		catch(Exception e)
		{
			Log.e("AldaTiaGB","Can't show progress bar \n"+e.toString());
		}
	}

	/**
	 * Stores the item, user and key in fields, resets afterPurchase and sends the trade-creation
	 * request; the returned Status decides whether billing starts.
	 */
	protected void AldaTiaBuyItem(String key,String user9Sid,String item_id,String RoleID,String serverID,String order,String appid,String level) {

		this.mItemId=item_id;
		this.mUserId=user9Sid;
		this.base64=key;
		this.afterPurchase=false;
		// Finishes with ErrorCode_Params if the item id, user id or key is null.
		if(!CheckAllItemsAvailable())
			return;
			
		Bundle b=new Bundle();
		b.putString("GameUID", this.mUserId);//9s User id
		b.putString("ItemID", this.mItemId);//product id
		b.putString("OSType", "1");
		b.putString("BillingType", "GOOGLE");


		String encodebase64="";
		try {

			// URLEncoder turns spaces into '+' and a literal '+' into "%2B", so the replace
			// touches only former spaces. For example "a b+c" becomes "a+b%2Bc" and then
			// "a%20b%2Bc".
			encodebase64= URLEncoder.encode(this.base64,"utf-8");
			NPGBLog.d("encodebase64 is "+encodebase64);
			encodebase64=encodebase64.replace("+","%20");
			NPGBLog.d("replace plus encodebase64 is "+encodebase64);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendOnAldaTiaTradeGoogleFinished(ErrorCode_Params,  "Encoding error");

			return;
		}

		b.putString("Key", encodebase64);
		b.putString("PackageName", this.getPackageName());
		b.putString("AppID", appid);
		b.putString("DBVersion", "3");
		b.putString("Level", level);


		// Optional values are added only when non-null, while Level is put even when it is null
		// for live billing.
		if(RoleID!=null)
		b.putString(Role, RoleID);
		if(serverID!=null)
		b.putString(Server, serverID);
		if(order!=null)
		b.putString(Order, order);
		NPGBLog.i("bundle "+b.toString());
		tradeInfoCreateInNP(b);
		return;

	}
	/**
	 * A transparent full-screen layout, so the caller's screen stays visible behind the dialogs.
	 */
	protected void SetUi() {
		RelativeLayout layout=new RelativeLayout(this);

		LayoutParams la=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		layout.setPadding(0, 0, 0, 0);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setLayoutParams(la);
		this.setContentView(layout);
	}
	/**
	 * Requests a trade id off the main thread and maps the response Status. 1 stores TradeID and
	 * starts PayAppBill, and -414 finishes with ErrorCode_NotGooglePlayer. -137 and -415 show a
	 * dialog that finishes on OK. Any other status finishes with ErrorCode_9sServerCreateTrade, so
	 * status 5 gives "create trade id from server failed (5)".
	 */
	protected void tradeInfoCreateInNP(final Bundle bundle) {
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... v) {
				NPGBLog.i("TRY starting get trade info");

				return NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, bundle, NPGBServerUtilitiesV3.TradeInfoUrl);
			}

			 @Override
		     protected void onPostExecute(JSONObject json) {
		         super.onPostExecute(json);

			   if(json!=null) {
				 
				   try { 
					   NPGBLog.d("jOBj is "+json.toString());
					   int settexContent=json.getInt("Status");
					   
					   if(settexContent==-414) {
						   sendOnAldaTiaTradeGoogleFinished(ErrorCode_NotGooglePlayer,"Google Play Not Logined");
					   }else if(settexContent==-137) {
						   // The raw server status is passed as the result code here, not one of
						   // the ErrorCode_ constants.
						   AldaTiaCreateTradeFailShowDialog(settexContent,NPUtil.getStringFromXml(AldaTiaGBillingV3.this,"google_purchase_disable"));
					   }else if(settexContent==-415){
						   AldaTiaCreateTradeFailShowDialog(ErrorCode_AlreadySubscription, "Item has been subscribed");
					   }else if(settexContent==ErrorCode_Success) {
						   // A missing TradeID throws JSONException, which leads to the failure
						   // dialog in the catch below.
						   mTradeid=json.getString("TradeID");
						   String npUID=getNPUid(AldaTiaGBillingV3.this,true);
						   NPGBLog.d("npUID = "+npUID);
						   Bundle bundle_login = new Bundle();
						   bundle_login.putString("UID",npUID);
						   bundle_login.putString("9spaymentid", mTradeid);
						   logger.logEvent("EventBilling",bundle_login);
						   NPGBLog.d("tradeInfoCreateInNP code = "+settexContent+"tradeid is "+mTradeid);
						   // PayAppBill runs only after mTradeid is set, because mTradeid becomes
						   // the developer payload of the purchase.
						   PayAppBill();
						   sendDebugLogToServer("onCreate","","Log",SDK_VERSION);
					   }else {

						   sendOnAldaTiaTradeGoogleFinished( ErrorCode_9sServerCreateTrade,"create trade id from server failed ("+settexContent+")");
					   }
					   
					 
				   } catch (JSONException e) {  
					   e.printStackTrace();
						AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade,"create trade id from server failed : "+e.toString());

				   }  
					
		        	   
		        }else {
		        	// A null response covers any failure inside getTradeInfoWithGet that returns
		        	// no JSON.
		        	AldaTiaCreateTradeFailShowDialog(ErrorCode_9sServerCreateTrade,"create trade id from server failed no message");
		       }
		    }
		}.execute(null, null, null);
	}
	/**
	 * Builds IabHelper with the stored key and starts setup asynchronously; the inventory query,
	 * and with it the rest of the purchase, begins only inside the setup callback.
	 */
	protected void PayAppBill() {
		NPGBLog.d("Creating IAB helper.");
		if(!CheckAllItemsAvailable())
			return;
		mHelper = new IabHelper(this, this.base64);
		mHelper.enableDebugLogging(true);
        NPGBLog.d("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                NPGBLog.d("Setup finished.");

                if (!result.isSuccess()) {
                	NPGBLog.e("Problem setting up in-app billing: " + result);
                	  // Setup failure finishes with ErrorCode_GoogleServer before any receiver is
                	  // registered.
                	  sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

               // Purchase-change broadcasts are listened for only while the activity lives;
               // onDestroy unregisters the receiver.
               mBroadcastReceiver = new IabBroadcastReceiver(AldaTiaGBillingV3.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The one item id goes in both the inapp and subs detail lists, so its SKU
                    // details arrive whichever type it is and the inventory listener can read that
                    // type.
                    List<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add(mItemId);
                    mHelper.queryInventoryAsync(true, additionalSkuList,
                            additionalSkuList, mGotInventoryListener);
                } catch (IabAsyncInProgressException e) {
                    // An in-progress exception is only printed and no result is sent from here.
                    e.printStackTrace();
                }
            }
        });
	}

	// We're being destroyed. It's important to dispose of the helper here!
	  @Override  
		protected void onDestroy() { 
			// Dismisses dialogs, unregisters the receiver and disposes the helper. Setting mHelper
			// to null is what the listeners' mHelper == null checks detect when a callback arrives
			// after destruction.
			super.onDestroy(); 

			NPGBLog.d( "Destroying helper." );
			
			if(customProgressDialog!=null)
			{
				customProgressDialog.dismiss();
				customProgressDialog=null;
			}
			if ( customDialogV3!=null)
			{
				customDialogV3.dismiss();
				customProgressDialog=null;
			}
			
			if(mBroadcastReceiver!=null)
					unregisterReceiver(mBroadcastReceiver);
				
			
			if (mHelper != null) {
				try {
					mHelper.dispose();
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
				mHelper = null;
			} 
			
		}
	  
		@Override  
		protected void onStart() { 
			super.onStart(); 
		} 

	 // Listener that's called when we finish querying the items and subscriptions we own
	    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	        // Decides the next step after an inventory query. An owned non-subscription purchase
	        // of mItemId is consumed first; otherwise, unless a purchase already finished, the
	        // purchase flow for the item is launched.
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	            NPGBLog.d( "Query inventory finished.");

	            // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) {
	            	NPGBLog.e("helper is null");
				 sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"helper is null");
				return;

	            }
	            // Is it a failure?
	            if (result.isFailure()) {
	            	NPGBLog.e("Failed to query inventory: " + result);
	                   sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"Failed to query inventory: " + result);

				return;
	            }


	            Purchase gasPurchase = inventory.getPurchase(mItemId);
	            Log.d(TAG, "getPurchase = "+gasPurchase);
	            // Only the presence and type of the owned purchase decide this branch; an owned
	            // subscription falls through to the launch branch.
	            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)&&!gasPurchase.getItemType().equals("subs")) {
	                NPGBLog.d( "We have gas. Consuming it.");
	                try {
	                	// With afterPurchase still false, mConsumeFinishedListener launches the
	                	// purchase once this leftover copy is consumed.
	                	mHelper.consumeAsync(inventory.getPurchase(mItemId), mConsumeFinishedListener);
	                } catch (IabAsyncInProgressException e) {
					  sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"Error consuming gas. Another async operation in progress");
	                  e.printStackTrace();
					return;
	                  
	                }
	                return;
	            }else
	            {
	            	NPGBLog.d("gasPurchase == NULL or verifyDeveloperPayload(gasPurchase) is false");
	            	
	            	// A re-query after a finished purchase, for example from receivedBroadcast,
	            	// must not start a second purchase flow.
	            	if(!afterPurchase)
	            	{
						if (customProgressDialog != null)
							customProgressDialog.dismiss();
						// The trade id, or "" when absent, is sent as the developer payload.
						String tradeid="";
						if (mTradeid != null)
							tradeid = mTradeid;
						try {
							String type="inapp";
							// use the sku type when it is known, otherwise treat the item as inapp
							if(inventory.getSkuDetails(mItemId)!=null&&inventory.getSkuDetails(mItemId).getType()!=null)
								type=inventory.getSkuDetails(mItemId).getType();
							// Only "inapp" and "subs" are handled; any other type finishes with
							// ErrorCode_GoogleServer. The purchase result returns through
							// onActivityResult to mPurchaseFinishedListener.
							if(type.equals("inapp"))
								mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST, mPurchaseFinishedListener, tradeid);
							else if(type.equals("subs"))
								mHelper.launchSubscriptionPurchaseFlow(AldaTiaGBillingV3.this,mItemId,RC_REQUEST,mPurchaseFinishedListener,tradeid);
							else
								sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"get Billing Data : get Type error, type = "+type);
						} catch (IabAsyncInProgressException e) {
							e.printStackTrace();
							sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"get Billing Data : Fail");

							return;
						}
					}

	            }

	            NPGBLog.d( "Initial inventory query finished; enabling main UI.");

	        }
	    };


	 
	    // Callback for when a purchase is finished
	    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        // Handles the purchase result in order: on success it saves the receipt for a later
	        // resend, checks the helper and the result, logs the event, then consumes the item or,
	        // for a subscription, verifies it directly.
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            NPGBLog.d( "Purchase finished: " + result + ", purchase: " + purchase);
	            sendDebugLogToServer("OnIabPurchaseFinishedListener",mTradeid,"Log","PurchaseFinished start");

                 // The receipt is saved under the verify URL before verification, and
                 // verifyReceiptToServer deletes it by mTradeid only when the server accepts it.
                 if (result.isSuccess()) {
                	 if(mTradeid==null)
                	 {
                		 NPGBLog.e( "Trade id is null");
                		 sendDebugLogToServer("verifyReceipt",mTradeid,"Log","Trade id is null");
                	 }
                	 else {
						 // The ad id arrives asynchronously, so the saved bundle is built inside
						 // onFinish and may be written after the steps below have run.
						 NPAdidHelper npadhelper = new NPAdidHelper();
						 npadhelper.setAdIdListener(AldaTiaGBillingV3.this, new NPAdidHelper.OnAdIdListener() {
							 @Override
							 public void onFinish(String adid) {

								 Bundle bundle = new Bundle();

								 bundle.putString("tradeid", mTradeid);
								 bundle.putString("billingorder", purchase.getOrderId());
								 bundle.putString("ordernote", purchase.getOriginalJson());
								 bundle.putString("receipt", purchase.getSignature());
								 bundle.putString("BillingType", "GOOGLE");
								 bundle.putString("DBVersion", "3");
								 bundle.putString(DEVICE_ID, adid);
								 try {
									 AldaTiaGBillingInBackGroundV3.saveData(getApplicationContext(), NPGBServerUtilitiesV3.VerifyReceiptUrl, AldaTiaGBillingInBackGroundV3.BundletoJson(bundle));
								 } catch (Exception ee) {
									 sendDebugLogToServer("OnIabPurchaseFinishedListener", mTradeid, "Exception", ee.toString());
								 }
							 }
						 });
						 npadhelper.getAdId();
					 }
                	 }
	              

	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null)
				{
					NPGBLog.e("helper is null");
					sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer, "helper is null");
					sendDebugLogToServer("OnIabPurchaseFinishedListener",mTradeid,"Log","helper is null");

					return;
				}
	            else if (result.isFailure()) {
	            	// Runs the owned-item check again, as createGBilling does at start, before
	            	// finishing with ErrorCode_GoogleServer.
	            	NPGBAIDLHelper npbaidlhelper= new NPGBAIDLHelper(AldaTiaGBillingV3.this);
	       		 npbaidlhelper.checkOwnedItem();
	                 NPGBLog.e("Error purchasing: " + result);

	             sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"Error purchasing: " + result);
	             sendDebugLogToServer("OnIabPurchaseFinishedListener",mTradeid,"Log","Error purchasing: " + result);

	                return;
	            }
	            else if (!verifyDeveloperPayload(purchase))
	            {
	                NPGBLog.e( "Error purchasing. Authenticity verification failed.");
					sendOnAldaTiaTradeGoogleFinished( ErrorCode_GoogleServer,"Error purchasing. Authenticity verification failed.");

	                return;
	            }

	            NPGBLog.d( "Purchase successful.");
				// Logs the purchase with the decrypted user id, which is "" when decryption fails.
				String npUID = getNPUid(AldaTiaGBillingV3.this,true);
				Bundle bundle = new Bundle();
				bundle.putString("UID", npUID);
				bundle.putString("9spaymentid", mTradeid);
				logger.logEvent("EventBillingServerBack",bundle);

	             if (purchase.getSku().equals(mItemId)) {
	                // subscriptions are verified directly, other items are consumed first
	                NPGBLog.d( "Purchase is gas. Starting gas consumption. purchase.getSku() = "+purchase.getSku());
	                // Set before consuming, so the consume listener verifies the receipt instead
	                // of launching another purchase.
	                afterPurchase=true;
	                try {
						if(purchase.getItemType().equals("subs"))
						{
							verifyReceipt(purchase);
						}else
	                		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	                } catch (IabAsyncInProgressException e) {
	                    // An in-progress exception is only printed and no result is sent.
	                    e.printStackTrace();
	                }
	            }
	            else
			 	{
				 // A mismatching SKU is only logged; no result is sent and the activity stays
				 // open.
				 sendDebugLogToServer("OnIabPurchaseFinishedListener",mTradeid,"Log","Purchase successful but !purchase.getSku().equals(mItemId)");
			 	}
	        }
	    };

	    // Called when consumption is complete
	    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        // Serves two cases chosen by afterPurchase. When it is false, the consumed item was
	        // left over from earlier and the purchase is now launched as "inapp". When it is true,
	        // the new purchase was consumed and its receipt goes to verifyReceipt.
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            NPGBLog.d( "Consumption finished. Purchase: " + purchase + ", result: " + result);
				sendDebugLogToServer("OnConsumeFinishedListener",mTradeid,"Log","ConsumeFinished start");

	            // if we were disposed of in the meantime, quit.
	            if (mHelper == null) {
	            	NPGBLog.e( "if we were disposed of in the meantime, quit.");
	            	sendDebugLogToServer("OnConsumeFinishedListener",mTradeid,"Log","mHelper == null");
				return;
	            }

	            if (result.isSuccess()) {
	                NPGBLog.d( "Consumption successful. Provisioning.");
	                if(afterPurchase==false)
	                {
	                	if (customProgressDialog != null)
							customProgressDialog.dismiss();
	                	String tradeid = "";
					if (mTradeid != null)
						tradeid = mTradeid;
	                	try
	                	{
	                		mHelper.launchPurchaseFlow(AldaTiaGBillingV3.this, mItemId, RC_REQUEST, mPurchaseFinishedListener, tradeid);
	                	}
	                		catch (IabAsyncInProgressException e)
						{
                            // An in-progress exception is logged to the server, but no result is
                            // sent.
                            sendDebugLogToServer("OnConsumeFinishedListener",mTradeid,"Exception",e.toString());
	                		e.printStackTrace();
	                	}
	                	
	                }
	                else {
				 verifyReceipt(purchase);
			 }
	            }
	            else {
	            	sendDebugLogToServer("OnConsumeFinishedListener",mTradeid,"Log","Error while consuming: " + result);
	            	NPGBLog.e("Error while consuming: " + result);
					// A consume failure finishes with ErrorCode_GoogleServer in either case.
					sendOnAldaTiaTradeGoogleFinished(ErrorCode_GoogleServer,  "Error while consuming: " + result);
	            }
	            NPGBLog.d( "End consumption flow.");
	        }
	    };
	    protected static  boolean verifyDeveloperPayload(Purchase p) {
	        p.getDeveloperPayload();
	        return true;
	    }
		/**
		 * Shows a non-cancelable loading dialog and waits for the ad id, then builds the receipt
		 * bundle and posts it through verifyReceiptToServer.
		 */
		protected void verifyReceipt(final Purchase purchase) {

			sendDebugLogToServer("verifyReceipt",mTradeid,"Log","verifyReceipt start");
			NPAdidHelper npadhelper= new NPAdidHelper();
			npadhelper.setAdIdListener(AldaTiaGBillingV3.this, new NPAdidHelper.OnAdIdListener() {
				@Override
				public void onFinish(String adid) {
					Bundle b=new Bundle();
					// A null trade id finishes with ErrorCode_9sServerVerify, since the server
					// cannot match the receipt to a trade.
					if(mTradeid==null)
	                 {
	                 	NPGBLog.e( "Trade id is null");
	                 	sendDebugLogToServer("verifyReceipt",mTradeid,"Log","Trade id is null");
						sendOnAldaTiaTradeGoogleFinished( ErrorCode_9sServerVerify,"Trade id is null");
							
						return;
	                 }
	                NPGBLog.d( "Trade id is "+mTradeid);
	               
					b.putString("tradeid", mTradeid);
					b.putString("billingorder", purchase.getOrderId());//order number
					b.putString("ordernote", purchase.getOriginalJson());//receipt json
					b.putString("receipt", purchase.getSignature());//signiture
					b.putString("BillingType", "GOOGLE");//billing type
					b.putString("DBVersion", "3");
					// The ad id is sent under the DeviceID key.
					b.putString(DEVICE_ID, adid);
					String npUID=getNPUid(AldaTiaGBillingV3.this,true);
					Bundle bundle_login = new Bundle();
					bundle_login.putString("UID",npUID);
					bundle_login.putString("PaymentInfo", purchase.getOriginalJson());
					logger.logEvent("EventBillingSendParseInfo",bundle_login);
					verifyReceiptToServer(b);
				}
			});
			npadhelper.getAdId();
			// The dialog is shown right after the ad id request starts; any exception while
			// showing it is ignored.
			try {
				if(customProgressDialog==null)
					customProgressDialog=NPPayProgressDialog.createDialog(AldaTiaGBillingV3.this);
				customProgressDialog.setCancelable(false);
				customProgressDialog.setMessage(loading);
				customProgressDialog.show();
			}catch(Exception e){
				
			}
		
	                   	
		}
		/**
		 * Reads the JSON array stored under "niceplaykeyjson" in the "GoogleBilling" preferences
		 * and returns the tradeid inside the "jobj" object of entry index. A missing key, an empty
		 * value, an index out of range or malformed JSON all give "".
		 */
		protected String getBackgroundDataTradeID(int index)
		{
			String tradeID="";
				
			SharedPreferences pre=this.getApplicationContext().getSharedPreferences("GoogleBilling",MODE_PRIVATE);
			if(pre.contains("niceplaykeyjson")&&pre.getString("niceplaykeyjson", "").compareTo("")!=0)
			{
				try {
					JSONArray jary=new JSONArray(pre.getString("niceplaykeyjson", ""));
					JSONObject jobj=(JSONObject)jary.get(index);
					tradeID=jobj.getJSONObject("jobj").getString("tradeid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return tradeID;
		}
		/**
		 * Posts the receipt and maps the reply. Status 1 and -410 both delete the stored receipt
		 * and finish with ErrorCode_Success, while any other status finishes with
		 * ErrorCode_9sServerVerify. A parse exception or null reply also finishes with
		 * ErrorCode_Success but "resending recepit in background", and the stored receipt stays.
		 */
		protected void verifyReceiptToServer(final Bundle bundle) {
			new AsyncTask<Void, Void, JSONObject>() {
				 @Override  
				 protected JSONObject doInBackground(Void... v) {
					 return NPGBServerUtilitiesV3.getTradeInfoWithGet(AldaTiaGBillingV3.this, bundle,NPGBServerUtilitiesV3.VerifyReceiptUrl);	   
				 }
				 
				
				 @Override
			     protected void onPostExecute(JSONObject json) {
			         super.onPostExecute(json);

					 if(json!=null) {
						 NPGBLog.d("msg1:" + json.toString());

						   try{
							   int code = json.getInt("Status");
							   if (customProgressDialog != null)
								   customProgressDialog.dismiss();
							   if (code == ErrorCode_Success||code==-410) {
								   NPGBLog.d("VerifyReceipt success");
								   AldaTiaGBillingInBackGroundV3.deleteVerifyFinishData(getApplicationContext(),mTradeid);
								   sendOnAldaTiaTradeGoogleFinished( ErrorCode_Success,"ok");
								   sendDebugLogToServer("verifyReceiptToServer",mTradeid,"Log","VerifyReceipt success");

							   }else{
								   NPGBLog.d("VerifyReceiptError: " + code);
								   sendOnAldaTiaTradeGoogleFinished(ErrorCode_9sServerVerify, "VerifyReceiptError: " + code);

								   String tradeid="";
								   try {
									   // The debug log gets the whole bundle as JSON, or only the
									   // trade id when conversion fails.
									   tradeid=AldaTiaGBillingInBackGroundV3.BundletoJson(bundle).toString();
								   }catch (JSONException e)
								   {
									   tradeid=bundle.getString("tradeid");
								   }
								   sendDebugLogToServer("verifyReceiptToServer",tradeid,"Log","VerifyReceiptError : "+code);

							   }

						   }
						   catch(Exception e)
						   {
							   if (customProgressDialog != null)
								   customProgressDialog.dismiss();
							   String tradeid="";
							   try {
								   tradeid=AldaTiaGBillingInBackGroundV3.BundletoJson(bundle).toString();
							   }catch (JSONException ee)
							   {
								   tradeid=bundle.getString("tradeid");
							   }
							   sendDebugLogToServer("verifyReceiptToServer",tradeid,"Exception",e.toString());

							   sendOnAldaTiaTradeGoogleFinished( ErrorCode_Success,"resending recepit in background");
						   }
					   }
		        	   else{

						 NPGBLog.i("verifyReceiptToServer jObj == null");
						 if (customProgressDialog != null)
							 customProgressDialog.dismiss();
						 String tradeid="";
						 try {
							 tradeid=AldaTiaGBillingInBackGroundV3.BundletoJson(bundle).toString();
						 }catch (JSONException ee)
						 {
							 tradeid=bundle.getString("tradeid");
						 }
						 sendDebugLogToServer("verifyReceiptToServer",tradeid,"Log","callback json is null");
						 sendOnAldaTiaTradeGoogleFinished(ErrorCode_Success, "resending recepit in background");

					 }

		    }
		}.execute(null, null, null);
			
	}
	/**
	 * Sends one debug entry on a background thread and ignores the outcome. It is static, so it
	 * needs no activity instance.
	 */
	public static void sendDebugLogToServer(final String functionname,final String key,final String status,final String message)
	{
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... v) {
				NPGBServerUtilitiesV3.sendDebugLog(functionname,key,status,message);
				return null;
			}


			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);

			}
		}.execute(null, null, null);
	}
	    /**
	     * Without a helper, for example after onDestroy, the result is dropped. Otherwise
	     * IabHelper gets it first and passes purchase results for RC_REQUEST to
	     * mPurchaseFinishedListener.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	NPGBLog.d("onActivityResult("+requestCode+","+resultCode+","+data);
	    	if(mHelper==null)
	    		return;
		   // Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled by the helper, so pass it on
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {

	        	NPGBLog.d( "onActivityResult handled by IABUtil.");
	        }
	    }

	/**
	 * Shows a non-cancelable error dialog. Only its OK button reports the code and finishes, so
	 * code -2 with text x shows "error : ( -2 ) , x".
	 */
	protected void AldaTiaCreateTradeFailShowDialog(final int code, final String des)
	{
		Builder b=new Builder(AldaTiaGBillingV3.this,R.style.AlertDialogCustom);

		b.setCancelable(false);

		String tempString="error : ( "+code+" ) , "+des;

		b.setMessage(tempString);
		b.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendOnAldaTiaTradeGoogleFinished(code,des);

			}
		});
		b.create();
		b.show();
	}
	/**
	 * Writes code and message onto the launch intent, adding Data and Tradeid only for
	 * ErrorCode_Success, then sets that code as the activity result and finishes. The item and
	 * user ids are cleared, so a later CheckAllItemsAvailable fails.
	 */
	protected void sendOnAldaTiaTradeGoogleFinished(int code,String s) 
	{
		Intent i=getIntent();
		Bundle tempBundle=new Bundle();
		NPGBLog.i("seted code and message "+code+"  "+s);
		tempBundle.putInt("code", code);
		tempBundle.putString("message", s);
		if(code==ErrorCode_Success) {
			tempBundle.putBundle("Data", this.TTBundle);
			tempBundle.putString(Tradeid,mTradeid);

		}

        i.putExtras(tempBundle);
        this.setResult(code,i);

		this.mItemId=null;
		this.mUserId=null;
		this.finish();
		
	}
	/**
	 * Reports ErrorCode_Params and returns false when the item id, user id or key is null.
	 */
	protected boolean CheckAllItemsAvailable()
	{
		if(mItemId==null||mUserId==null||base64==null)
		{
			sendOnAldaTiaTradeGoogleFinished( ErrorCode_Params,"Insert value wrong");
			return false;
		}
		return true;
	}

	/**
	 * Reads NPUID from the "DATA" preferences, decrypted when useEncrypt is true. Any decryption
	 * exception is logged and leaves the result "".
	 */
	protected String getNPUid(Activity activity, boolean useEncrypt)
	{
			SharedPreferences pre = activity.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			String uid = "";
			if(useEncrypt) {
				try {
					uid = decrypt(pre.getString(NPUID, ""), OPENID_KEY);
				} catch (Exception e)
				{
					Log.d("GPGameLog",e.toString());
				}
			}
			else
				uid = pre.getString(NPUID, "");

			return uid;
	}
	/**
	 * Produces a 16-byte AES-128 key from the UTF-8 bytes of key. Longer keys are cut to their
	 * first 16 bytes, and shorter ones are zero-padded, so a 10-byte key gets six zero bytes.
	 */
	protected byte[] getKeyBytes(final String key) throws UnsupportedEncodingException 
	{
		byte[] keyBytes= new byte[16];
		byte[] parameterKeyBytes= key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
	/**
	 * Base64-decodes message, decrypts it with AES/CBC/PKCS5Padding using the bytes from
	 * getKeyBytes, and decodes the plaintext as UTF-8. A wrong key or bad padding throws to the
	 * caller.
	 */
	protected String decrypt(final String message, final String key) throws Exception 
	{
		byte[] encypteBate = Base64.decode(message, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(key);
		final Cipher cipher = Cipher.getInstance(cipherTransformation);
		final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
		final IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		final byte[] plainText = cipher.doFinal(encypteBate);
		return new String(plainText, characterEncoding);
	}

}
