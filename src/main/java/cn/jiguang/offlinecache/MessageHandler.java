/*
 * Dispatches messages on the given Looper to ServiceStarter: what 1 passes the message to
 * dispatchCommand, what 2 calls dispatchStop, and every other code is ignored.
 */
package cn.jiguang.offlinecache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {

    final ServiceStarter dispatcher;

    public MessageHandler(ServiceStarter dispatcher, Looper watchLooper) {
        super(watchLooper);
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            ServiceStarter.dispatchCommand(this.dispatcher, msg);
        } else if (msg.what == 2) {
            ServiceStarter.dispatchStop(this.dispatcher);
        }
    }
}
