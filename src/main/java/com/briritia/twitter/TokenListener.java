/*
 * One-method listener handed a Bundle of token results.
 */
package com.briritia.twitter;

import android.os.Bundle;

public interface TokenListener {
	public void onTokenResult(Bundle values);
}
