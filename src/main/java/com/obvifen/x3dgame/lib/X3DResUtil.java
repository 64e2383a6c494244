/*
 * Looks up resource ids by name in the calling app's own package, one method per resource type, so
 * code can reach layouts, strings, drawables, styles, ids, dimensions, colours and animations
 * without the generated R class. Each method hands the name and type to Resources.getIdentifier
 * and returns 0 when no such resource exists.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;

public class X3DResUtil {


    /**
     * Names are given without prefix, for example "x3dgame_webview" rather than
     * "R.layout.x3dgame_webview".
     */
    public static int getLayoutId(Context context, String layoutName){
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName){
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName){
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName){
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName){
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getDimenId(Context context, String dimenName){
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName){
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String animName){
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }
}
