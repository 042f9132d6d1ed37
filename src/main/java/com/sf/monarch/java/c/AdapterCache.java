package com.sf.monarch.java.c;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.sf.monarch.java.MainActivityJ;
import com.util.classes.BitmapFactoryOptions;
import com.util.classes.CacheFile;
import com.util.classes.CacheMemory;
import com.util.classes.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Loads row images off the UI thread. It checks memory first, then the file cache, then downloads
 * over HTTPS, and posts results back through a Handler.
 */
public class AdapterCache {

    // Maps image views to image ids
    public static Map<ImageView, String> map = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Holds URLs being downloaded or failed for good. A listed URL is never fetched again until a
     * transient failure removes it.
     */
    public static ArrayList<String> arrayURL = new ArrayList<>();

    private ExecutorService executorService;
    /**
     * Binds to the looper of the constructing thread, so the constructor must run on the main
     * thread for BitmapView to touch views.
     */
    private Handler handler = new Handler();

    private Activity activity;
    private CacheFile cacheFile;
    /**
     * Static and replaced by every new AdapterCache, so building another adapter drops all earlier
     * memory entries.
     */
    public static CacheMemory cacheMemory;

    public AdapterCache(Activity a) {

        // Allows up to 128 downloads at once.
        executorService = Executors.newFixedThreadPool(128);

        activity = a;
        cacheFile = new CacheFile(a);
        cacheMemory = new CacheMemory(CacheMemory.MemoryLimit.MEMORY64);
    }

    /**
     * The map entry is written before the load is queued. A later call for the same view overrides
     * it, and older loaders then stop.
     */
    public void setImage(ImageView iImageView, String iStrID, String iStrURL) {
        // Remember which image id belongs to this ImageView
        map.put(iImageView, iStrID);
        // Create an Image only with id & url
        Image image = new Image(iImageView, iStrID, iStrURL);
        // Run an executorService to handle
        Loader loader = new Loader(image);
        executorService.submit(loader);
    }

    /**
     * Returns null when the URL is already listed, the response is not 200, or anything throws.
     */
    private Bitmap getBitmap(Image iImage) {
        HttpsURLConnection connection = null;
        try {

            // Skip urls that are already being loaded or have failed before
            synchronized (arrayURL) {
                if ( arrayURL.contains(iImage.strURL) ) return null;
                else arrayURL.add(iImage.strURL);
            }
            // Get file
            File file = cacheFile.getFile(iImage.strID);
            // Open https connection
            connection = (HttpsURLConnection)(new URL(iImage.strURL)).openConnection();
            // Define https request method
            connection.setRequestMethod("GET");
            // Enable https input (this means you'll receive response data)
            connection.setDoInput(true);
            // We don't send data
            connection.setDoOutput(false);
            // Connect timeout in ms
            connection.setConnectTimeout(750);
            // Read timeout in ms
            connection.setReadTimeout(1500);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            // Https connection
            connection.connect();
            int iResponseCode = connection.getResponseCode();

            // Check if given responseCode is OK(200)
            // Otherwise disconnect
            if ( iResponseCode != HttpsURLConnection.HTTP_OK ) {
                // The URL stays listed, so a non-200 response is not retried.
                connection.disconnect();
                return null;
            }

            // Prepare stream to read input
            InputStream inputStream = connection.getInputStream();
            // Prepare stream to write output
            OutputStream outputStream = new FileOutputStream(file);
            // Start reading from input and writing to file
            Storage.saveFile(inputStream, outputStream);
            // Close write output stream
            outputStream.close();

            // Decode Bitmap from the saved file
            Bitmap b = BitmapFactoryOptions.decode(file, ((MainActivityJ) MainActivityJ.activity).sizeFromDensity());
            // Add it to cache memory
            cacheMemory.put(b, iImage.strID);
            // Return the Bitmap from cache memory
            return cacheMemory.getBitmap(iImage.strID);
        } catch (Exception iE) {
            if ( connection != null ) connection.disconnect();
            // Missing files and malformed URLs are treated as permanent and stay listed. Other
            // errors unlist the URL so a later setImage retries it.
            if ( !(iE.toString().contains("FileNotFoundException") || iE.toString().contains("MalformedURLException")) ) {
                synchronized (arrayURL) {
                    arrayURL.remove(iImage.strURL);
                }
            }
            return null;
        }
    }

    //region ******************************* Runnable

    class BitmapView implements Runnable {

        private Image image;
        private Bitmap bitmap;

        public BitmapView(Image iImage, Bitmap iBitmap) {
            image = iImage;
            bitmap = iBitmap;
        }

        @Override
        public void run() {

            // The view was rebound to another id while this task waited, so the bitmap must not be
            // set.
            if (isImageExist(image)) return;

            // Only set the bitmap if its id is still listed
            for (String s : MarketFragmentJ.arrayIndex) {
                if ( s.equalsIgnoreCase(image.strID) ) {
                    image.imageView.setImageBitmap(bitmap);
                    break;
                }
            }
        }
    }

    class Loader implements Runnable {

        private Image image;

        public Loader(Image iImage) {
            image = iImage;
        }

        @Override
        public void run() {

            try {
                // Base checks
                if (isImageExist(image)) return;

                Bitmap memoryBitmap = cacheMemory.getBitmap(image.strID);
                File file = cacheFile.getFile(image.strID);
                // Check if it's in memory
                if (memoryBitmap != null) {
                    BitmapView task = new BitmapView(image, memoryBitmap);
                    handler.post(task);
                } else if (file.exists()) {
                    // It's already in storage
                    memoryBitmap = BitmapFactoryOptions.decode(file, ((MainActivityJ) MainActivityJ.activity).sizeFromDensity());
                    cacheMemory.put(memoryBitmap, image.strID);
                    memoryBitmap = cacheMemory.getBitmap(image.strID);
                    BitmapView task = new BitmapView(image, memoryBitmap);
                    handler.post(task);
                } else {
                    Bitmap downloadBitmap = getBitmap(image);
                    if(downloadBitmap == null) {
                        cacheMemory.put(null, image.strID);
                        return;
                    }
                    // There is no break, so duplicate matching ids post the same bitmap more than
                    // once. BitmapView checks the view again on the UI thread.
                    for (String s : MarketFragmentJ.arrayIndex) {
                        if ( s.equalsIgnoreCase(image.strID) ) {
                            BitmapView task = new BitmapView(image, downloadBitmap);
                            handler.post(task);
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    //endregion

    //region ******************************* Inner class

    class Image {

        private String strURL;
        private String strID;
        private ImageView imageView;

        public Image(ImageView iImageView, String iStrID, String iStrURL) {
            imageView = iImageView;
            strID = iStrID;
            strURL = iStrURL;
        }
    }

    //endregion

    //region ******************************* Other methods

    // True when the view no longer belongs to this image's id
    private boolean isImageExist(Image iImage) {
        String tag = map.get(iImage.imageView);
        return tag == null || !tag.equals(iImage.strID);
    }

    //endregion
}
