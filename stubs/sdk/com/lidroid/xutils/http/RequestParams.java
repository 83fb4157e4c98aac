// Stand-in written for this project for xUtils 2's RequestParams: the form fields of an HttpUtils
// request (query string for GET, form body for POST).
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public final Map<String, String> bodyParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }
}
