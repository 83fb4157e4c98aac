/*
 * Writes a string as UTF-8 bytes into a named file inside the app's internal files directory,
 * replacing any earlier content, and logs an IOException instead of throwing it.
 */
package com.misavio.bfsy.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把文本写到本应用自己的文件目录下 (别的应用读不到)
 */
public class FileService {

    private final Context context;

    public FileService(Context context) {
        this.context = context;
    }

    public void saveToSDCard(String name, String content) {
        File dir = context.getFilesDir();
        try {
            // mkdirs returns false when the directory already exists; its result is ignored, and a
            // directory that cannot be made shows up as an IOException below.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            L.e("saveToSDCard " + name + ": " + e);
        }
    }
}
