// Stand-in for the push core's native library (JNI): one TCP connection per connection id, over plain
// Java sockets. Packets are framed by their leading U16 length. Results: 0 ok, -991 stopped or unknown
// id, -994 receive timeout, -1 other failure; RecvPush returns the packet's length.
package cn.jiguang.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Protocol {
    private static final AtomicLong nextId = new AtomicLong(0L);
    private static final Map<Long, Socket[]> connections = new ConcurrentHashMap<>();

    private Protocol() {
    }

    public static long InitConn() {
        long id = nextId.incrementAndGet();
        connections.put(id, new Socket[1]);
        return id;
    }

    public static int InitPush(long id, String host, int port) {
        Socket[] slot = connections.get(id);
        if (slot == null) {
            return -991;
        }
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            closeQuietly(slot[0]);
            slot[0] = socket;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int SendData(long id, byte[] data, int priority) {
        Socket socket = socket(id);
        if (socket == null) {
            return -991;
        }
        try {
            synchronized (socket) {
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int RecvPush(long id, byte[] buffer, int timeoutSeconds) {
        Socket socket = socket(id);
        if (socket == null) {
            return -991;
        }
        try {
            socket.setSoTimeout(timeoutSeconds * 1000);
            InputStream in = socket.getInputStream();
            byte[] header = new byte[2];
            readFully(in, header, 0, 2);
            int length = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
            byte[] packet = new byte[Math.max(length, 2)];
            packet[0] = header[0];
            packet[1] = header[1];
            readFully(in, packet, 2, packet.length - 2);
            int copied = Math.min(packet.length, buffer.length);
            System.arraycopy(packet, 0, buffer, 0, copied);
            return copied;
        } catch (SocketTimeoutException e) {
            return -994;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Sends the login packet and reads the answer into recv. */
    public static int LogPush(long id, byte[] recv, byte[] send, int flag) {
        int result = SendData(id, send, 0);
        if (result != 0) {
            return result;
        }
        int length = RecvPush(id, recv, 30);
        return length > 0 ? 0 : length;
    }

    /** Closes the connection; the id that replaces it is 0 (none). */
    public static long Close(long id) {
        Socket[] slot = connections.remove(id);
        if (slot != null) {
            closeQuietly(slot[0]);
        }
        return 0L;
    }

    public static int Stop(long id) {
        Socket socket = socket(id);
        closeQuietly(socket);
        return 0;
    }

    private static Socket socket(long id) {
        Socket[] slot = connections.get(id);
        return slot == null ? null : slot[0];
    }

    private static void readFully(InputStream in, byte[] data, int offset, int length) throws IOException {
        while (length > 0) {
            int read = in.read(data, offset, length);
            if (read < 0) {
                throw new IOException("closed");
            }
            offset += read;
            length -= read;
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
