// Stand-in written for this project for zhy okhttputils' GetBuilder: URL, query parameters (a later
// value replaces an earlier one of the same name) and headers of a GET; build() makes a RequestCall
// from what it holds at that moment.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public GetBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
        Request.Builder r = new Request.Builder().url(u.build());
        for (Map.Entry<String, String> e : headers.entrySet()) r.header(e.getKey(), e.getValue());
        return new RequestCall(r.build());
    }
}
