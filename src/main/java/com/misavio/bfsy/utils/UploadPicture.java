/*
 * Lets the user pick one picture through the system content picker and turns it into a JPEG file
 * in the app cache. start() fires the request, and the activity must pass its own onActivityResult
 * arguments into this object's onActivityResult. That method decodes the picture, centre-crops it
 * if asked, writes it, keeps the path in photoPath and hands the same path to the callback.
 */
package com.misavio.bfsy.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.misavio.bfsy.callback.SimpleCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从相册选一张图片, 存成文件(photoPath)后回调
 */
public class UploadPicture {

    /**
     * The activity's onActivityResult can forward every result here, because results with any
     * other request code are ignored.
     */
    private static final int REQUEST_PICK = 0x51;

    public String photoPath;

    public void start(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** crop: 裁成居中的正方形(头像) */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean crop, SimpleCallback callback) {
        // A cancelled pick or an empty result returns silently, with no toast and no callback.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                T.toast("图片读取失败");
                return;
            }
            if (crop) {
                // The square side is the shorter edge, centred on the longer one. For an 800×600
                // picture, size is 600 and the crop starts at x 100, y 0.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            }
            // A time-stamped name keeps earlier uploads in the cache from being overwritten.
            File file = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // photoPath is only set on success, so after a failure it still holds the previous
            // file, or null.
            photoPath = file.getPath();
            callback.onCall(photoPath);
        } catch (IOException e) {
            T.toast("图片读取失败");
        }
    }
}
