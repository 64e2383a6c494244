package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextPaint;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;

import org.json.JSONArray;

import java.util.Locale;

/**
 * Resource look-ups by name and small view helpers shared by the tool list pages.
 */
public class NPToolUtils {

    public static int getIDFromDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String getStringFromXml(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Re-applies the SDK's stored language (0 English, 1 traditional Chinese, 2 simplified
     * Chinese, 3 Korean, 4 Japanese) to the activity's configuration, as
     * NPPlayGameSDK.settingLanguage sets it; nothing changes while no language is stored.
     */
    public static void settingToolListLanguage(Activity activity) {
        String language = LocalData.getNPLanuage(activity, true);
        if (language == null || language.length() == 0) {
            return;
        }
        Locale locale;
        switch (Integer.parseInt(language)) {
            case 1:
                locale = Locale.TAIWAN;
                break;
            case 2:
                locale = Locale.CHINA;
                break;
            case 3:
                locale = Locale.KOREA;
                break;
            case 4:
                locale = Locale.JAPAN;
                break;
            default:
                locale = Locale.US;
                break;
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A pixel text size whose font height fits in goalHeightPixels less the vertical padding and
     * 10 px, shrinking from the view's current size (same measure as NPMailPage's).
     */
    public static float adjustTvTextHeightSize(TextView tv, int goalHeightPixels, String text) {
        int avaibleHeightPixels = goalHeightPixels - tv.getPaddingTop() - tv.getPaddingBottom() - 10;
        if (avaibleHeightPixels <= 0) {
            return 20.0f;
        }
        TextPaint tp = new TextPaint(tv.getPaint());
        float currentTextSize = tp.getTextSize();
        while ((tp.getFontMetrics().descent - tp.getFontMetrics().ascent) > avaibleHeightPixels) {
            currentTextSize -= 2.0f;
            tp.setTextSize(currentTextSize);
        }
        return currentTextSize;
    }

    /**
     * 1 if the stored binding channels hold the name, 0 if not or nothing is stored, -1 if the
     * stored value is not a JSON array.
     */
    public static int isChannelBinding(Context context, String oursdkChannelName) {
        if ("".compareTo(LocalData.getBindingChannel(context, false)) != 0 && LocalData.getBindingChannel(context, false).length() != 0) {
            try {
                JSONArray bindingChannels = new JSONArray(LocalData.getBindingChannel(context, true));
                for (int i = 0; i < bindingChannels.length(); i++) {
                    if (bindingChannels.getString(i).compareTo(oursdkChannelName) == 0) {
                        return 1;
                    }
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }
}
