/*
 * Shows a dialog that reports whether a Facebook login exists and lets the user log in or out,
 * then reports each outcome to a listener as an int code. onCreate registers the login callback
 * and a token tracker and logs out an expired token. onCreateView inflates views found by resource
 * name, and onViewCreated wires the buttons. On login success, a Graph "me" request fetches id and
 * name asynchronously before the listener hears code 1. The listener must be set through
 * setFBConnectListener before any callback fires, because every event calls it with no null check.
 */
package com.aldatia.authclient_three;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class NPFBLogInDialogFragment extends DialogFragment {
    /**
     * Holds only the token read once in onCreate; later checks ask
     * AccessToken.getCurrentAccessToken() directly.
     */
    private AccessToken accessToken;
    private CallbackManager mFacebookCallbackManager;
    LoginManager mLoginManager;
    TextView mButtonLogin,FBstatus;
    LinearLayout bgLinearLayout = null;
    RelativeLayout barRelativeLayout = null;
    ImageButton closeBtn=null;
    TextView titleTxt=null,detailsTxt=null;
    private AccessTokenTracker mAccessTokenTracker;
    private ImageButton text_close;
    private onFBConnectListener onFBConnectListener = null;
    /**
     * This and the ids below are resource ids looked up at runtime by string name through NPUtil,
     * so a renamed resource fails at runtime rather than at build time.
     */
    private int layout_id;
    private int layout_bg_id;
    private int layout_bar_id;
    private int txt_id;
    private int txt_title_id;
    private int txt_btn_id;
    private int txt_details2;
    private int close_btn_id;
    static NPFBLogInDialogFragment newInstance() {
        return new NPFBLogInDialogFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FB", "FBonCreate");
        // Lets the back key and outside taps dismiss the dialog as well as the close button.
        setCancelable(true);
        mLoginManager = LoginManager.getInstance();
        // This manager sees the login result only if onActivityResult forwards activity results to
        // it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mLoginManager.registerCallback(mFacebookCallbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("TAG", "onSuccess");
                // Uses the token from this result rather than the global current token, so the
                // request does not depend on the tracker having updated yet.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,GraphResponse response) {
                        // A null object means the request produced no user data; it is reported as
                        // error code -1 with no bundle.
                        if (object == null) {
                            onFBConnectListener.onEvent((-1),null);
                            return;
                        }
                        Log.d("FB", object.optString("name"));
                        Log.d("FB", object.optString("id"));
                        // optString yields its default instead of throwing when a field is absent,
                        // so a partial response still reaches the listener as code 1.
                        String fbID =object.optString("id");
                        String fbName =object.optString("name");
                        Bundle data=new Bundle();
                        data.putString("fbID",fbID);
                        data.putString("fbName",fbName);
                        onFBConnectListener.onEvent(1,data);
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the response to the two fields read above; the parameters must be set
                // before executeAsync sends the request.
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                // Runs off the calling thread, so the listener hears code 1 or -1 after onSuccess
                // has already returned.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                onFBConnectListener.onEvent(0,null);
            }

            @Override
            public void onError(FacebookException e) {
                // The listener is told first; the toast is then posted to the UI thread so it can
                // be shown whatever thread delivered the error.
                onFBConnectListener.onEvent((-1),null);
                final FacebookException error = e;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "FacebookException : "+error.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        // Refreshes the button whenever the global token changes, for example after a login
        // completes. Tracking starts only when the user taps to log in and stops in onStop.
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,AccessToken currentAccessToken) {
                Log.d("currentAccessToken",""+currentAccessToken);
                updateFacebookButtonUI();
            }
        };
        accessToken =AccessToken.getCurrentAccessToken();
        // An expired token is logged out so the dialog opens in the unlinked state.
        if (accessToken != null && accessToken.isExpired()) {
            if (mLoginManager != null) {
                mLoginManager.logOut();
            }

        }
    }

    /**
     * Picks the linked or unlinked look from the current token. A token shows state1 text in black
     * with the fb_link_yes background; no token shows state2 in white with fb_link_no. It needs
     * FBstatus and mButtonLogin, so it works only after setupLoginButton has found them.
     */
    private void updateFacebookButtonUI() {
        if (AccessToken.getCurrentAccessToken() != null) {
            FBstatus.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_state1"));
            FBstatus.setTextColor(Color.BLACK);
            // The one-argument setTextSize uses scaled pixels, so this is 20sp.
            FBstatus.setTextSize(20);
            mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity(),"fb_link_yes"));
        }
        else {
           FBstatus.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_state2"));
            FBstatus.setTextColor(Color.WHITE);
            FBstatus.setTextSize(20);
            mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity(),"fb_link_no"));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FB","FBonCreateView");
        layout_id=NPUtil.getIDFromLayout(getActivity(),"np_fb_fragment_dialog");
        View view = inflater.inflate(layout_id, container, false);
        layout_bg_id=NPUtil.getIDFromID(getActivity(),"np_fb_layout");
        bgLinearLayout = (LinearLayout)view.findViewById(layout_bg_id);
        // Background drawables are resolved through NPToolUtils, while layout, ids and strings
        // come from NPUtil.
        bgLinearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"fb_bg_dialog")));
        layout_bar_id=NPUtil.getIDFromID(getActivity(),"np_fb_bar");
        barRelativeLayout = (RelativeLayout)view.findViewById(layout_bar_id);
        barRelativeLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"np_fb_bar")));
        txt_title_id=NPUtil.getIDFromID(getActivity(),"text_title");
        titleTxt = (TextView)view.findViewById(txt_title_id);
        titleTxt.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_title"));
        txt_details2=NPUtil.getIDFromID(getActivity(),"text_details2");
        detailsTxt =(TextView)view.findViewById(txt_details2);
        detailsTxt.setText(NPUtil.getStringFromXml(getActivity(), "np_fb_dialog_message"));
        // Called here because DialogFragment sets the dialog's content after onCreateView, and a
        // window feature must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window frame so only the layout's own fb_bg_dialog background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("FB","FBonViewCreated");
        // Login setup also sets the initial linked or unlinked state, so it must run after the
        // view exists.
        setupLoginButton(view);
        setupcloseButton(view);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops callbacks to a view that may no longer be shown. Tracking resumes only on the next
        // login tap.
        mAccessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback registered in onCreate never receives the
        // login result.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setupcloseButton(View view) {
        close_btn_id=NPUtil.getIDFromID(getActivity(),"text_close");
        closeBtn = (ImageButton)view.findViewById(close_btn_id);
        closeBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"np_close_btn")));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
   private void setupLoginButton(View view) {
       txt_btn_id=NPUtil.getIDFromID(getActivity(),"login_button2");
       txt_id=NPUtil.getIDFromID(getActivity(),"FBstatus");
       mButtonLogin = (TextView)view.findViewById(txt_btn_id);
       FBstatus =(TextView)view.findViewById(txt_id);
       // Sets the initial state before any click, from whatever token exists when the view is
       // built.
       updateFacebookButtonUI();
       mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFacebookLogin();
            }
        });
    }
    /**
     * Acts as a toggle. With a token it logs out, redraws at once and sends code 10. With no token
     * it starts the tracker and asks for public_profile only; the result comes back through
     * onActivityResult to the registered callback.
     */
    private void handleFacebookLogin() {
        if (AccessToken.getCurrentAccessToken() != null) {
            mLoginManager.logOut();
            updateFacebookButtonUI();
            onFBConnectListener.onEvent(10,null);
        } else  {
            mAccessTokenTracker.startTracking();
            mLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }
    /**
     * Returns this, so it can be chained onto newInstance().
     */
    public NPFBLogInDialogFragment setFBConnectListener(onFBConnectListener listener){
        onFBConnectListener = listener;
        return this;
    }
    /**
     * The data Bundle is non-null only for code 1, where it holds the keys fbID and fbName.
     */
    public interface onFBConnectListener {
        //code: 1 connected, 0 cancelled, -1 error, 10 logged out
        void onEvent(int code, Bundle data);
    }
}
