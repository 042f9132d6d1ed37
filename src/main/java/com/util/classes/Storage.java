/*
 * Copies byte streams in 1 KB chunks. saveFile writes one stream into another and leaves closing
 * both to the caller. savePdf writes a stream into a file in the app's private storage, replacing
 * any file of that name, and closes both through try-with-resources.
 */
package com.util.classes;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Storage {

    public static void saveFile(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) { }
    }

    public static void savePdf(Activity activity, InputStream inputStream, String fileName) {
        try (InputStream input = inputStream;
             FileOutputStream fileOutputStream =  activity.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // A read of zero bytes also ends this loop, whereas saveFile keeps looping until read
            // returns -1.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // A failed save leaves no truncated file behind.
            activity.deleteFile(fileName);
        }
    }

}
