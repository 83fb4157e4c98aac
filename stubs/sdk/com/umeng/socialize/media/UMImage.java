// Stand-in written for this project for Umeng share's UMImage: a picture to share (no platform is
// reachable here, so nothing reads it).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
