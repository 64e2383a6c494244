package cn.jiguang.device;

import cn.jiguang.utils.CommonUtils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** MD5 hex of the text ("" for an empty one). */
    public static String digest(String text) {
        return isEmpty(text) ? "" : CommonUtils.md5Utf8(text);
    }
}
