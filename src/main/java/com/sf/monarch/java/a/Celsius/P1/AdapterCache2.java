/*
 * Loads images for list rows off the main thread and caches them by ID, both in memory and in
 * files. setImage wraps the view, ID and URL in an Image and queues a Loader. The Loader tries
 * memory, then the cache file, then a download, and posts a BitmapView to the handler so the view
 * is set on the handler's thread. cacheMemory is static so callers can check it synchronously
 * before queuing.
 */
package com.sf.monarch.java.a.Celsius.P1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.util.classes.BitmapFactoryOptions;
import com.util.classes.CacheFile;
import com.util.classes.CacheMemory;
import com.util.classes.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class AdapterCache2 {

    /**
     * Static and replaced by every constructor call, so the newest instance's cache is the one all
     * callers see.
     */
    public static CacheMemory cacheMemory;
    private CacheFile cacheFile;
    private ExecutorService executorService;
    /**
     * URLs whose download has started, guarded by locking on the list itself. Entries stay after
     * success and after a non-200 reply, so this instance never fetches them again. Only
     * exceptions other than the two named in the catch remove an entry and allow a retry.
     */
    private ArrayList<String> arrayURL;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this object.
     */
    private Handler handler;
    private Activity activity;

    class Image {
        private ImageView imageView;
        private String strID;
        private String strURL;
        public Image(ImageView imageView, String strID, String strURL) {
            this.imageView = imageView;
            this.strID = strID;
            this.strURL = strURL;
        }
    }

    public AdapterCache2(Activity activity) {
        executorService = Executors.newFixedThreadPool(128);
        arrayURL = new ArrayList<>();
        handler = new Handler();
        this.activity = activity;
        cacheFile = new CacheFile(activity);
        cacheMemory = new CacheMemory(CacheMemory.MemoryLimit.MEMORY64);
    }

    class BitmapView implements Runnable {

        private Image image;
        private Bitmap bitmap;

        public BitmapView(Image image, Bitmap bitmap) {
            this.image = image;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            image.imageView.setImageBitmap(bitmap);
        }

    }

    class Loader implements Runnable {

        private Image image;

        public Loader(Image image) {
            this.image = image;
        }

        @Override
        public void run() {

            try {

                // A file hit is decoded and put into memory, so the next request for that ID is
                // answered by the first check.
                Bitmap bitmap = cacheMemory.getBitmap(image.strID);
                File fileImage = cacheFile.getFile(image.strID);

                if (bitmap != null) {
                    BitmapView bitmapView = new BitmapView(image, bitmap);
                    handler.post(bitmapView);
                    return;
                }

                if (fileImage.exists()) {
                    Bitmap bitmapFromFile = BitmapFactoryOptions.decode(fileImage, 1080);
                    cacheMemory.put(bitmapFromFile, image.strID);
                    BitmapView bitmapView = new BitmapView(image, bitmapFromFile);
                    handler.post(bitmapView);
                    return;
                }

                Bitmap internetBitmap = getBitmap(image);
                // Null means the URL was already claimed, the reply was not 200, or the download
                // failed. The view is then left as it is.
                if (internetBitmap == null) return;

                BitmapView bitmapView = new BitmapView(image, internetBitmap);
                handler.post(bitmapView);

            } catch (Exception ignored) {
            }

        }
    }

    public void setImage(final ImageView imageView, String strID, String strURL) {
        Image image = new Image(imageView, strID, strURL);
        Loader loader = new Loader(image);
        executorService.submit(loader);
    }

    private Bitmap getBitmap(Image image) {

        HttpsURLConnection connection = null;
        Bitmap bitmap;

        try {

            // Checking and adding under one lock means two loaders for the same URL cannot both
            // download; the second gets null.
            synchronized (arrayURL) {
                if (arrayURL.contains(image.strURL)) return null;
                arrayURL.add(image.strURL);
            }
            File fileImage = cacheFile.getFile(image.strID);
            URL url = new URL(image.strURL);

            // The cast limits this to HTTPS. A plain http URL throws ClassCastException, and the
            // catch clears it for a later retry, as it does for a connect timeout of 750 ms or a
            // read timeout of 1500 ms.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(750);
            connection.setReadTimeout(1500);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }

            // The body is written to the cache file first and then decoded from it with the same
            // call the file path uses, so downloaded and disk images decode alike.
            InputStream inputStream = connection.getInputStream();
            OutputStream fileOutputStream = new FileOutputStream(fileImage);
            Storage.saveFile(inputStream, fileOutputStream);
            fileOutputStream.close();

            Bitmap bitmapFromFile = BitmapFactoryOptions.decode(fileImage, 1080);
            cacheMemory.put(bitmapFromFile, image.strID);
            bitmap = cacheMemory.getBitmap(image.strID);

        } catch (Exception e) {

            if (connection != null) connection.disconnect();

            // missing or malformed URLs are not retried
            if (!e.toString().contains("FileNotFoundException")) {
                if (!e.toString().contains("MalformedURLException")) {
                    synchronized (arrayURL) {
                        arrayURL.remove(image.strURL);
                    }
                }
            }

            return null;

        }

        return bitmap;

    }

}
