// Stand-in written for this project for zhy okhttputils' OkHttpUtils: builds okhttp3 GET requests.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

public class OkHttpUtils {
    public static GetBuilder get() {
        return new GetBuilder();
    }
}
