/*
 * Holds one push server address as a host name and port that never change after construction;
 * ServerListCache builds these from saved "host:port" texts.
 */
package cn.jiguang.core.server;

/**
 * A push server's host name and port.
 */
public final class ServerEntry {
    private final String hostName;
    private final int portNumber;

    public ServerEntry(String hostName, int portNumber) {
        this.hostName = hostName;
        this.portNumber = portNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }
}
