/*
 * Static form helpers: read a field's text trimmed, and clear a view's click listener.
 */
package com.briritia.text;

import android.view.View;
import android.widget.EditText;

public class TextFieldUtils {

	/**
	 * The field's text without leading or trailing spaces.
	 */
	public static String getText(EditText field) {
		return field.getText().toString().trim();
	}

	public static void removeClickListener(View root, int id) {
		// The id must exist under root.
		root.findViewById(id).setOnClickListener(null);
	}

}
