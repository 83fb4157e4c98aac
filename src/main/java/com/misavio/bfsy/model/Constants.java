/*
 * Copies the Urls value when the class loads; reassigning one field does not change the other.
 */
package com.misavio.bfsy.model;

import com.misavio.bfsy.model.info.Urls;

public class Constants {
	/** the same client credentials as Urls.base64EncodedCredentials */
	public static String base64EncodedCredentials = Urls.base64EncodedCredentials;
}
