/*
 * Shares a local image file to one of five platforms through the JShare SDK. InitJShare must run
 * with the Application, and Init with the game activity, before any share call, because each share
 * method casts the stored context to X3DGameActivity to reach runOnUiThread. Each share method
 * first checks that the target client is usable, then builds the share parameters on the UI thread
 * and starts the share. Results come back to the single static listener, which reports successes
 * to the Unity side through PlatformInterfaceManager.CallScriptFunc.
 */
package com.obvifen.x3dgame.lib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;

import com.obvifen.x3dgame.X3DGameActivity;

import java.util.HashMap;

public class ShareHelper
{
    /**
     * Set by Init and null until then; a share call with a usable client then fails on the null
     * receiver of runOnUiThread, and any context that is not an X3DGameActivity fails the cast.
     */
    private static Context sContext;
    private static String TAG = "JSHARE";

    public static void Init(Context game_activity)
    {
        sContext = game_activity;
    }


    // 初始化jshare
    public static void InitJShare(Application app)
    {
        JShareInterface.setDebugMode(true);
        JShareInterface.init(app);
    }

    //微信分享图片
    public static void  WeChatImageShare(final  String imagePath)
    {
        // When the client check fails nothing is shared and the caller gets no signal; only the
        // log line records it.
        if (JShareInterface.isClientValid(Wechat.Name))
        {
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams sp = new ShareParams();
                    sp.setShareType(2); // 图片分享
                    sp.setImagePath(imagePath);
                    JShareInterface.share(Wechat.Name, sp, mPlatActionListener);
                    // This is logged as soon as the request is handed to JShare, not when the
                    // share finishes; only onComplete reports a finished share.
                    Log.e(TAG, "JShare Wechat imgae share success");
                }
            });

        }
        else
        {
            Log.e(TAG, "JShare Wechat imgae share failed, Wechat is client invalid");
        }
    }



    // 微信朋友圈分享图片
    public static void WechatMomentsImageShare(final  String imagePath)
    {
        if (JShareInterface.isClientValid(WechatMoments.Name))
        {
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams sp = new ShareParams();
                    sp.setShareType(2); // 图片分享
                    sp.setImagePath(imagePath);
                    JShareInterface.share(WechatMoments.Name, sp, mPlatActionListener);
                    Log.e(TAG, "JShare WechatMoments imgae share success");
                }
            });

        }
        else
        {
            Log.e(TAG, "JShare WechatMoments imgae share failed, WechatMoments is client invalid");
        }
    }

    // QQ分享图片
    public static void QQImageShare(final  String imagePath)
    {
        if (JShareInterface.isClientValid(QQ.Name))
        {
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams sp = new ShareParams();
                    sp.setShareType(2); // 图片分享
                    sp.setImagePath(imagePath);
                    JShareInterface.share(QQ.Name, sp, mPlatActionListener);
                    Log.e(TAG, "JShare QQ imgae share success");
                }
            });

        }
        else
        {
            Log.e(TAG, "JShare QQ imgae share failed, QQ is client invalid");
        }
    }


    //qqzone 分享图片
    public static void QZoneImageShare(final  String imagePath)
    {
        if (JShareInterface.isClientValid(QZone.Name))
        {
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams sp = new ShareParams();
                    sp.setShareType(2); // 图片分享
                    sp.setImagePath(imagePath);
                    JShareInterface.share(QZone.Name, sp, mPlatActionListener);
                    Log.e(TAG, "JShare QZone imgae share success");
                }
            });

        }
        else
        {
            Log.e(TAG, "JShare QZone imgae share failed, QZone is client invalid");
        }
    }


    // 新浪微博分享图片
    public static void SinWeiboImageShare(final  String imagePath)
    {
        if (JShareInterface.isClientValid(SinaWeibo.Name))
        {
            ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareParams sp = new ShareParams();
                    sp.setShareType(2); // 图片分享
                    sp.setImagePath(imagePath);
                    JShareInterface.share(SinaWeibo.Name, sp, mPlatActionListener);
                    Log.e(TAG, "JShare SinaWeibo imgae share success");
                }
            });

        }
        else
        {
            Log.e(TAG, "JShare SinaWeibo imgae share failed, SinaWeibo is client invalid");
        }

    }

    /**
     * Shared by all five share methods; as a static field it is created during class
     * initialization, before any of them can run, even though it is declared after them.
     */
    private static PlatActionListener mPlatActionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            Log.e(TAG, "JShare " + platform.getName() + " imgae share success");
            // Only completion reaches the Unity side, as callback "ImageShare" with the platform
            // name as data; onError and onCancel just log.
            PlatformInterfaceManager.Instance().CallScriptFunc("ImageShare", platform.getName());
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            Log.e(TAG, "JShare " + platform.getName() + " imgae share success");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.e(TAG, "JShare " + platform.getName() + " imgae share success");
        }
    };
}
