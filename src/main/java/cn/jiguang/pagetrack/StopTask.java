/*
 * A Runnable that writes the manager's page session to storage, using the context stored in the
 * task.
 */
package cn.jiguang.pagetrack;

import android.content.Context;

final class StopTask implements Runnable {
	final PageSessionManager manager;
	final Context context;

	StopTask(PageSessionManager pageSessionManager,Context c) {
		manager=pageSessionManager;
		context=c;
	}

	@Override
	public final void run() {
		PageSessionManager.persistSession(manager,context);
	}
}
