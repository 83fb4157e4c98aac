/*
 * Holds one sign-string pair. For example, ("amount","6") prints "amount=6", and nothing is
 * escaped.
 */
package com.calribex.model;

/** One "key=value" pair of a sign string. */
public class KeyAndValue {

	private final String key;
	private final String value;

	public KeyAndValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
