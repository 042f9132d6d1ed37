/*
 * Downloads an image over HTTPS into a cache file and decodes it into a Bitmap, or decodes a
 * stored file without using the network. getBitmap downloads on every call, overwrites the file
 * named by filename, then decodes from that file; a later bitmap call with the same filename reads
 * it back. Both methods replace the static cacheFile and return null on any exception.
 */
package com.util.classes;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sf.monarch.java.MainActivityJ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetch image from URL.
 * Cache to a file for reuse
 * */
public class Image {

    /**
     * Shared by both methods and reassigned on every call, so it reflects only the most recent
     * activity.
     */
    static CacheFile cacheFile;
    public static Bitmap getBitmap(Activity activity, String stringURL, String filename) {

         HttpsURLConnection connector = null; // get, decode, store

        try {

            cacheFile= new CacheFile(activity);
            File cachedFile= cacheFile.getFile(filename);

            URL url = new URL(stringURL);
            connector = (HttpsURLConnection) url.openConnection();

            connector.setRequestMethod("GET");
            connector.setDoInput(true);
            connector.setDoOutput(false);
            // Short timeouts make a slow server fail fast with null instead of blocking.
            connector.setConnectTimeout(750);  // 750 ms
            connector.setReadTimeout(1500); // 1500 ms
            connector.setDefaultUseCaches(false);
            connector.setUseCaches(false);

            connector.connect();

            int response= connector.getResponseCode();
            // A non-200 response returns before the file is opened for writing, so an existing
            // file with that name is left unchanged.
            if(response != HttpURLConnection.HTTP_OK) { connector.disconnect(); return null; }

            InputStream input= connector.getInputStream();
            OutputStream output= new FileOutputStream(cachedFile);

            Storage.saveFile(input, output);
            output.close();

            // Decoding reads back the file just written. The size comes from
            // MainActivityJ.activity, which must hold a MainActivityJ, or the cast throws and null
            // is returned.
            return BitmapFactoryOptions.decode(cachedFile, ((MainActivityJ) MainActivityJ.activity).sizeFromDensity());

        } catch(Exception exception) {

            if (connector != null) { connector.disconnect(); }
            return null;
        }
    }

    public static Bitmap bitmap(Activity activity, String filename) {

        try {

            cacheFile= new CacheFile(activity);
            File cachedFile= cacheFile.getFile(filename);

            ((MainActivityJ) MainActivityJ.activity).sizeFromDensity();
            return BitmapFactoryOptions.decode(cachedFile, 1080);
        } catch (Exception exception) {

            return null;
        }
    }
}
