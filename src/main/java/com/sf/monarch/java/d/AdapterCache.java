/*
 * Loads images into ImageViews on worker threads, trying three sources in order: the shared
 * in-memory cache keyed by ID, the cache file for that ID, and last an HTTPS download that fills
 * both caches. setImage wraps the view, ID and URL in an Image and submits a Loader. Whatever
 * bitmap the Loader finds is wrapped in a BitmapView and posted through a Handler to the thread
 * that built this object, where it is set on the view and NewsFragmentJ's adapter is told to
 * refresh. The arrayURL list, locked on itself, lets at most one task claim a given URL.
 */
package com.sf.monarch.java.d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.util.classes.CacheFile;
import com.util.classes.CacheMemory;
import com.util.classes.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class AdapterCache {

    /**
     * Each setImage call becomes one task here, so up to 128 loads run at once and the rest wait
     * in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(128);

    private CacheFile cacheFile;
    /**
     * URLs already claimed for download. An entry stays after a successful download or a non-200
     * reply, so later loads of that URL stop at the claim step; other failures remove it so it can
     * be tried again.
     */
    private ArrayList<String> arrayURL = new ArrayList<>();

    /**
     * Built with no Looper argument, so it posts to the thread that constructed this object, and
     * BitmapView touches the view on that thread.
     */
    private Handler handler = new Handler();
    private Activity activity;

    /**
     * Static, so every construction replaces the memory cache for all users of this class.
     */
    public static CacheMemory cacheMemory;

    public AdapterCache(Activity activity) {
        this.activity = activity;
        cacheFile = new CacheFile(activity);
        cacheMemory = new CacheMemory(CacheMemory.MemoryLimit.MEMORY64);
    }

    /**
     * strID keys both the memory cache and the file lookup; strURL is the download source and the
     * key in arrayURL.
     */
    class Image {
        private ImageView imageView;
        private String strID, strURL;

        public Image(ImageView imageView, String strID, String strURL) {
            this.imageView = imageView;
            this.strID = strID;
            this.strURL = strURL;
        }
    }

    /**
     * Returns at once; the view is filled later from whichever source the Loader finds first.
     */
    public void setImage(ImageView mView, String strID, String strURL) {
        Image image = new Image(mView, strID, strURL);
        Loader loader = new Loader(image);
        executorService.submit(loader);
    }

    class Loader implements Runnable {
        private Image image;

        public Loader(Image image) {
            this.image = image;
        }

        @Override
        public void run() {
            // Any exception thrown by the lookups, the decode or the download ends the task
            // silently with no image set.
            try {
                // Both caches are queried up front, so the file lookup happens even on a memory
                // hit.
                Bitmap bitmap = cacheMemory.getBitmap(image.strID);
                File file = cacheFile.getFile(image.strID);

                if (bitmap != null) {
                    Log.e("::_", "p1");
                    BitmapView bitmapView = new BitmapView(image, bitmap);
                    handler.post(bitmapView);
                } else if (file.exists()) {
                    Log.e("::_", "p2");
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    cacheMemory.put(bitmap, image.strID);
                    BitmapView bitmapView = new BitmapView(image, bitmap);
                    handler.post(bitmapView);
                } else {
                    Log.e("::_", "p3");
                    // Null means another task already claimed this URL or the download failed;
                    // nothing is posted, so the view keeps what it showed.
                    bitmap = getBitmap(image);
                    if (bitmap == null) {
                        return;
                    }
                    BitmapView bitmapView = new BitmapView(image, bitmap);
                    handler.post(bitmapView);
                }
            } catch (Exception e) {
            }
        }
    }

    class BitmapView implements Runnable {
        private Bitmap bitmap;
        private Image image;

        public BitmapView(Image image, Bitmap bitmap) {
            this.image = image;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // The refresh goes through the static adapter that NewsFragmentJ builds in its init,
            // so that fragment must have created its view first.
            image.imageView.setImageBitmap(bitmap);
            NewsFragmentJ.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Claims the URL, streams the response into a temporary file beside the ID's cache file,
     * renames it into place, decodes it and stores it in memory. Example: two rows sharing one URL
     * both miss the caches; the first to lock arrayURL downloads and the second gets null here.
     */
    private Bitmap getBitmap(Image image) {
        HttpsURLConnection connection = null;

        try {
            // each URL is downloaded only once
            synchronized (arrayURL) {
                if (!arrayURL.contains(image.strURL)) {
                    arrayURL.add(image.strURL);

                } else {
                    return null;
                }
            }

            File file = cacheFile.getFile(image.strID);
            connection = (HttpsURLConnection) new URL(image.strURL).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            // Connecting must finish within 750 ms and each read within 1500 ms; a timeout lands
            // in the catch below, which releases the URL for a retry.
            connection.setConnectTimeout(750);
            connection.setReadTimeout(1500);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.connect();

            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }

            // Written under another name and renamed when whole, so a load of the same ID meanwhile
            // never decodes a half-written file.
            InputStream is = connection.getInputStream();
            File tmp = new File(file.getAbsolutePath() + ".tmp");
            OutputStream os = new FileOutputStream(tmp);
            Storage.saveFile(is, os);
            os.close();
            is.close();
            tmp.renameTo(file);

            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            cacheMemory.put(bitmap, image.strID);
            // Returns the bitmap read back from the memory cache rather than the local one.
            return cacheMemory.getBitmap(image.strID);
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }

            // Errors whose text names FileNotFoundException or MalformedURLException keep the URL
            // claimed; any other, including the ClassCastException an http URL raises at the cast
            // above, removes it.
            if (!e.toString().contains("FileNotFoundException") && !e.toString().contains("MalformedURLException")) {
                synchronized (arrayURL) {
                    arrayURL.remove(image.strURL);
                }
            }
        }
        return null;
    }

}
