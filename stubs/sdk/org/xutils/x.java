// Stand-in written for this project for xUtils 3's entry class x: x.http() sends RequestParams over
// okhttp3 and reports to a Callback.CommonCallback on the main thread. A failed answer reaches
// onError as an exception whose text ends with "result:" and the response body.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class x {
    private static final Http HTTP = new Http();

    private x() {
    }

    public static Http http() {
        return HTTP;
    }

    public static final class Http {
        private final OkHttpClient client = new OkHttpClient();
        private final Handler main = new Handler(Looper.getMainLooper());

        public void post(RequestParams params, final Callback.CommonCallback<String> callback) {
            client.newCall(params.build("POST")).enqueue(new okhttp3.Callback() {
                public void onFailure(Call call, IOException e) {
                    finish(callback, null, e);
                }

                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        String body = r.body().string();
                        if (r.isSuccessful()) finish(callback, body, null);
                        else finish(callback, null, new IOException("errorCode: " + r.code() + ", errorMsg: " + r.message() + ", result:" + body));
                    } catch (IOException e) {
                        finish(callback, null, e);
                    }
                }
            });
        }

        private void finish(final Callback.CommonCallback<String> callback, final String result, final Throwable error) {
            main.post(() -> {
                // isOnCallback is always false here, while xUtils passes true when the error was
                // thrown by onSuccess itself and reports it through onError.
                if (error == null) callback.onSuccess(result);
                else callback.onError(error, false);
                callback.onFinished();
            });
        }
    }
}
