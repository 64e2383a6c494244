/*
 * Detects which companion SDKs are on the classpath and reports each one's app key over the shared
 * connection, then tracks the replies. The singleton constructor probes for classes once. init
 * resolves the keys, and for each non-empty key sendReport builds a binary status packet, sends it
 * through ConnectionManager and records its message id in pendingMessages. onAck, onError and
 * onTimeout remove that id. Only an ack marks the key as reported, so resolveKey skips it later.
 * Each handler may stop the connection once neither the push nor the messaging SDK is present and
 * nothing is left to send or wait for. The flag getters turn the detected SDK set into bit masks.
 */
package cn.jiguang.offlinecache;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.core.data.Clock;
import cn.jiguang.core.data.DeviceInfo;
import cn.jiguang.session.ConnectionManager;
import cn.jiguang.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理和上报SDK状态相关的处理逻辑
 */
public final class SdkStatusManager {

    // 各 SDK 是否可用
    private boolean pushEnabled = false;
    /**
     * These four flags are assigned only in the constructor, from class-presence probes, and are
     * read by the flag getters and by the checks that decide whether to stop the connection.
     */
    private boolean jmessageEnabled = false;
    private boolean janalyticsEnabled = false;
    private boolean jshareEnabled = false;

    // 等待回应的上报消息：messageId -> SDK 名称
    private Map<Long, String> pendingMessages = new HashMap<Long, String>();

    // 单例模式
    private static volatile SdkStatusManager instance = null;
    // 字符串表，在类加载时解码
    private static final String[] STRINGS;
    /**
     * Guards singleton creation; it is created at the end of the static block, so it exists before
     * getInstance can run.
     */
    private static final Object lock;

    static {
        // Decodes 28 log and class-name strings with the same per-pass scheme: stage -1 fills slot
        // 0, each stage n from 0 to 26 fills slot n + 1, and stage 26 also publishes the table and
        // creates the lock.
        String[] table = new String[28];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int xorPending;
            if (length <= 1) {
                pos = 0;
                xorPending = 1;
            } else {
                pos = 0;
                xorPending = 0;
            }
            while (true) {
                if (xorPending != 0) {
                    int cursor = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = cursor % 5;
                        // The key cycles by position modulo 5: index 0 uses 63, 1 uses 62, 2 uses
                        // 75, 3 uses 53 and 4 uses 4; for example, position 7 (7 % 5 = 2) is XORed
                        // with 75.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 4 : 53 : 75 : 62 : 63));
                        cursor++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = cursor;
                    xorPending = 0;
                    continue;
                }
                if (length <= pos) {
                    // Interning makes equal decoded strings share one instance.
                    String decoded = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            break;
                        case 1:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            break;
                        case 2:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            break;
                        case 3:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            break;
                        case 4:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            break;
                        case 5:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 6;
                            slot = 7;
                            break;
                        case 6:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 7;
                            slot = 8;
                            break;
                        case 7:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 8;
                            slot = 9;
                            break;
                        case 8:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 9;
                            slot = 10;
                            break;
                        case 9:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 10;
                            slot = 11;
                            break;
                        case 10:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 11;
                            slot = 12;
                            break;
                        case 11:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 12;
                            slot = 13;
                            break;
                        case 12:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 13;
                            slot = 14;
                            break;
                        case 13:
                            table[slot] = decoded;
                            slot = 15;
                            encoded = "";
                            stage = 14;
                            break;
                        case 14:
                            table[slot] = decoded;
                            slot = 16;
                            stage = 15;
                            encoded = "";
                            break;
                        case 15:
                            table[slot] = decoded;
                            slot = 17;
                            stage = 16;
                            encoded = "";
                            break;
                        case 16:
                            table[slot] = decoded;
                            slot = 18;
                            stage = 17;
                            encoded = "";
                            break;
                        case 17:
                            table[slot] = decoded;
                            slot = 19;
                            stage = 18;
                            encoded = "";
                            break;
                        case 18:
                            table[slot] = decoded;
                            slot = 20;
                            stage = 19;
                            encoded = "";
                            break;
                        case 19:
                            table[slot] = decoded;
                            slot = 21;
                            stage = 20;
                            encoded = "";
                            break;
                        case 20:
                            table[slot] = decoded;
                            slot = 22;
                            stage = 21;
                            encoded = "";
                            break;
                        case 21:
                            table[slot] = decoded;
                            slot = 23;
                            stage = 22;
                            encoded = "";
                            break;
                        case 22:
                            table[slot] = decoded;
                            slot = 24;
                            stage = 23;
                            encoded = "";
                            break;
                        case 23:
                            table[slot] = decoded;
                            slot = 25;
                            stage = 24;
                            encoded = "";
                            break;
                        case 24:
                            table[slot] = decoded;
                            slot = 26;
                            stage = 25;
                            encoded = "";
                            break;
                        case 25:
                            table[slot] = decoded;
                            slot = 27;
                            stage = 26;
                            encoded = "";
                            break;
                        case 26:
                            table[slot] = decoded;
                            STRINGS = table;
                            lock = new Object();
                            break decode;
                        default:
                            table[slot] = decoded;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            break;
                    }
                    // Leaves the inner loop so the outer loop can start the next string with the
                    // updated stage and slot.
                    break;
                }
                xorPending = 1;
            }
        }
    }

    /**
     * Double-checked locking on the volatile instance means only the first caller builds the
     * manager, so the class probes run once per process.
     */
    public static SdkStatusManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each probe uses Class.forName, so a class that is found also has its static initializer run
     * here.
     */
    private SdkStatusManager() {
        pushEnabled = hasPushClass();
        jmessageEnabled = hasMessageClass();
        janalyticsEnabled = hasAnalyticsClass();
        jshareEnabled = hasShareClass();
    }

    /**
     * 获取 key 值
     */
    private static String resolveKey(String id) {
        // Returns the current key only when it is non-empty and differs from the key DeviceInfo
        // holds as already reported. Otherwise it logs and returns "", which callers take as
        // nothing to send. Example: key "abc" with reported "abc" gives "", while key "abc" with
        // reported "old" gives "abc".
        String keyToReport;
        String key = AuthHelper.getInstance().getAppKey(id, "");
        String reportedKey = DeviceInfo.getReportedKey(id);

        if (!TextUtils.isEmpty(key) && !key.equals(reportedKey)) {
            keyToReport = key;
        } else {
            Logger.verbose(
                    STRINGS[1], STRINGS[15] + id +
                    STRINGS[14] +
                    (TextUtils.isEmpty(key) ? STRINGS[13] : key));
            keyToReport = "";
        }
        return keyToReport;
    }

    /**
     * 获取 API 功能开关
     */
    public static boolean isEnabled() {
        // Asks AuthHelper for feature index 0.
        return AuthHelper.getInstance().isFeatureEnabled(0);
    }

    /**
     * 发送 SDK 状态上报消息
     */
    private void sendReport(short statusFlag, String appkey, String sdkName) {
        Logger.info(STRINGS[1], STRINGS[18] + sdkName + STRINGS[17] +
                statusFlag + STRINGS[16] + appkey);

        // juid and sid identify the sender in the packet; messageId links the later ack, error or
        // timeout back to this report.
        long juid = DeviceInfo.getImei();
        int sid = DeviceInfo.getUid();
        int version = 1;
        long messageId = Clock.nextMessageId();
        OutputDataUtil outputDataUtil = new OutputDataUtil(20 * 1024);
        // Writes a placeholder for the total length, which is patched at offset 0 once the body is
        // written.
        outputDataUtil.writeU16(0);
        outputDataUtil.writeU8(0);
        // The fixed part before the key takes 2+1+1+8+4+8+1+1 = 26 bytes: length, a zero byte,
        // type 26, message id, sid, juid, status flag and version.
        outputDataUtil.writeU8(26);  //sdk status messageType
        outputDataUtil.writeU64(messageId);
        outputDataUtil.writeU32(sid);
        outputDataUtil.writeU64(juid);
        outputDataUtil.writeU8(statusFlag);
        outputDataUtil.writeU8(version);
        outputDataUtil.writeByteArrayincludeLength(appkey.getBytes());    //写入内容及其长度
        int totalLength = outputDataUtil.current();
        // The length written at offset 0 is current(), so it counts the whole packet including
        // these two length bytes.
        outputDataUtil.writeU16At(totalLength, 0);
        byte[] data = outputDataUtil.toByteArray();
        ConnectionManager.getInstance().sendBytes(data, SdkType.JCORE.name(), 0);
        // The id is recorded after the send, and the reply handlers look it up by this id to find
        // which SDK it belongs to.
        pendingMessages.put(messageId, sdkName);
    }

    /**
     * Returns true when the class named by table entry 22 loads; a ClassNotFoundException is
     * logged and gives false. The other three probes follow the same pattern with their own
     * entries.
     */
    private static boolean hasPushClass() {
        boolean flag = true;

        try {
            Class.forName(STRINGS[22]);
        } catch (ClassNotFoundException e) {
            Logger.verbose(STRINGS[1], STRINGS[21] + e.getMessage());
            flag = false;
        }

        Logger.verbose(STRINGS[1], STRINGS[21] + flag);
        return flag;
    }

    private static boolean hasMessageClass() {
        boolean flag = true;

        try {
            Class.forName(STRINGS[24]);
        } catch (ClassNotFoundException e) {
            Logger.verbose(STRINGS[1], STRINGS[25] + e.getMessage());
            flag = false;
        }

        Logger.verbose(STRINGS[1], STRINGS[25] + flag);
        return flag;
    }

    private static boolean hasAnalyticsClass() {
        boolean flag = true;

        try {
            Class.forName(STRINGS[26]);
        } catch (ClassNotFoundException e) {
            Logger.verbose(STRINGS[1], STRINGS[27] + e.getMessage());
            flag = false;
        }

        Logger.verbose(STRINGS[1], STRINGS[27] + flag);
        return flag;
    }

    private static boolean hasShareClass() {
        boolean flag = true;

        try {
            Class.forName(STRINGS[11]);
        } catch (ClassNotFoundException e) {
            Logger.verbose(STRINGS[1], STRINGS[10] + e.getMessage());
            flag = false;
        }

        Logger.verbose(STRINGS[1], STRINGS[10] + flag);
        return flag;
    }

    /**
     * 上报各 SDK 的 appkey。
     */
    public final void init(Context context) {
        // Without a context nothing is sent; only a warning is logged.
        if (context == null) {
            Logger.warn(STRINGS[1], STRINGS[6]);
        } else {
            // Keys that were already acknowledged come back as "" from resolveKey, so each SDK is
            // reported again on every init until an ack arrives for it.
            String pushKey = resolveKey(SdkType.JPUSH.name());
            String chatKey = resolveKey(SdkType.JMESSAGE.name());
            String anaKey = resolveKey(SdkType.JANALYTICS.name());
            String shareKey = resolveKey(SdkType.JSHARE.name());

            if (!TextUtils.isEmpty(pushKey)) {
                // The status codes 1, 2, 4 and 5 sent here are separate from the bit masks of the
                // flag getters; for example, JShare is 5 here but bit 8 in getStatusFlags.
                sendReport((short) 1, pushKey, SdkType.JPUSH.name());
            }
            if (!TextUtils.isEmpty(chatKey)) {
                sendReport((short) 2, chatKey, SdkType.JMESSAGE.name());
            }
            if (!TextUtils.isEmpty(anaKey)) {
                sendReport((short) 4, anaKey, SdkType.JANALYTICS.name());
            }
            if (!TextUtils.isEmpty(shareKey)) {
                sendReport((short) 5, shareKey, SdkType.JSHARE.name());
            }
        }
    }

    /**
     * 当收到SDK ACK消息的时候，移除消息中的key和值。
     */
    public final void onAck(Context context, long id) {
        // An id that is unknown or already removed gives null, so only a log line follows.
        String sdkName = pendingMessages.remove(Long.valueOf(id));

        if (!TextUtils.isEmpty(sdkName)) {
            Logger.info(STRINGS[1], STRINGS[9] + id + STRINGS[0] + sdkName);
            String key = AuthHelper.getInstance().getAppKey(sdkName, "");
            if (!TextUtils.isEmpty(key)) {
                // Storing the key as reported makes later resolveKey calls return "" for this SDK,
                // so init stops resending it.
                DeviceInfo.setReportedKey(sdkName, key);
            } else {
                Logger.info(STRINGS[1], STRINGS[8] + sdkName);
            }
        } else {
            Logger.info(STRINGS[1], STRINGS[7] + id);
        }

        // Stops the shared connection when isReady says there is no reason to keep it open.
        if (!isReady(context)) {
            ConnectionManager.getInstance().stop();
        }
    }

    /**
     * 当收到SDK 引发error的消息的时候，移除消息中的key和值。
     */
    public final void onError(Context context, long messageId, int errorCode) {
        // The entry is removed but the key is not marked as reported, so the next init sends this
        // SDK's report again.
        String sdkName = this.pendingMessages.remove(messageId);

        if (!TextUtils.isEmpty(sdkName)) {
            Logger.info(STRINGS[1], STRINGS[2] + messageId + STRINGS[0] +
                    sdkName + STRINGS[3] + errorCode);
            String key = AuthHelper.getInstance().getAppKey(sdkName, "");
            if (TextUtils.isEmpty(key)) {
                Logger.info(STRINGS[1], STRINGS[5] + sdkName);
            }
        } else {
            Logger.info(STRINGS[1], STRINGS[4] +
                    messageId);
        }

        // The connection stops only when no reports are still awaited and neither the messaging
        // nor the push SDK is present.
        if ((pendingMessages == null || pendingMessages.isEmpty()) && !jmessageEnabled && !pushEnabled) {
            ConnectionManager.getInstance().stop();
        }
    }

    /**
     * 根据 JMessage 是否可用返回对应的状态字符串
     */
    public final String getJmessageState() {
        String state;
        if (jmessageEnabled) {
            // Picks one of two table strings depending on whether the messaging SDK was detected.
            state = STRINGS[19];
        } else {
            state = STRINGS[20];
        }
        return state;
    }

    /**
     * 当接收SDK消息超时的时候，也移除消息中的key和值
     */
    public final void onTimeout(Context context, long messageId) {
        Logger.info(STRINGS[1], STRINGS[12] + messageId);

        // As with an error, a timeout drops the pending entry without marking the key as reported,
        // so it is retried on the next init.
        this.pendingMessages.remove(Long.valueOf(messageId));

        if ((pendingMessages == null || pendingMessages.isEmpty()) && !jmessageEnabled && !pushEnabled) {
            ConnectionManager.getInstance().stop();
        }
    }

    /**
     * 判断是否就绪
     */
    public final boolean isReady(Context context) {
        // Returns true whenever the push or the messaging SDK is present. Otherwise it returns
        // false when the context is null, or when no present analytics or share SDK still has an
        // unreported key. Example: only JAnalytics present and its key already reported gives
        // false.
        boolean flag = true;

        if (!jmessageEnabled && !pushEnabled) {
            if (context == null) {
                Logger.error(STRINGS[1], STRINGS[23]);
                flag = false;
            } else if ((!janalyticsEnabled || TextUtils.isEmpty(resolveKey(SdkType.JANALYTICS.name()))) &&
                    (!jshareEnabled || TextUtils.isEmpty(resolveKey(SdkType.JSHARE.name()))) &&
                    (!pushEnabled || TextUtils.isEmpty(resolveKey(SdkType.JPUSH.name()))) &&
                    (!jmessageEnabled || TextUtils.isEmpty(resolveKey(SdkType.JMESSAGE.name())))) {
                flag = false;
            }
        }

        return flag;
    }

    // 标志位：1 为 JPush，0x20 或 0x40 为 JMessage（依网络状态），4 为 JAnalytics，8 为 JShare
    public final short getNetworkFlags() {
        // Bit 1 marks push. The messaging SDK adds 0x40 when Clock.getNetworkState() is negative
        // and Clock.isNetworkOnline() is false, and 0x20 otherwise. For example, push plus
        // messaging while online gives 0x21. Analytics and share bits are left out of this mask.
        int flags = pushEnabled ? 1 : 0;
        return jmessageEnabled
                ? (short) (Clock.getNetworkState() < 0 && !Clock.isNetworkOnline() ? flags | 0x40 : flags | 0x20)
                : (short) flags;
    }

    public final short getStatusFlags() {
        // Full mask of every detected SDK, including the network-dependent messaging bit; with all
        // four present and online it is 1 | 0x20 | 4 | 8 = 0x2D.
        int flags = pushEnabled ? 1 : 0;
        if (jmessageEnabled) {
            flags = (short) (Clock.getNetworkState() < 0 && !Clock.isNetworkOnline() ? flags | 0x40 : flags | 0x20);
        }
        if (janalyticsEnabled) {
            flags = (short) (flags | 4);
        }
        return jshareEnabled ? (short) (flags | 8) : (short) flags;
    }

    public final short getSdkFlags() {
        // Like getStatusFlags but the messaging bit is always 0x20, whatever the network state;
        // for example, push plus share gives 9.
        int flags = pushEnabled ? 1 : 0;
        if (janalyticsEnabled) {
            flags = (short) (flags | 4);
        }
        if (jshareEnabled) {
            flags = (short) (flags | 8);
        }
        return jmessageEnabled ? (short) (flags | 0x20) : (short) flags;
    }

    public final boolean isActive() {
        // This is the same condition under which onError and onTimeout keep the connection open.
        return jmessageEnabled || pushEnabled;
    }
}
