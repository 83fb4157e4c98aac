/*
 * Keeps request parameters in a LinkedHashMap and, on demand, turns them into an Apache
 * NameValuePair list or an encoded string; each call builds fresh output from the current map.
 */
package com.misavio.bfsy.http.asynchttp.support;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * The parameters of an AsyncHttpConnection request, in the order they were put; putting a name
 * again replaces its value. GET sends them as a query string, POST as a UTF-8 form body.
 */
public class ParamsWrapper {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		params.put(name, value);
	}

	/** URL-encoded form "a=1&b=2", without a leading "?". */
	public String getStringParams() throws UnsupportedEncodingException {
		// Encodes with UTF-8 form rules: a=1 and b="x y" give "a=1&b=x+y".
		return URLEncodedUtils.format(getparams1(), HTTP.UTF_8);
	}

	/**
	 * Returns a new list on each call, so changing it leaves the stored params alone.
	 */
	public List<? extends NameValuePair> getparams1() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}
}
