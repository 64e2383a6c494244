package stubserver;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.aldatia.authclient_three.LocalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Tests' view of the server stand-in: what its endpoints received, and a member signed in before. */
public final class Vendor {
    /** What the report endpoint at path (lower case) received, oldest first. */
    public static List<Map<String, String>> received(String path) {
        synchronized (VendorServer.class) {
            return new ArrayList<>(Reports.received.getOrDefault(path, new ArrayList<>()));
        }
    }

    public static List<Map<String, String>> ratings() {
        synchronized (VendorServer.class) {
            return new ArrayList<>(ToolList.ratings);
        }
    }

    /** A member of the stand-in who signs in with Google Play, kept on ctx as a login keeps it; its GameUID. */
    public static String googleMember(Context ctx, String openId) {
        synchronized (VendorServer.class) {
            Members.Account account = Members.create("GP");
            account.openIds.put("GooglePlay", openId);
            LocalData.saveNPAuthData(ctx, openId, "GooglePlay", account.npuid, account.gameUid, account.name,
                    account.password, "GooglePlay", "");
            return account.gameUid;
        }
    }

    /** Publishes a mail with this title to the member signed in on ctx. */
    public static void mail(Context ctx, String title) {
        synchronized (VendorServer.class) {
            Members.addMail(Members.byUid(LocalData.getNPUid(ctx, true)), title, "<p>" + title + "</p>");
        }
    }

    /** Runs the main looper until done holds (the SDK's requests run on their own threads). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first of what path received whose field name is value, or null. */
    public static Map<String, String> find(String path, String name, String value) {
        for (Map<String, String> request : received(path)) {
            if (value.equals(request.get(name))) return request;
        }
        return null;
    }
}
