/*
 * Displays remote images in ImageViews. loadImage first calls cancelPotentialDownload, then acts
 * by mode: it downloads inline, starts a plain BitmapTask, or in CORRECT mode sets a TaskDrawable
 * that shows the stub and links the view to a new task. That link lets later calls cancel or skip
 * the task, and lets the task check that it still owns the view.
 */
package com.briritia.network;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

public class ImageLoader {
	/**
	 * Returns null on a malformed URL, an I/O error or undecodable data; a FileNotFoundException,
	 * which HttpURLConnection throws for statuses such as 404, is dropped silently.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)u.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setUseCaches(true);
			
			Object o = connection.getContent();
			
			if (o instanceof Bitmap) {
				bitmap = (Bitmap)o;
			} else {
				InputStream in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (FileNotFoundException e) {
			// eat this one
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * True means a load should start. Example: a view loading a and asked for b cancels that task
	 * and returns true; asked for a again, it returns false and nothing new starts.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
	    BitmapTask bitmapDownloaderTask = getBitmapTask(imageView);

	    if (bitmapDownloaderTask != null) {
	        String bitmapUrl = bitmapDownloaderTask.url;
	        if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
	        	bitmapDownloaderTask.cancel(true);
	        } else {
	            return false;
	        }
	    }
	    return true;
	}
	    
	/**
	 * Only a TaskDrawable carries the link, so tasks started in NO_DOWNLOADED_DRAWABLE mode are
	 * never found here.
	 */
	static BitmapTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof TaskDrawable) {
				TaskDrawable downloadedDrawable = (TaskDrawable)drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}
	
	LoadMode mode = LoadMode.CORRECT;
	private Resources resources;
	
	public ImageLoader(Resources resources) {
		this.resources = resources;
	}
	
	private void loadImage(String url, ImageView imageView, Bitmap stubImage) {
		// Clearing the drawable also drops any TaskDrawable, so a task still running for this view
		// stops matching it.
		if (url == null) {
			imageView.setImageDrawable(null);
			return;
		}

		if (cancelPotentialDownload(url, imageView)) {
			switch(mode) {
			case NO_ASYNC_TASK:
				Bitmap bitmap = downloadBitmap(url);
	        	imageView.setImageBitmap(bitmap);
				break;
			case NO_DOWNLOADED_DRAWABLE:
				BitmapTask task = new BitmapTask(this, imageView);
	            task.execute(url);
				break;
	        case CORRECT:
	        	BitmapTask task2 = new BitmapTask(this, imageView);
				TaskDrawable downloadedDrawable = new TaskDrawable(resources, stubImage, task2);
	            imageView.setImageDrawable(downloadedDrawable);
	            // From Honeycomb on, execute runs tasks one at a time, so the pool executor is
	            // looked up by reflection to download for several views at once.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	try {
	            		Class<?> cls = Class.forName("android.os.AsyncTask");
	            		Field f = cls.getField("THREAD_POOL_EXECUTOR");
	            		Executor executor = (Executor) f.get(null);
	            		task2.executeOnExecutor(executor, url);
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            } else {
	            	task2.execute(url);
	            }
				break;
	        default:
	        	break;
			}
	    }
	}
	
	public void displayImage(String url, ImageView imageView, Bitmap stubImage) {
	    loadImage(url, imageView, stubImage);
	}
}
