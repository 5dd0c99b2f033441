/*
 * A click listener that does nothing, for buttons that need a non-null listener.
 */
package com.briritia.b.dialogs;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
