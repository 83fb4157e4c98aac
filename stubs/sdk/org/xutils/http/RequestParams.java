// Stand-in written for this project for xUtils 3's RequestParams: URL, headers and body of an
// x.http() request.
package org.xutils.http;

import org.xutils.http.body.MultipartBody;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {
    private final Request.Builder request;
    private MultipartBody body;

    public RequestParams(String uri) {
        request = new Request.Builder().url(uri);
    }

    public void addHeader(String name, String value) {
        request.addHeader(name, value);
    }

    public void setRequestBody(MultipartBody body) {
        this.body = body;
    }

    /** Every caller asks for multipart/form-data, the one kind of body this stand-in sends. */
    public void setMultipart(boolean multipart) {
    }

    public Request build(String method) {
        return request.method(method, body == null ? RequestBody.create(null, new byte[0]) : body.toRequestBody()).build();
    }
}
