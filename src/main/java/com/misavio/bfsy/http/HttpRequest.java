/*
 * Wraps one built OkHttp Request unchanged.
 */
package com.misavio.bfsy.http;

import com.squareup.okhttp.Request;

/**
 * A request built by HttpRequestBuilder, ready for HttpUtil to send.
 */
public class HttpRequest {
	private final Request request;

	/**
	 * Package-private, so only code in this package, such as HttpRequestBuilder.build(), creates
	 * one.
	 */
	HttpRequest(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
