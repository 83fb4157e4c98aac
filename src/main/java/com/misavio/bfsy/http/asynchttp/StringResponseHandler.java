/*
 * Turns both ResponseCallback forms into one abstract onResponse(message, url, code) and drops the
 * cookie store. The stream form reads every line into one string with the line breaks removed.
 */
package com.misavio.bfsy.http.asynchttp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieStore;
import java.net.URL;

public abstract class StringResponseHandler implements ResponseCallback {

	protected CookieStore cookieStore;

	/**
	 * A read error is printed, and the text read before the error is still passed on.
	 */
	public final void onResponse(CookieStore cookieStore, final InputStream in, URL url,
								 int code) {
		StringBuilder builder = new StringBuilder();
		String line = "";
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		try {
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		String result;
		result = builder.toString();
		onResponse(result, url, code);

	}

	/**
	 * Both entry points are final, so subclasses implement only the three-argument method.
	 */
	public final void onResponse(CookieStore cookieStore, String message, URL url, int code) {
		onResponse(message, url, code);
	}

	protected abstract void onResponse(String message, URL url, int code);

}
