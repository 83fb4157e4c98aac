// Stand-in written for this project for zhy okhttputils' RequestCall: runs a built request, either
// on the calling thread (execute()) or in the background with a callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return CLIENT.newCall(request).execute();
    }

    public void execute(final FileCallBack callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.deliver(call, null, e);
            }

            public void onResponse(Call call, Response response) {
                callback.save(call, response);
            }
        });
    }
}
