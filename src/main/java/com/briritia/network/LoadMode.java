/*
 * Strategies for ImageLoader: inline download, plain BitmapTask, or a task with a placeholder
 * drawable.
 */
package com.briritia.network;

public enum LoadMode { NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT }
