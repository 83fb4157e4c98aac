/*
 * Holds only the lastest flag; a missing key leaves it false.
 */
package com.misavio.bfsy.model;

/**
 * Answer to a request sent with "compare=<md5 of the cached content>": lastest is true when the
 * cached content is still current.
 */
public class BaseBean {
	private boolean lastest;

	public boolean isLastest() {
		return lastest;
	}
}
