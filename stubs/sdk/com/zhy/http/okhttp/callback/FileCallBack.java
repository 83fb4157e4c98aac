// Stand-in written for this project for zhy okhttputils' FileCallBack: saves a response body as
// destFileDir/destFileName and reports the file, or the error, on the main thread.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    public void save(Call call, Response response) {
        File file = new File(destFileDir, destFileName);
        try (Response r = response) {
            if (!r.isSuccessful()) throw new IOException("request failed with code " + r.code());
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            deliver(call, file, null);
        } catch (IOException e) {
            deliver(call, null, e);
        }
    }

    public void deliver(final Call call, final File file, final Exception error) {
        MAIN.post(() -> {
            // The id is always 0 here, while okhttputils passes the id set on the request and also
            // reports download progress through inProgress, which this stub lacks.
            if (error == null) onResponse(file, 0);
            else onError(call, error, 0);
        });
    }
}
