package cn.jiguang.session;

/**
 * The connection's state as broadcast by RegisterClient.setRegisterMode, also the command names
 * ConnectionManager.handleCommand takes: a connected (connect), b disconnected.
 */
public enum ConnectionState {
    a, b
}
