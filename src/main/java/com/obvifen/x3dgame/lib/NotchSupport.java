/*
 * Prepares a window for full-screen drawing and reports a notch size in pixels through
 * NotchSupportCallback.cutoutLengthAndroidP. On API 28 and above it sets the cutout mode and
 * full-screen flags. It then reads the first cutout rectangle from the decor view's root insets
 * inside a posted runnable, so the callback arrives later on the UI thread. Below API 28 it
 * chooses a lookup by the lower-cased device brand, each one using reflection into vendor or
 * hidden platform classes, and calls back at once. Every reflective probe swallows its failures
 * and yields 0 or false, so a device without a match reports 0.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 刘海屏适配
 */
public class NotchSupport {

    /**
     * The nested holder delays creating the single instance until getInstance first touches it,
     * and class initialisation guarantees there is only one.
     */
    private static class NotchSupportHolder {

        private static NotchSupport instance = new NotchSupport();
    }

    public static NotchSupport getInstance() {
        return NotchSupportHolder.instance;
    }


    /**
     * The callback receives one value. On the pre-28 path that happens before this method returns;
     * on the 28+ path it happens later, and only if the decor view exists.
     */
    public void notchsupport(final Context context, Window window, final NotchSupportCallback notchSupportCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d("buildversionmore28", "buildversionmore28");
            // android P 版本及以上
            // 全面屏适配触发
            try {
                // 全面屏支持
                Class<?> attrClass = Class.forName("android.view.WindowManager$LayoutParams");
                // Looked up by reflection. A missing class or field, or an access failure, is
                // printed and skipped, and the window flags below are still applied.
                Field fullscreen = attrClass.getField("layoutInDisplayCutoutMode");
                final Object attr = window.getAttributes();
                // Changes the LayoutParams object returned by getAttributes. The change takes
                // effect only when setAttributes passes it back.
                fullscreen.set(attr, 1);
                // Writes back the window's current LayoutParams, so earlier custom attributes on
                // the window are kept.
                window.setAttributes((WindowManager.LayoutParams) attr);
                // Hides the navigation and status bars and lays content out beneath both.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Callback is invoked with the cutout size, or 0 when no cutout is found on API 28+.
            getCutoutLengthAndroidP(context, window, notchSupportCallback);
        } else {
            Log.d("buildversionless28", "buildversionless28");
            //适配机型如下：
            //Xiaomi
            //华为
            //vivo
            //OPPO
            int defaultValue = 0;
            // ret is used only by the first brand branch. defaultValue starts at 0 and is what
            // every branch reports, so an unmatched brand reports 0.
            int[] ret = new int[]{0, 0};
            // Lower-cased so the comparisons below match whatever case the build reports.
            String brand = Build.BRAND.toLowerCase();
            if ("huawei".equals(brand)) {
                if (hasNotchInScreenEMUI(context)) {
                    ret = new int[]{0, 0};
                    ret = getNotchSizeEMUI(context);
                    // Index 0 is the width according to getNotchSizeEMUI, so this branch reports a
                    // width. A failed lookup leaves {0, 0} and reports 0.
                    defaultValue = ret[0];
                }
            } else if ("xiaomi".equals(brand)) {
                final String key = "ro.miui.notch";
                // getNotchMIUI returns its default of 0 when the property cannot be read, so only
                // a stored 1 counts as a notch.
                final int value = getNotchMIUI(key, 0);
                boolean hasValue = value == 1;
                if (hasValue) {
                    int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
                    defaultValue = 0;
                    // getIdentifier returns 0 when no such dimension exists, which keeps
                    // defaultValue at 0.
                    if (resourceId > 0) {
                        defaultValue = context.getResources().getDimensionPixelSize(resourceId);
                    }
                }
            } else if ("vivo".equals(brand)) {
                if (hasNotchAtVivo(context)) {
                    // A fixed 100 dp converted by dp2px, for example 300 px at density 3.0.
                    defaultValue = dp2px(context, 100);
                }
            } else if ("oppo".equals(brand)) {
                if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    // A fixed pixel count that is not scaled by density.
                    defaultValue = 324;
                }
            }
            // Called synchronously here, unlike the posted callback on the API 28+ path.
            notchSupportCallback.cutoutLengthAndroidP(defaultValue);
        }
    }

    // 反射方法
    public Object invokeMethod(String class_name, String method_name, Object cls, Class[] para_types, Object[] aguments) {
        // Returns null after any caught reflective failure and also when the target itself returns
        // null, so callers see both as null. cls is the receiver and may be null for a static
        // method.
        Object object = null;
        try {
            Method m = Class.forName(class_name).getMethod(method_name, para_types);
            object = m.invoke(cls, aguments);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取是否有刘海屏的判断
     * 版本：华为Emui
     *
     * @param context
     * @return
     */
    public boolean hasNotchInScreenEMUI(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The Class object is passed as the receiver; Method.invoke ignores the receiver for a
            // static method.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            // Returning from finally yields ret on every path, which is false unless the call
            // succeeded, and discards any exception thrown in the try block.
            return ret;
        }
    }


    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     * 版本：华为Emui
     */
    public int[] getNotchSizeEMUI(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Replaces the {0, 0} default only when the call returns normally.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 读取系统属性判断是否为刘海屏
     * 版本：MIUI
     *
     * @return 0 if it is not notch ; return 1 means notch
     */
    public int getNotchMIUI(String key, int def) {
        int ret = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads an integer through the hidden SystemProperties.getInt, passing def as its
            // fallback. Any reflective failure also leaves def.
            ret = (int) get.invoke(null, key, def);
        } catch (Exception e) {
            Log.e("MainActivity", "Platform error: " + e.toString());
        }
        return ret;
    }

    /**
     * 通过浮点特征方式判断vivo手机是否有刘海屏
     *
     * @param context
     * @return true 刘海屏手机；false 非刘海屏手机
     */
    public boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Passes a fixed feature flag to isFeatureSupport. ret stays false when the class or
            // method is absent.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    /**
     * dp转px
     *
     * @param context
     * @param dp
     * @return
     */
    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 100 dp at
        // density 2.625 gives 262.5 + 0.5 = 263.0, which becomes 263.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 刘海屏 安卓P系统适配
     */
    private void getCutoutLengthAndroidP(final Context context, Window window, final NotchSupportCallback notchSupportCallback) {
        // When the decor view is null nothing is posted and the callback never fires.
        final View decorView = window.getDecorView();
        if (decorView != null) {
            // Posting delays the read until the view has run its pending work; getRootWindowInsets
            // returns null while the view is detached.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // 通过 rootWindowInsets 获取刘海区域，只取第一个区域的高度
                    int length = 0;
                    // Each reflective step yields null on failure, and the null checks below turn
                    // that into a length of 0.
                    Object windowInsets = invokeMethod("android.view.View", "getRootWindowInsets", decorView, new Class[]{}, null);
                    if (windowInsets != null) {
                        Object displayCutout = invokeMethod("android.view.WindowInsets", "getDisplayCutout", windowInsets, new Class[]{}, null);
                        if (invokeMethod("android.view.WindowInsets", "getDisplayCutout", windowInsets, new Class[]{}, null) != null) {
                            List<Rect> zd = (List<Rect>) invokeMethod("android.view.DisplayCutout", "getBoundingRects", displayCutout, new Class[]{}, null);
                            if (zd != null && zd.size() > 0) {
                                Log.d("notchoffcialdc", "notchoffcialdc" + zd);
                                // Takes the height of the first rectangle only and then stops. For
                                // one rectangle spanning y 0 to 80, the callback gets 80.
                                for (Rect r : zd) {
                                    length = r.height();
                                    break;
                                }
                            }
                        }
                    }
                    notchSupportCallback.cutoutLengthAndroidP(length);
                }
            });
        }

    }

}
