// Stand-in written for this project for xUtils 2's HttpHandler: a running HttpUtils request.
// stop() cancels it; its callback then hears onStopped() and nothing more.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.callback.RequestCallBack;

import okhttp3.Call;
import okhttp3.Callback;

public class HttpHandler<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean finished;
    private volatile boolean stopped;
    private Call call;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /** Used by HttpUtils: tells onStart, then runs the call in the background. */
    public void start(Call call, Callback then) {
        this.call = call;
        post(false, RequestCallBack::onStart);
        call.enqueue(then);
    }

    public void stop() {
        if (stopped || finished) return;
        stopped = true;
        call.cancel();
        MAIN.post(callBack::onStopped);
    }

    /** Used by HttpUtils: runs a callback step on the main thread, unless the request was stopped. */
    public void post(boolean last, final Step<T> step) {
        if (last) finished = true;
        MAIN.post(() -> {
            if (!stopped) step.run(callBack);
        });
    }

    public interface Step<T> {
        void run(RequestCallBack<T> callBack);
    }
}
