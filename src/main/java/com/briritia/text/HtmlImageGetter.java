/*
 * Serves as Html's image getter: each img source is looked up as a drawable resource name in the
 * given package, and the drawable found is bounded to its intrinsic size.
 */
package com.briritia.text;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Resolves <img src="name"> in HTML text to the app's drawable of that name, at its own size.
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private final Resources resources;
	private final String packageName;

	public HtmlImageGetter(Resources resources, String packageName) {
		this.resources = resources;
		this.packageName = packageName;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = resources.getIdentifier(source, "drawable", packageName);
		// An unknown name gives null, which Html shows as its default placeholder.
		if (id == 0) {
			return null;
		}
		Drawable drawable = resources.getDrawable(id);
		// A drawable's bounds start empty, and an empty drawable draws nothing inline. A 24 by 24
		// drawable gets 0, 0, 24, 24.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

}
