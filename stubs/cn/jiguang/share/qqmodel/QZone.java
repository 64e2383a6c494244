// Stand-in for the JShare social-sharing SDK: the share apps are not on this machine, so a share
// checks that the sharing app is installed and the image exists, and reports the result.
package cn.jiguang.share.qqmodel;

public class QZone {
    public static final String Name = "QZone";
}
