/*
 * Gets a device onto the push service: it fetches a server configuration over UDP, opens a push
 * session with several fallbacks, registers the device and logs it in. fetchConfigFromServer
 * returns a ServerInfo, fresh or cached, that initPush uses to pick a host: primary, then backups,
 * then a cached server list or fixed ports, then Clock's default host, saving whichever succeeds
 * through Clock. registerDevice stores the juid and ids in SessionInfo, and reportDeviceInfo reads
 * that juid back for its login packet, both sending length-prefixed packets through Protocol on
 * the caller's session id. Every member is static and shares the string table and host map built
 * once in the static initializer.
 */
package cn.jiguang.offlinecache;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.api.utils.ProtocolUtil;
import cn.jiguang.core.CoreConstants;
import cn.jiguang.core.config.Clock;
import cn.jiguang.core.config.SessionInfo;
import cn.jiguang.core.protocol.packet.LoginResponse;
import cn.jiguang.core.protocol.packet.RegisterResponse;
import cn.jiguang.core.protocol.packet.codec.PacketDecoder;
import cn.jiguang.core.protocol.packet.codec.PacketEncoder;
import cn.jiguang.core.report.ConnectionStats;
import cn.jiguang.core.report.DeviceParams;
import cn.jiguang.core.report.cipher.AesCipher;
import cn.jiguang.core.server.ServerEntry;
import cn.jiguang.core.server.ServerListCache;
import cn.jiguang.session.ConnectionManager;
import cn.jiguang.session.ServerInfo;
import cn.jiguang.session.SessionWorker;
import cn.jiguang.session.ConnectionState;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.device.NetworkUtil;
import cn.jiguang.device.StringUtils;
import cn.jiguang.logging.Logger;
import cn.jiguang.service.Protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static tables and the pendingUpdate flag; callers pass Context and
 * session ids explicitly, and only fetchConfigFromServer and initPush are synchronized on the
 * class.
 */
public final class RegisterClient {

    /**
     * Decoded message and key table, addressed by fixed index throughout the class; index 0 is the
     * log tag passed to every Logger call.
     */
    private static final String[] strings;
    /**
     * Config hosts in insertion order, so fetchConfigFromServer tries them in the order they were
     * put; the Boolean chooses direct InetAddress lookup (true) or the time-limited resolveHost
     * (false or null).
     */
    private static final LinkedHashMap<String, Boolean> hosts;
    /**
     * Volatile so a write from one thread is seen by readers of hasPendingUpdate on another.
     */
    private static volatile boolean pendingUpdate = false;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Sized to match the 88 entries of the encoded table; the highest index read anywhere in
        // this class is 87.
        String[] decoded = new String[88];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        // Populated only here; each entry starts as false, so fetchConfigFromServer resolves these
        // hosts through resolveHost.
        hosts = new LinkedHashMap<String, Boolean>();
        hosts.put(decode(""), false);
        hosts.put(decode(""), false);
        hosts.put(decode(""), false);
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the input string is left unchanged.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position i selects the key by i % 5, so characters 0, 5, 10 share a key, as do 1, 6,
            // 11, and so on.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Throws any Throwable, checked or not, without a throws clause, because the unchecked cast to
     * T is erased; it never returns, and the RuntimeException return type only lets callers write
     * "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns Protocol.InitPush's result, where 0 means the session reached host:port, or -991
     * without calling Protocol when the worker is already stopped.
     */
    private static int initPushToHost(SessionWorker session, long sessionId, String host, int port) {
        if (!session.isStopped()) {
            int result = Protocol.InitPush(sessionId, host, port);
            if (result != 0) {
                // Checked again after the call because the worker may stop while InitPush runs;
                // such failures are logged at verbose rather than trace level.
                if (session.isStopped()) {
                    Logger.verbose(strings[0], strings[1] + result);
                } else {
                    Logger.trace(strings[0], strings[1] + result);
                }
            }
            return result;
        } else {
            Logger.caution(strings[0], strings[2]);
            return -991;
        }
    }

    /**
     * Returns null both when the config parses as invalid and when either parse step throws, so
     * callers need only a null check.
     */
    private static ServerInfo parseConfig(String config) {
        try {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.parsePrimary(config);
            serverInfo.parseBackups(config);

            if (!serverInfo.isInvalid()) {
                return serverInfo;
            }
        } catch (Exception e) {
            Logger.trace(strings[0], strings[29], e);
        }

        return null;
    }

    /**
     * Builds the fixed 128-byte UDP request: info string at offset 2, numeric operator at 34,
     * masked juid at 38, device id at 42, a table string at 92 and a zero int at 102.
     */
    private static byte[] buildRegisterPacket(Context context, String did, long juid) {
        String deviceKey = DeviceInfo.getDeviceKey(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(strings[12]);
        String networkOperator = "";
        try {
            // A null TelephonyManager or an exception from it is caught here, leaving the operator
            // string empty.
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String info = SdkStatusManager.getInstance().getJmessageState() + deviceKey;

        int operator;
        try {
            // The operator string is expected to be all digits, e.g. "46000" becomes 46000; an
            // empty or non-numeric value falls back to 0.
            operator = Integer.valueOf(networkOperator);
        } catch (Exception e) {
            operator = 0;
        }

        byte[] body = new byte[128];
        byte[] header = {};
        System.arraycopy(header, 0, body, 0, header.length);
        ProtocolUtil.fillStringData(body, info, 2);
        ProtocolUtil.fillIntData(body, operator, 34);
        // Keeps only the low 31 bits so the value is non-negative; e.g. juid 0x100000005 becomes
        // 5.
        ProtocolUtil.fillIntData(body, Integer.parseInt("" + (int) (juid & 0x7fffffffL)), 38);
        if (did.length() > 50) {
            did = did.substring(0, 49);
        }
        ProtocolUtil.fillStringData(body, did, 42);

        ProtocolUtil.fillStringData(body, strings[11], 92);
        ProtocolUtil.fillIntData(body, 0, 102);

        return body;
    }

    /**
     * Goes to the network only when the network type changed or the stored config expired;
     * otherwise it parses Clock's cached config, and returns null if nothing valid was found.
     */
    public static synchronized ServerInfo fetchConfigFromServer(Context context) {
        try {
            if (Clock.isNetworkChanged(NetworkUtil.getNetworkType(context)) || Clock.isConfigExpired()) {
                String host = "";
                DatagramSocket sock = null;
                try {
                    sock = new DatagramSocket();
                    // Built once and reused for every host, since its content does not depend on
                    // the host.
                    byte[] buffer = buildRegisterPacket(context, SessionInfo.getDeviceId(), SessionInfo.getJuid());

                    for (Map.Entry<String, Boolean> entry : hosts.entrySet()) {
                        host = entry.getKey();
                        Logger.trace(strings[0], strings[19] + host + strings[14]);
                        Boolean direct = entry.getValue();
                        InetAddress ip;
                        if (direct != null && direct) {
                            ip = InetAddress.getByName(host);
                        } else {
                            // Waits at most three seconds; a null result means the host did not
                            // resolve in time and it is skipped.
                            ip = resolveHost(host);
                        }
                        if (ip == null) {
                            Logger.trace(strings[0], strings[18] + host, new Exception(strings[16] + host));
                            continue;
                        }

                        // Sends the full 128-byte buffer to UDP port 19000 of the resolved
                        // address.
                        DatagramPacket packet = new DatagramPacket(buffer, 128, ip, 19000);

                        String config;
                        try {
                            // Each host gets a 6-second receive timeout; a timeout or other
                            // IOException moves on to the next host.
                            sock.setSoTimeout(6000);
                            sock.send(packet);
                            byte[] receiveBuf = new byte[1024];
                            DatagramPacket rpack = new DatagramPacket(receiveBuf, 1024);
                            Logger.trace(strings[0], strings[21]);
                            sock.receive(rpack);
                            // Copies only the bytes actually received, so the config string has no
                            // trailing zeros from the 1024-byte buffer; the string uses the
                            // platform default charset.
                            byte[] prunedBuf = new byte[rpack.getLength()];
                            System.arraycopy(rpack.getData(), 0, prunedBuf, 0, prunedBuf.length);
                            config = new String(prunedBuf);
                            Logger.info(strings[0], strings[23] + config);
                        } catch (IOException e) {
                            Logger.trace(strings[0], strings[22] + host, e);
                            continue;
                        }

                        ServerInfo serverInfo = parseConfig(config);
                        if (serverInfo != null) {
                            Logger.notice(strings[0], strings[20] + host);
                            // Stores the raw config text for later cached use only after
                            // parseConfig accepted it; the first host with a valid reply ends the
                            // loop.
                            Clock.onConfigUpdated(config);
                            return serverInfo;
                        }

                        // A reply that did not parse also falls through to the next host.
                        Logger.warning(strings[0], strings[22] + host);
                    }
                } catch (AssertionError error) {
                    Logger.trace(strings[0], strings[18] + host, error);
                } catch (Exception e) {
                    Logger.trace(strings[0], strings[18] + host, e);
                } finally {
                    // The socket is closed on every exit path, including the early return of a
                    // valid ServerInfo.
                    if (sock != null) {
                        try {
                            sock.close();
                        } catch (AssertionError closeError) {
                            Logger.error(strings[0], strings[15] + closeError.toString());
                        }
                    }
                }

                return null;
            }

            Logger.info(strings[0], strings[17]);
            return parseConfig(Clock.getCachedConfig());
        } catch (Throwable t) {
            // Propagates the original Throwable unchanged, checked or not, without wrapping it.
            throw rethrow(t);
        }
    }

    // Resolves the host on a separate thread, waiting at most three seconds.
    private static InetAddress resolveHost(String host) {
        // The lookup runs in its own thread so a slow DNS answer cannot block the caller beyond
        // the join limit.
        HostResolver hostResolver = new HostResolver(host);

        try {
            hostResolver.start();
            // After 3000 ms the thread is left running and whatever address it has produced so
            // far, possibly null, is returned.
            hostResolver.join(3000);
            return hostResolver.getAddress();
        } catch (InterruptedException e) {
            Logger.error(strings[0], strings[45]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the login packet and returns the server's code: 0 on success, -1 when the packet could
     * not be encoded, the reply is not a LoginResponse or the code is 10000, otherwise the
     * transport or server error code.
     */
    public static int reportDeviceInfo(Context context, long sessionId) {
        byte[] recvBuffer = new byte[128];
        long juid = SessionInfo.getJuid();
        String passwordDigest = StringUtils.digest(SessionInfo.getPassword());
        String deviceId = SessionInfo.getDeviceId();

        // Each version lookup is preceded by its own AuthHelper.init call; an empty version string
        // leaves that component's version at 0.
        AuthHelper.init();
        String sdkVersion = AuthHelper.getVersion(SdkType.JCORE.name(), "");
        long coreVersion = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            coreVersion = DeviceInfo.parseVersionCode(sdkVersion);
        }
        AuthHelper.init();
        sdkVersion = AuthHelper.getVersion(SdkType.JANALYTICS.name(), "");
        long anaVersion = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            anaVersion = DeviceInfo.parseVersionCode(sdkVersion);
        }
        AuthHelper.init();
        sdkVersion = AuthHelper.getVersion(SdkType.JSHARE.name(), "");
        long shareVersion = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            shareVersion = DeviceInfo.parseVersionCode(sdkVersion);
        }
        AuthHelper.init();
        sdkVersion = AuthHelper.getVersion(SdkType.JPUSH.name(), "");
        long pushVersion = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            pushVersion = DeviceInfo.parseVersionCode(sdkVersion);
        }
        byte networkType = DeviceParams.getInstance().getNetworkTypeCode(context);

        Logger.notice(strings[0], strings[69] + juid + strings[80] + deviceId + strings[79] + coreVersion + strings[75] + pushVersion + strings[64] + anaVersion + strings[72] + shareVersion + strings[60] + networkType);

        long before = System.currentTimeMillis();

        short statusFlags = SdkStatusManager.getInstance().getStatusFlags();

        Logger.debug(strings[0], strings[74] + juid + strings[70] + statusFlags);
        long timeStamp = Clock.getTimestamp();
        // The first U16 is a placeholder for the total length, patched in at the end.
        OutputDataUtil senddata = new OutputDataUtil(20480);
        senddata.writeU16(0x00);
        senddata.writeU8(0x11);
        senddata.writeU8(0x01);
        senddata.writeU64(timeStamp);
        senddata.writeU32(0);
        senddata.writeU64(juid);
        senddata.writeU8(0x61);
        senddata.writeU8(0x00);
        senddata.writeU16(0x0000);
        senddata.writeByteArrayincludeLength(passwordDigest.getBytes());
        // Versions are written in the order push, analytics, share, core, which differs from the
        // order they were looked up and logged.
        senddata.writeU32(pushVersion);
        senddata.writeU32(anaVersion);
        senddata.writeU32(shareVersion);
        senddata.writeU32(coreVersion);
        senddata.writeByteArrayincludeLength(deviceId.getBytes());
        senddata.writeU8(0x00);
        senddata.writeU8(statusFlags);
        senddata.writeU8(networkType);
        // Backpatches the total written length into offset 0.
        senddata.writeU16At(senddata.current(), 0);

        byte[] encpack = PacketEncoder.encode(senddata.toByteArray(), 1);
        if (encpack != null && encpack.length > 0) {
            int res = Protocol.LogPush(sessionId, recvBuffer, encpack, 0);
            long after = System.currentTimeMillis();
            int reportFlag = 1;
            // Both 0 and 9999 count as a usable transport result and go on to decode the reply;
            // any other code is returned as is with report flag 1.
            if (res != 0 && res != 9999) {
                Logger.warning(strings[0], strings[78] + res);
            } else {
                JResponse response = PacketDecoder.decode(recvBuffer);
                LoginResponse loginResponse = null;
                if (response instanceof LoginResponse) {
                    loginResponse = (LoginResponse) response;
                }

                // A reply of any other packet type is reported and treated as failure.
                if (loginResponse == null) {
                    Logger.warning(strings[0], strings[78] + res + strings[73]);
                    ConnectionStats.report(context, res, after - before, 1);
                    return -1;
                }

                Logger.debug(strings[0], loginResponse.toString());
                res = loginResponse.code;
                ConnectionManager.getInstance().setMode(res);

                if (res == 0) {
                    int sid = loginResponse.getSid();
                    // The server gives the interval in seconds; e.g. 290 becomes 290000 ms before
                    // it is stored in Clock.
                    long interval = loginResponse.getInterval() * 1000L;
                    SessionInfo.setSid(sid);
                    Clock.setInterval(interval);
                    Logger.notice(strings[0], strings[76] + sid + strings[71] + interval);
                    Logger.trace(strings[0], strings[65]);

                    try {
                        Bundle bundle = new Bundle();
                        JSONObject body = new JSONObject();
                        body.put(strings[68], interval);
                        body.put(strings[77], System.currentTimeMillis());
                        // The interval and the current time travel as one JSON string in the
                        // broadcast extras.
                        bundle.putString(strings[63], body.toString());
                        DeviceInfo.sendActionBroadcast(context, strings[66], bundle);
                    } catch (JSONException e1) {
                        Logger.caution(strings[0], strings[61] + e1.getMessage());
                    }

                    // Flag 0 is reported on success and on ordinary server errors; flag 1 remains
                    // for transport failures, undecodable replies and code 10000.
                    reportFlag = 0;
                } else if (res == 10000) {
                    Logger.warning(strings[0], strings[62] + res);
                    // Code 10000 is mapped to -1 for the caller, while the report still carries
                    // flag 1.
                    res = -1;
                } else {
                    Logger.warning(strings[0], strings[67] + ErrorCodes.describe(res));
                    reportFlag = 0;
                }
            }

            ConnectionStats.report(context, res, after - before, reportFlag);
            return res;
        }

        return -1;
    }

    /**
     * The flag only controls the severe log and the described error; the notification and session
     * handling below run either way.
     */
    public static void handleErrorCode(Context context, int res, boolean writeOpenApiCategory) {
        if (writeOpenApiCategory) {
            Logger.severe(strings[0], strings[58] + res);
            String err = ErrorCodes.describe(res);
            if (!TextUtils.isEmpty(err)) {
                Logger.warning(strings[0], strings[52] + err);
            }
        }
        String devId = SessionInfo.getDeviceId();
        // Codes 1006, 1005 and 1009 also clear the stored registration via resetSession; 1007 only
        // logs, 1008 and 10001 only notify, and any other code is just logged.
        if (1006 == res) {
            DeviceInfo.postNotification(context, strings[56] + CoreConstants.SDK_VERSION + strings[48], -1);
            resetSession();
        } else if (1007 == res) {
            Logger.info(strings[0], strings[57]);
        } else if (1005 == res) {
            DeviceInfo.postNotification(context, strings[56] + CoreConstants.SDK_VERSION + strings[55] + devId + strings[54], -1);
            resetSession();
        } else if (1009 == res) {
            DeviceInfo.postNotification(context, strings[50] + devId + strings[49], -1);
            resetSession();
        } else if (1008 == res) {
            DeviceInfo.postNotification(context, strings[50] + devId + strings[51], -1);
        } else if (10001 == res) {
            DeviceInfo.postNotification(context, strings[53], -1);
        } else {
            Logger.info(strings[0], strings[47] + res);
        }
    }

    private static void resetSession() {
        Logger.debug(strings[0], strings[13]);
        // Clears registration data through Clock so the device registers anew.
        Clock.clearRegistration();
    }

    /**
     * Does nothing when the reason equals the stored stop reason, so repeated calls with the same
     * state send no duplicate broadcast.
     */
    public static void setRegisterMode(Context context, ConnectionState reason) {
        Logger.trace(strings[0], strings[25]);
        if (reason == SessionInfo.getStopReason()) {
            Logger.verbose(strings[0], strings[28] + reason);
            return;
        }

        SessionInfo.setStopReason(reason);
        Bundle bundle = new Bundle();
        // The boolean extra is true only when the enum constant's name equals the table string at
        // index 26.
        bundle.putBoolean(strings[24], (reason.name().equals(strings[26])));
        DeviceInfo.sendActionBroadcast(context, strings[27], bundle);
    }

    /** The data key under which sendLongMessage puts the session id. */
    public static String getSessionIdKey() {
        return strings[46];
    }

    /**
     * Replaces any data already on the message; the message needs a target Handler before
     * sendToTarget, and receivers read the id with getSessionIdKey.
     */
    public static void sendLongMessage(Message message, long sessionId) {
        Bundle bundle = new Bundle();
        bundle.putLong(strings[46], sessionId);
        message.setData(bundle);
        message.sendToTarget();
    }

    public static boolean isReady() {
        return Clock.isReady();
    }

    public static boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    public static void clearPendingUpdate() {
        pendingUpdate = false;
    }

    /**
     * Registers the device on an open session and returns true only when the server answers with a
     * register reply whose code is 0.
     */
    public static boolean registerDevice(Context context, long sessionId) {
        byte[] recvBuff = new byte[128];
        String hardwareId = DeviceParams.getInstance().getHardwareId();
        String devId = DeviceParams.getInstance().getUdid();
        String appKey = DeviceParams.getInstance().getAppKey();
        String channel = DeviceParams.getInstance().getChannel();

        int miscFlags = SdkStatusManager.getInstance().getSdkFlags();

        Logger.debug(strings[0], strings[35] + hardwareId + strings[43] + devId + strings[40] + appKey + strings[32] + channel + strings[37] + miscFlags);
        long timeStamp = Clock.getTimestamp();
        Random random = new SecureRandom();
        // One SecureRandom value serves as both the packet's sequence field and the AesCipher
        // seed, set before the packet is built and encoded.
        int sqn = Math.abs(random.nextInt());
        AesCipher.setSeed(sqn);
        OutputDataUtil senddata = new OutputDataUtil(20480);
        // Length placeholder, then command byte 0x0d and version byte 0.
        senddata.writeU16(0x00);
        senddata.writeU8(0x0d);

        senddata.writeU8(0x00);
        senddata.writeU64(timeStamp);
        senddata.writeU32(sqn);
        // A zero juid is sent because the device has none until this call succeeds.
        senddata.writeU64(0);
        senddata.writeByteArrayincludeLength(hardwareId.getBytes());
        senddata.writeByteArrayincludeLength(devId.getBytes());
        senddata.writeByteArrayincludeLength(appKey.getBytes());

        senddata.writeU8(0);

        senddata.writeByteArrayincludeLength(channel.getBytes());

        SdkStatusManager.getInstance().getStatusFlags();

        senddata.writeU8(miscFlags);

        // Backpatches the total length into the first two bytes, as in reportDeviceInfo.
        senddata.writeU16At(senddata.current(), 0);
        byte[] encpack = PacketEncoder.encode(senddata.toByteArray(), 0);

        if (encpack != null) {
            int res = Protocol.SendData(sessionId, encpack, 0);
            // A -991 from SendData skips the receive and returns false.
            if (res != -991) {
                res = Protocol.RecvPush(sessionId, recvBuff, 30);
                // Only a positive receive result is decoded; zero or negative values are logged
                // and end in false.
                if (res > 0) {
                    JResponse response = PacketDecoder.decode(recvBuff);
                    if (response == null) {
                        Logger.error(strings[0], strings[36]);
                    } else {
                        Logger.debug(strings[0], response.toString());
                        // Command 0 identifies a register reply, which makes the cast to
                        // RegisterResponse hold for this decoder.
                        if (response.getCommand() == 0) {
                            RegisterResponse registerRes = (RegisterResponse) response;
                            int regCode = registerRes.code;
                            // The code is stored and passed to ConnectionManager whether it means
                            // success or failure.
                            Clock.setRegisterCode(regCode);
                            ConnectionManager.getInstance().setPriority(regCode);
                            if (regCode == 0) {
                                long juid = registerRes.getJuid();
                                String uid = registerRes.getUid();
                                String regis_id = registerRes.getRegistrationId();
                                String aid = registerRes.getAid();
                                Logger.notice(strings[0], strings[42] + juid + strings[39] + regis_id + strings[31] + aid);
                                Logger.verbose(strings[0], strings[41] + uid);
                                // A missing registration id or zero juid is only logged; the
                                // values are still saved and true is returned.
                                if (StringUtils.isEmpty(regis_id) || 0 == juid) {
                                    Logger.severe(strings[0], strings[34]);
                                }

                                DeviceInfo.saveIdEverywhere(context, aid);

                                SessionInfo.saveRegistration(juid, uid, regis_id, aid);

                                DeviceInfo.sendBroadcastWithExtra(context, strings[38], strings[44], regis_id);

                                return true;
                            } else {
                                // Failures go through handleErrorCode with full logging, which may
                                // also clear the stored registration.
                                handleErrorCode(context, regCode, true);
                            }
                        } else {
                            Logger.error(strings[0], strings[33]);
                        }
                    }
                } else {
                    Logger.severe(strings[0], strings[30] + res);
                }
            }
        }
        return false;
    }

    /**
     * Fallback server search returning 0 on success or the last failure code; a successful
     * host:port is saved through Clock.
     */
    private static int initOnAnyHost(SessionWorker sessionWorker, long sessionId) {
        int res = -1;
        int port = 0;
        String ip = null;

        try {
            // A non-empty cached server list is tried in order, skipping entries whose host is
            // empty, does not resolve within three seconds, or has port 0; the first success stops
            // the loop.
            List<ServerEntry> serverNotify = ServerListCache.load(strings[84]);
            if (serverNotify.size() > 0) {
                Iterator<ServerEntry> iterator = serverNotify.iterator();
                while (iterator.hasNext()) {
                    ServerEntry server = iterator.next();
                    if (!TextUtils.isEmpty(server.getHostName().toString())) {

                        InetAddress inetAddress;
                        try {
                            inetAddress = resolveHost(server.getHostName().toString());
                        } catch (Exception e) {
                            inetAddress = null;
                        }
                        if (inetAddress != null) {
                            ip = inetAddress.getHostAddress();
                            port = server.getPortNumber();
                            Logger.trace(strings[0], strings[87] + ip + strings[7] + port);
                            if (!StringUtils.isEmpty(ip) && port != 0) {
                                res = initPushToHost(sessionWorker, sessionId, ip, port);
                                if (res == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no cached list, one fixed host is resolved; if that fails, -1 is returned
                // at once, skipping the Clock default below.
                InetAddress address = resolveHost(strings[82]);
                if (address == null) {
                    return -1;
                }

                ip = address.getHostAddress();

                if (TextUtils.isEmpty(ip)) {
                    return -1;
                }

                // Ports are tried in this order on the same address until one returns 0; e.g. if
                // 3000 fails and 7000 succeeds, port stays 7000 for saving.
                int[] ports = new int[]{3000, 7000, 7002, 7003};
                int count = ports.length;

                for (int index = 0; index < count; ++index) {
                    int p = ports[index];
                    Logger.trace(strings[0], strings[83] + ip + strings[7] + p);
                    port = p;
                    res = initPushToHost(sessionWorker, sessionId, ip, p);
                    if (res == 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while walking the list falls through to the default host, with res
            // still holding the last result.
            Logger.debug(strings[0], strings[85]);
        }

        // Also reached when the list had entries but none could be tried, since res then keeps its
        // initial -1.
        if (res != 0) {
            ip = Clock.getDefaultHost();
            port = Clock.getDefaultPort();
            Logger.trace(strings[0], strings[81] + ip + strings[7] + port);
            // A missing default host or a port of 0 ends the search with -1.
            if (!StringUtils.isEmpty(ip) && port != 0) {
                res = initPushToHost(sessionWorker, sessionId, ip, port);
            } else {
                Logger.trace(strings[0], strings[86]);
                return -1;
            }
        }

        if (res == 0) {
            Clock.saveServer(ip, port);
            Logger.notice(strings[0], strings[10] + ip + strings[7] + port);
        }

        return res;
    }

    /**
     * Returns true when some host accepted the session; with no ServerInfo it tries Clock's saved
     * host first, then the fallback search.
     */
    public static synchronized boolean initPush(SessionWorker sessionWorker, long sessionId, ServerInfo serverInfo) {
        if (serverInfo == null) {
            String ds = Clock.getSavedHost();
            int dp = Clock.getSavedPort();
            // The saved port is used as is, including 0, when a saved host exists.
            if (ds != null) {
                Logger.trace(strings[0], strings[9] + ds + strings[7] + dp);
                if (initPushToHost(sessionWorker, sessionId, ds, dp) == 0) {
                    return true;
                }
            }

            return initOnAnyHost(sessionWorker, sessionId) == 0;
        } else {
            String server = serverInfo.getHost();
            int port = serverInfo.getPort();
            int result = -1;
            Logger.trace(strings[0], strings[6] + server + strings[7] + port);
            // A null host or port 0 skips the primary and goes straight to the backups.
            if (server != null && port != 0) {
                result = initPushToHost(sessionWorker, sessionId, server, port);
            } else {
                Logger.warning(strings[0], strings[8]);
            }

            if (result != 0) {
                // Backup hosts are paired by index with getBackupPorts, so that list needs at
                // least one port per host or get(p) throws.
                Iterator spare = serverInfo.getBackupHosts().iterator();
                int p = 0;

                while (spare.hasNext()) {
                    String s = (String) spare.next();
                    int dp = ((Integer) serverInfo.getBackupPorts().get(p)).intValue();
                    Logger.trace(strings[0], strings[4] + s + strings[7] + dp + strings[3] + p);
                    result = initPushToHost(sessionWorker, sessionId, s, dp);
                    // Server and port always track the last host tried, so a success saves the
                    // right pair.
                    server = s;
                    port = dp;
                    if (result == 0) {
                        break;
                    }

                    ++p;
                }
            }

            if (result == 0) {
                Clock.saveServer(server, port);
                Logger.notice(strings[0], strings[10] + server + strings[7] + port);
            } else {
                // initOnAnyHost saves its own successful server, so nothing is saved here.
                result = initOnAnyHost(sessionWorker, sessionId);
            }

            if (result == 0) {
                return true;
            } else {
                Logger.warning(strings[0], strings[5]);
                return false;
            }
        }
    }

    /**
     * Logs and delegates shutdown to Clock.
     */
    public static void stopService() {
        Logger.debug(strings[0], strings[59]);
        Clock.stop();
    }
}
