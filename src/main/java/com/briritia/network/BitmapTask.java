/*
 * Background image download tied weakly to one ImageView. doInBackground fetches through
 * ImageLoader.downloadBitmap, and onPostExecute on the UI thread applies the result. The result is
 * dropped if the task was cancelled or, in CORRECT mode, if a newer task now owns the view.
 */
package com.briritia.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapTask extends AsyncTask<String, Void, Bitmap> {
	final ImageLoader loader;
	private final WeakReference<ImageView> imageViewRef;
	String url;
	
	public BitmapTask(ImageLoader loader, ImageView imageView) {
		this.loader = loader;
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		applyBitmap(bitmap);
	}
	
	protected Bitmap loadBitmap(String... params) {
        // Recorded so cancelPotentialDownload can compare it; before this runs it is null, and
        // such a task counts as loading a different URL.
        url = params[0];
        return ImageLoader.downloadBitmap(url);
    }
	
	protected void applyBitmap(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }

        if (bitmap != null && imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            BitmapTask bitmapDownloaderTask = ImageLoader.getBitmapTask(imageView);
            // Change bitmap only if this process is still associated with it
            if ((this == bitmapDownloaderTask) || (loader.mode != LoadMode.CORRECT)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
