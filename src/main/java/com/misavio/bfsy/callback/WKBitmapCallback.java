package com.misavio.bfsy.callback;

import android.graphics.Bitmap;

/**
 * Delivers a Bitmap result to the caller through a single method.
 */
public interface WKBitmapCallback {
    void onCall(Bitmap callback);
}
