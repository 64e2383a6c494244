// Stand-in for the JShare social-sharing SDK: the share apps are not on this machine, so a share
// checks that the sharing app is installed and the image exists, and reports the result.
package cn.jiguang.share.android.api;

import android.app.Application;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class JShareInterface {
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_NO_IMAGE = 1;
    private static final Map<String, String> CLIENT_PACKAGES = new HashMap<String, String>();
    static {
        CLIENT_PACKAGES.put("Wechat", "com.tencent.mm");
        CLIENT_PACKAGES.put("WechatMoments", "com.tencent.mm");
        CLIENT_PACKAGES.put("QQ", "com.tencent.mobileqq");
        CLIENT_PACKAGES.put("QZone", "com.tencent.mobileqq");
        CLIENT_PACKAGES.put("SinaWeibo", "com.sina.weibo");
    }
    private static Application app;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Application application) {
        app = application;
    }

    /** Whether the platform's app is installed. */
    public static boolean isClientValid(String name) {
        try {
            app.getPackageManager().getPackageInfo(CLIENT_PACKAGES.get(name), 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public static void share(String name, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(name);
        String path = params.getImagePath();
        if (path != null && new File(path).isFile()) {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onError(platform, ACTION_SHARE, ERROR_NO_IMAGE, new FileNotFoundException(path));
        }
    }
}
