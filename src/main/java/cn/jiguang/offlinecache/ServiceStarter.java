package cn.jiguang.offlinecache;

import android.os.Message;

import cn.jiguang.session.ConnectionManager;

/**
 * The service side of MessageHandler: message 1 carries a command bundle for the connection manager,
 * message 2 stops the connection.
 */
final class ServiceStarter {

    static void dispatchCommand(ServiceStarter starter, Message msg) {
        starter.handleCommand(msg);
    }

    static void dispatchStop(ServiceStarter starter) {
        starter.stop();
    }

    private void handleCommand(Message msg) {
        ConnectionManager.getInstance().handleCommand(msg.getData());
    }

    private void stop() {
        ConnectionManager.getInstance().stop();
    }
}
