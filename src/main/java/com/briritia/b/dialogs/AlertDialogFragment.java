/*
 * Builds an alert dialog from values kept in the fragment's arguments Bundle. The title comes from
 * a string resource id under "title" or plain text under "titleString". Optional keys are a
 * positive button label "button_title", a negative button label "negative_title" and a message
 * resource "message". The static factories fill some of these keys, and onCreateDialog reads them
 * back whenever the dialog is built. When a click listener is given, it is held in a field and
 * shared by both buttons.
 */
package com.briritia.b.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.briritia.R;

public class AlertDialogFragment extends DialogFragment {

	/**
	 * The listener is kept outside the Bundle, so a fragment that the system recreates from its
	 * arguments has null here.
	 */
	private DialogInterface.OnClickListener listener;

	public static AlertDialogFragment newInstanceForTitleRes(int title) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("title", title);
		alertDialogFragment.setArguments(arguments);

		return alertDialogFragment;
	}
	
	public static AlertDialogFragment newInstanceWithArguments(Bundle arguments, DialogInterface.OnClickListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.listener = listener;
		alertDialogFragment.setArguments(arguments);

		return alertDialogFragment;
	}

	public static AlertDialogFragment newInstanceForTitle(String title) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putString("titleString", title);
		alertDialogFragment.setArguments(arguments);

		return alertDialogFragment;
	}

	public static AlertDialogFragment newInstanceWithButton(String title, int buttonRes, DialogInterface.OnClickListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.listener = listener;

		Bundle arguments = new Bundle();
		arguments.putInt("button_title", buttonRes);
		arguments.putString("titleString", title);
		alertDialogFragment.setArguments(arguments);

		return alertDialogFragment;
	}

	public DialogInterface.OnClickListener getListener() {
		return this.listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		// The positive button is always added. With no label key it shows
		// R.string.alert_dialog_ok, and with no listener it gets a NoOpClickListener.
		alert.setPositiveButton(
			getArguments().containsKey("button_title") 
			? getArguments().getInt("button_title") 
			: R.string.alert_dialog_ok, 
			this.getListener() == null 
			? new NoOpClickListener() 
			: this.getListener()
		);

		if (getArguments().containsKey("negative_title")) {
			alert.setNegativeButton(getArguments().getInt("negative_title"), this.getListener());
		}

		if (getArguments().containsKey("message")) {
			alert.setMessage(getArguments().getInt("message"));
		}
		AlertDialog dialog = alert.create();
		// When both keys are present, the text title wins over the resource id.
		if (getArguments().containsKey("titleString")) {
			dialog.setTitle(getArguments().getString("titleString"));
		} else {
			dialog.setTitle(getArguments().getInt("title"));
		}

		return dialog;
	}
}
