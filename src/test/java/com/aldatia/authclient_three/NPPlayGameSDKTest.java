package com.aldatia.authclient_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.facebook.AccessToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NPPlayGameSDKTest {
    private Activity activity;
    private NPPlayGameSDK sdk;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = NPPlayGameSDK.getInstance();
        sdk.npOnCreate(activity, "appid", "key", null);
    }

    private void listen() {
        sdk.setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
            @Override
            public void event(String state, int code, String message, Bundle data) {
                events.add(state + " " + code);
            }
        });
    }

    @Test
    public void billingReadsTheUidTheLoginStored() throws Exception {
        LocalData.saveNPAuthData(activity, "", NPPlayGameKeys.ALDATIA.toString(), "NP42", "G42", "acc", "pw", "", "");
        Method getNPUid = AldaTiaGBillingV3.class.getDeclaredMethod("getNPUid", Activity.class, boolean.class);
        getNPUid.setAccessible(true);
        assertEquals("NP42", getNPUid.invoke(new AldaTiaGBillingV3(), activity, true));
    }

    @Test
    public void eventSentBeforeTheListenerIsDeliveredOnceItIsSet() {
        sdk.setPlayGameServiceListener(null);
        sdk.isSignedIn();
        listen();
        listen();
        assertEquals(Collections.singletonList("AldaTiaLogin 2"), events);
    }

    @Test
    public void guestLogoutClearsTheLoginWithoutThePlayStore() {
        LocalData.saveNPAuthData(activity, "", NPPlayGameKeys.ALDATIA.toString(), "NP1", "G1", "acc", "pw", "", "");
        sdk.npLogout();
        assertEquals("", LocalData.getAccount(activity, false));
    }

    @Test
    public void facebookLogoutInTheDialogDropsTheStoredFacebookId() {
        LocalData.saveFacebookInfo(activity, "fb1", "name", "", "", "", "true", "");
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1", Collections.singleton("public_profile"), new Date(Long.MAX_VALUE)));
        sdk.showNPFBDialog();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View button = sdk.logInDialogFragment.getDialog().findViewById(NPUtil.getIDFromID(activity, "login_button2"));
        button.performClick();
        assertEquals("", LocalData.getFBOpenID(activity, false));
        assertTrue(AccessToken.getCurrentAccessToken() == null);
    }
}
