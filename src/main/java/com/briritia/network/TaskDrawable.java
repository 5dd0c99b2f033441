/*
 * Placeholder drawable that shows the stub bitmap while holding the view's current BitmapTask,
 * which ImageLoader reads back through getTask.
 */
package com.briritia.network;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class TaskDrawable extends BitmapDrawable {
	private final WeakReference<BitmapTask> taskRef;

	public TaskDrawable(Resources res, Bitmap bitmap,
			BitmapTask task) {
		super(res, bitmap);
		
		taskRef = new WeakReference<BitmapTask>(task);
	}
	
	/**
	 * Returns null once the task has been collected.
	 */
	public BitmapTask getTask() {
		return taskRef.get();
	}
}
