// Stand-in for the Facebook SDK 3 (sign-in service, not served): runs Graph requests and delivers their callbacks on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request[] requests;
	private volatile boolean cancelled;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public final RequestAsyncTask execute() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			// Answered here, on the caller's thread and without network, while the SDK's task runs
			// requests in the background.
			final Response response = request.answer();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Read at delivery, so a callback detached in the meantime gets nothing.
					Request.Callback callback = request.getCallback();
					if (!cancelled && callback != null) {
						callback.onCompleted(response);
					}
				}
			});
		}
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasRunning = !cancelled;
		cancelled = true;
		return wasRunning;
	}
}
