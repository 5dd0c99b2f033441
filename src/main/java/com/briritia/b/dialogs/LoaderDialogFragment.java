/*
 * Shows a frameless loading dialog that cannot be cancelled, built from the dialog_loader layout
 * with its animated image. The animation starts in onResume through a posted AnimationStarter and
 * stops in onPause, so it only runs while the dialog is in the foreground.
 */
package com.briritia.b.dialogs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritia.R;

public class LoaderDialogFragment extends DialogFragment {
	
	public static LoaderDialogFragment newInstance() {
		return new LoaderDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		// Back presses and outside touches leave the dialog open, so the code that showed it has
		// to dismiss it.
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.dialog_loader, container, false);
	}
	
	@Override
	public void onPause() {
		
		final ImageView imageView = (ImageView) getView().findViewById(R.id.iv_loader);
        final AnimationDrawable  frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.stop();
		
        super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		final ImageView imageView = (ImageView) getView().findViewById(R.id.iv_loader);
		imageView.post(new AnimationStarter(imageView));
	}
	
}
