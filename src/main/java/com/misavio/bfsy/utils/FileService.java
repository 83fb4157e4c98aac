/*
 * Writes a string as UTF-8 to a named file, replacing any earlier content. It uses the external
 * storage root when media is mounted and the app's private files directory otherwise; a write
 * error is only logged.
 */
package com.misavio.bfsy.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把文本写到SD卡根目录下的文件
 */
public class FileService {

    private final Context context;

    public FileService(Context context) {
        this.context = context;
    }

    public void saveToSDCard(String name, String content) {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getFilesDir();
        }
        try {
            // Makes sure the chosen directory exists before the file is opened.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            L.e("saveToSDCard " + name + ": " + e);
        }
    }
}
