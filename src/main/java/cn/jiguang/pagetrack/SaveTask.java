/*
 * A Runnable that persists the given manager's page session with the kept context when it runs.
 */
package cn.jiguang.pagetrack;

import android.content.Context;

final class SaveTask implements Runnable {
	final PageSessionManager manager;
	final Context context;

	SaveTask(PageSessionManager pageSessionManager,Context c) {
		manager=pageSessionManager;
		context=c;
	}

	@Override
	public final void run() {
		PageSessionManager.persistSession(manager,context);
	}
}
