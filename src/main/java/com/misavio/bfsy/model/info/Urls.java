/*
 * Builds both Authorization header values once, when the class loads. basic joins id and secret
 * with a colon, Base64-encodes the platform-default bytes with NO_WRAP so the header stays on one
 * line, and prefixes Basic.
 */
package com.misavio.bfsy.model.info;

import android.util.Base64;

/**
 * HTTP Basic credentials ("Basic base64(id:secret)") that the requests carry in Authorization.
 * The client ids and secrets are placeholders.
 */
public class Urls {
	/** the game-box hosts */
	public static String base64EncodedCredentials = basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
	/** the business host api.host.example */
	public static String base64EncodedCredentialsYW = basic("YOUR_YW_CLIENT_ID", "YOUR_YW_CLIENT_SECRET");

	private static String basic(String id, String secret) {
		return "Basic " + Base64.encodeToString((id + ":" + secret).getBytes(), Base64.NO_WRAP);
	}
}
