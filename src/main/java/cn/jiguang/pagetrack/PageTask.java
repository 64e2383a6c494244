/*
 * Runnable queued by the resume methods that calls startSession with its manager and context on
 * the executor's thread.
 */
package cn.jiguang.pagetrack;

import android.content.Context;

final class PageTask implements Runnable {
	final PageSessionManager manager;
	final Context context;

	PageTask(PageSessionManager pageSessionManager,Context c) {
		manager=pageSessionManager;
		context=c;

	}

	@Override
	public final void run() {
		PageSessionManager.startSession(manager,context);
	}
}
