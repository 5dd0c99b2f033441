/*
 * dp times the density, rounded: 10 dp at density 1.5 gives 15 px, and 3 dp gives 5, since 4.5
 * rounds up.
 */
package com.briritia.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Density-independent pixels to pixels for the context's display, rounded.
	 */
	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

}
