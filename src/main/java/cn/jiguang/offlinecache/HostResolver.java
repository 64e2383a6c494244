/*
 * Resolves one host name to an InetAddress on a thread of its own. The constructor stores the
 * name, and run does the blocking lookup and stores the result. getAddress returns a non-null
 * address only after run has finished a successful lookup, so callers start the thread and read
 * the result once it is done. Lookup failures are caught and logged inside run, never thrown, and
 * leave the address null.
 */
package cn.jiguang.offlinecache;

import cn.jiguang.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 在独立线程中解析主机地址，解析结果通过 getAddress 获取。
 */
final class HostResolver extends Thread {
    // 字符串表，在类加载时解码
    private static final String[] STRINGS;
    /**
     * Set by the constructor and read by run for the lookup and by getAddress for its warning
     * text.
     */
    private String host = null;
    /**
     * Written only when InetAddress.getByName succeeds in run; it stays null before that and after
     * any failure.
     */
    private InetAddress address = null;

    static {
        // Five log strings are decoded into this table one per pass of the outer loop; stage picks
        // the slot: the initial stage -1 fills slot 0, then stages 0 to 3 fill slots 1 to 4.
        String[] table = new String[5];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int xorPending;
            // Buffers of length 0 or 1 start straight in the XOR step; longer ones first go
            // through the length check below.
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
                        // The XOR key cycles with period 5 on the running position: index 0 uses
                        // 35, 1 uses 124, 2 uses 34, 3 uses 7 and 4 uses 27, so a character at
                        // position 6 (6 % 5 = 1) is XORed with 124.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 27 : 7 : 34 : 124 : 35));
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
                // Once pos reaches the end, the whole buffer has been transformed and is stored as
                // one interned table entry.
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    if (stage != 0) {
                        if (stage != 1) {
                            if (stage != 2) {
                                if (stage != 3) {
                                    table[slot] = decoded;
                                    encoded = "";
                                    stage = 0;
                                    slot = 1;
                                    break;
                                }
                                table[slot] = decoded;
                                // The table is published to STRINGS only after the fifth slot is
                                // filled, which ends the block.
                                STRINGS = table;
                                break decode;
                            }
                            table[slot] = decoded;
                            slot = 4;
                            encoded = "";
                            stage = 3;
                            break;
                        }
                        table[slot] = decoded;
                        encoded = "";
                        stage = 2;
                        slot = 3;
                        break;
                    }
                    table[slot] = decoded;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                xorPending = 1;
            }
        }
    }

    public HostResolver(String host) {
        this.host = host;
    }

    /**
     * Synchronized so a caller on another thread reads the address under the object's lock; a null
     * field means no lookup has succeeded yet, so it logs a warning with the host and returns
     * null.
     */
    public final synchronized InetAddress getAddress() {
        if (address != null) {
            return address;
        } else {
            Logger.warn(STRINGS[1], STRINGS[0] + host);
            return null;
        }
    }

    @Override
    public final void run() {
        try {
            Logger.debug(STRINGS[1], STRINGS[3] + host);
            // This call blocks on name resolution, which is why the lookup runs on this thread and
            // not the caller's.
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            // An unresolvable host is logged and leaves address null, so getAddress then warns and
            // returns null.
            Logger.logThrowable(STRINGS[1], STRINGS[2], e);
        } catch (Exception e) {
            // Any other failure is logged with a separate message and also leaves address null.
            Logger.logThrowable(STRINGS[1], STRINGS[4], e);
        }
    }
}
