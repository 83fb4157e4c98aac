// Stand-in written for this project for xUtils 2's HttpUtils: file downloads (resumed with a Range
// header) over okhttp3, reporting to a RequestCallBack on the main thread, and the memory cache of
// request bodies that utils/Cache reads (no request of this build fills it).
package com.lidroid.xutils;

import android.os.SystemClock;
import android.util.LruCache;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    /** What a resumed download hears when the server has no bytes left to send (HTTP 416). */
    private static final String DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final LruCache<String, String> CACHE = new LruCache<>(64);

    public static LruCache<String, String> getHttpCache() {
        return CACHE;
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long have = autoResume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (have > 0) request.header("Range", "bytes=" + have + "-");
        final HttpHandler<File> h = new HttpHandler<>(callBack);
        h.start(CLIENT.newCall(request.build()), new Callback() {
            public void onFailure(Call call, IOException e) {
                fail(h, new HttpException(e), e.toString());
            }

            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (r.code() == 416 && have > 0) {
                        fail(h, new HttpException(416, DOWNLOADED_COMPLETELY), DOWNLOADED_COMPLETELY);
                        return;
                    }
                    if (!r.isSuccessful()) {
                        fail(h, new HttpException(r.code(), r.message()), r.message());
                        return;
                    }
                    boolean append = r.code() == 206;
                    long done = append ? have : 0;
                    long length = r.body().contentLength();
                    long total = length < 0 ? -1 : length + done;
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null) dir.mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buf = new byte[8192];
                        long shown = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Progress goes out at most every 300 ms here, whereas xUtils 2 paces
                            // onLoading by the callback's rate, 1000 ms unless changed.
                            if (SystemClock.uptimeMillis() - shown >= 300) {
                                shown = SystemClock.uptimeMillis();
                                loading(h, total, done);
                            }
                        }
                    }
                    loading(h, total < 0 ? done : total, done);
                    h.post(true, cb -> cb.onSuccess(new ResponseInfo<>(file)));
                } catch (IOException e) {
                    fail(h, new HttpException(e), e.toString());
                }
            }
        });
        return h;
    }

    private static void loading(HttpHandler<File> h, long total, long current) {
        h.post(false, cb -> cb.onLoading(total, current, false));
    }

    private static <T> void fail(HttpHandler<T> h, HttpException error, String msg) {
        h.post(true, cb -> cb.onFailure(error, msg));
    }
}
