// Stand-in written for this project for xUtils 3's MultipartBody: request fields (File values are
// sent as file parts, text as UTF-8) turned into an okhttp3 body.
package org.xutils.http.body;

import org.xutils.common.util.KeyValue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartBody {
    private final List<KeyValue> fields;
    private final Charset charset;

    public MultipartBody(List<KeyValue> fields, String charset) {
        this.fields = fields;
        this.charset = Charset.forName(charset);
    }

    /** multipart/form-data, or (multipart false) a url-encoded form of the fields that are not files */
    public RequestBody toRequestBody(boolean multipart) {
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder(charset);
            for (KeyValue kv : fields) if (!(kv.value instanceof File)) form.add(kv.key, String.valueOf(kv.value));
            return form.build();
        }
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        for (KeyValue kv : fields) {
            if (kv.value instanceof File) {
                File f = (File) kv.value;
                body.addFormDataPart(kv.key, f.getName(), RequestBody.create(MediaType.get("application/octet-stream"), f));
            } else {
                body.addFormDataPart(kv.key, String.valueOf(kv.value));
            }
        }
        return body.build();
    }
}
