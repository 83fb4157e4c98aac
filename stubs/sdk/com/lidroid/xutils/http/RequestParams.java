// Stand-in written for this project for xUtils 2's RequestParams: a request's form fields, which the
// request cache (utils/Cache, DatabaseHelper) keys by.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    /**
     * Callers put fields straight into this map; xUtils 2 adds them through addBodyParameter
     * instead.
     */
    public final Map<String, String> bodyParams = new LinkedHashMap<>();
}
