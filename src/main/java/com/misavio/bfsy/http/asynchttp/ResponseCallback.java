package com.misavio.bfsy.http.asynchttp;

import java.io.InputStream;
import java.net.CookieStore;
import java.net.URL;

/**
 * AsyncHttpConnection calls only the String overload, always with a null cookieStore; code is the
 * HTTP status, or 1001/1002 on failure.
 */
public interface ResponseCallback {

    /**
     * @param cookieStore cookies data
     * @param message     response body
     * @param url         the url request to
     * @param code        the response code
     */
    void onResponse(CookieStore cookieStore, String message, URL url, int code);

    /**
     * @param cookieStore cookies data
     * @param inputStream response body
     * @param url         the url request to
     * @param code        the response code
     */
    void onResponse(CookieStore cookieStore, final InputStream inputStream, URL url, int code);

}
