// Stand-in written for this project for xUtils 3's MultipartBody: request fields (File values are
// sent as file parts, text as UTF-8) turned into an okhttp3 multipart/form-data body.
package org.xutils.http.body;

import org.xutils.common.util.KeyValue;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartBody {
    private final List<KeyValue> fields;

    /**
     * The charset is ignored here, while xUtils' MultipartBody uses it for its text parts.
     */
    public MultipartBody(List<KeyValue> fields, String charset) {
        this.fields = fields;
    }

    public RequestBody toRequestBody() {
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
