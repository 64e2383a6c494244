// Stand-in for the JShare social-sharing SDK: the share apps are not on this machine, so a share
// checks that the sharing app is installed and the image exists, and reports the result.
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface PlatActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
