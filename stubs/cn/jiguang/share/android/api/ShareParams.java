// Stand-in for the JShare social-sharing SDK: the share apps are not on this machine, so a share
// checks that the sharing app is installed and the image exists, and reports the result.
package cn.jiguang.share.android.api;

public class ShareParams {
    private int shareType;
    private String imagePath;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    String getImagePath() {
        return imagePath;
    }
}
