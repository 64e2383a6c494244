/*
 * Checks under Robolectric that RegisterClient.handleErrorCode keeps a saved registration for one
 * error code and clears it for another, posting a notification when it clears it.
 */
package cn.jiguang.offlinecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.core.config.SessionInfo;
import cn.jiguang.core.runtime.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RegisterClientTest {

    @Test
    public void registerErrorsResetRegistrationOnlyForRejectedDevices() {
        Application app = RuntimeEnvironment.getApplication();
        // The holder gets the application before any SDK state is saved or read.
        ContextHolder.getInstance().init(app);
        SessionInfo.saveRegistration(42L, "secret", "reg", "aid");

        // 1008 must leave the saved registration in place.
        RegisterClient.handleErrorCode(app, 1008, false);
        assertTrue(SdkConfig.isRegistered());

        // 1005 must reset the registration: the registered flag goes false, the juid returns to 0
        // and exactly one notification is posted.
        RegisterClient.handleErrorCode(app, 1005, false);
        assertFalse(SdkConfig.isRegistered());
        assertEquals(0L, SessionInfo.getJuid());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).size());
    }
}
