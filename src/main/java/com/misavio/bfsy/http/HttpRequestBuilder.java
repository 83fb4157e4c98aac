/*
 * Accumulates url, method, params and headers through chained calls, and build() turns them into
 * one OkHttp Request inside an HttpRequest. The setters can be called in any order, since only
 * build() reads the state. The method defaults to GET.
 */
package com.misavio.bfsy.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, params and headers of a request for HttpUtil: a GET carries the params in the
 * query string, a POST as a form body.
 */
public class HttpRequestBuilder {

	public enum HttpMethod {
		GET, POST
	}

	private String url;
	private HttpMethod method = HttpMethod.GET;
	/**
	 * Insertion-ordered, so params go out in the order they were added; adding a key again
	 * replaces its value but keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public HttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	public HttpRequestBuilder addParams(String key, Object value) {
		// String.valueOf turns a null value into the text "null" and 2 into "2".
		params.put(key, String.valueOf(value));
		return this;
	}

	public HttpRequestBuilder addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public HttpRequestBuilder removeHeader(String name) {
		headers.remove(name);
		return this;
	}

	public HttpRequestBuilder method(HttpMethod method) {
		this.method = method;
		return this;
	}

	public HttpRequest build() {
		Request.Builder builder = new Request.Builder();
		for (Map.Entry<String, String> h : headers.entrySet()) {
			builder.header(h.getKey(), h.getValue());
		}
		if (method == HttpMethod.POST) {
			FormEncodingBuilder form = new FormEncodingBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				form.add(p.getKey(), p.getValue());
			}
			builder.url(url).post(form.build());
		} else {
			HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				query.addQueryParameter(p.getKey(), p.getValue());
			}
			builder.url(query.build());
		}
		return new HttpRequest(builder.build());
	}
}
