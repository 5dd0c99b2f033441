/*
 * Holds one sign-in's OAuth 1.0a state and the request signing shared by RequestTokenTask,
 * AccessTokenTask and StatusUpdateTask. RequestTokenTask fills requestToken and
 * requestTokenSecret, and AccessTokenTask reads them, so startAuth must finish before
 * completeAuth. post builds a base string from every parameter sorted by name and signs it with
 * the consumer secret and the token secret. It then splits the parameters between the
 * Authorization header and the form body.
 */
package com.briritia.twitter;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Twitter sign-in by OAuth 1.0a: startAuth gets a request token and opens Twitter's authorize page
 * in the browser, which returns to the callback URL with an oauth_verifier; completeAuth trades
 * that verifier for the access token. Network work runs in the background and the callbacks run on
 * the main thread.
 */
public class TwitterAuthManager {

	// The app's Twitter consumer credentials.
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize?oauth_token=";
	static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";

	/**
	 * The request token of the sign-in in progress, set once the browser opens.
	 */
	String requestToken;
	/**
	 * The secret that pairs with requestToken; the two sign the access-token request.
	 */
	String requestTokenSecret;

	/**
	 * cb is dismissed once the browser is opened, or when no request token could be had.
	 */
	public void startAuth(Context context, String callbackUrl, Dismissable cb) {
		new RequestTokenTask(this, context, cb).execute(callbackUrl);
	}

	/**
	 * cb gets "response" (the access token response, which holds oauth_token and
	 * oauth_token_secret) and "user_id" (a long), or "error".
	 */
	public void completeAuth(String verifier, AuthCallback cb) {
		new AccessTokenTask(this, cb).execute(verifier);
	}

	/**
	 * POSTs params to url, signed with HMAC-SHA1 for the consumer and the given token (null for
	 * none). Parameters named oauth_* go in the Authorization header, the others in the form
	 * body. Returns the response body; a status of 400 or more throws.
	 */
	public static String post(String url, Map<String, String> params, String token,
			String tokenSecret) throws IOException {
		// A TreeMap keeps the parameters sorted by name, the order OAuth needs in the base string;
		// copying also leaves the caller's map unchanged.
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		signed.put("oauth_consumer_key", CONSUMER_KEY);
		// A fresh random nonce and the current time in seconds make each request unique, so a
		// replayed request can be rejected.
		signed.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
		signed.put("oauth_signature_method", "HMAC-SHA1");
		signed.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		signed.put("oauth_version", "1.0");
		// With no token, as in the request-token step, oauth_token is left out of both the
		// signature and the header.
		if (token != null) {
			signed.put("oauth_token", token);
		}
		StringBuilder paramString = new StringBuilder();
		for (Map.Entry<String, String> param : signed.entrySet()) {
			if (paramString.length() > 0) {
				paramString.append('&');
			}
			// Keys and values are encoded before joining, and the joined string is encoded once
			// more in the base string, so a space is %20 here and %2520 there.
			paramString.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		// The base string is the method, the encoded URL and the encoded parameter string, joined
		// by &.
		String baseString = "POST&" + encode(url) + "&" + encode(paramString.toString());
		// The key is the encoded consumer secret and the encoded token secret joined by &; with no
		// token secret it ends in a bare &.
		String signingKey = encode(CONSUMER_SECRET) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the base64 signature on one line, since a header value cannot contain
			// line breaks; the signature goes into the map so it lands in the header.
			signed.put("oauth_signature", Base64.encodeToString(
					mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			// A missing HmacSHA1 surfaces as an IOException, the only failure callers handle.
			throw new IOException(e);
		}

		StringBuilder header = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : signed.entrySet()) {
			// oauth_callback, oauth_verifier and the signature travel in the header, and only the
			// other parameters, such as status, go in the body. Both sets were already signed
			// above.
			if (param.getKey().startsWith("oauth_")) {
				// Two values read as OAuth oauth_consumer_key="k", oauth_nonce="n", in name order.
				header.append(header.length() == 0 ? "OAuth " : ", ").append(encode(param.getKey()))
						.append("=\"").append(encode(param.getValue())).append('"');
			} else {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}

		// openConnection does not connect yet; the request properties must be set before
		// getOutputStream starts the request.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", header.toString());
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// At 400 and above the body comes from the error stream, which can be null, hence the
			// check below.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					response.write(buffer, 0, n);
				}
				in.close();
			}
			if (status >= 400) {
				// The message carries Twitter's answer, which AccessTokenTask passes on as its
				// error.
				throw new IOException("Twitter answered " + status + ": " + response.toString("UTF-8"));
			}
			return response.toString("UTF-8");
		} finally {
			// disconnect runs on success and on every throw, including the error-status throw.
			connection.disconnect();
		}
	}

	/**
	 * Reads a form-encoded answer such as "oauth_token=a&oauth_token_secret=b".
	 */
	public static Map<String, String> parseForm(String form) {
		Map<String, String> values = new HashMap<String, String>();
		// Pairs without = or with an empty name are skipped: "a=1&b&=2" keeps only a, and an empty
		// string gives an empty map.
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// Only the first = splits the pair, so a value may itself contain =.
				values.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return values;
	}

	// RFC 3986 percent-encoding, as OAuth signs it
	private static String encode(String value) throws UnsupportedEncodingException {
		// URLEncoder produces form encoding, so its output is adjusted: + becomes %20, * becomes
		// %2A and %7E goes back to ~, turning "a b*~" into a%20b%2A~. A literal + in the input is
		// already %2B, so it is unaffected.
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
				.replace("%7E", "~");
	}

}
