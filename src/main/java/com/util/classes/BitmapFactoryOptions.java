package com.util.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files sampled down, so that neither side is much larger than the size asked.
 */
public class BitmapFactoryOptions {

    /** The file's image with its longer side at most about maxPixels, or null when it can't be read. */
    public static Bitmap decode(File file, int maxPixels) {
        if (file == null || !file.exists()) return null;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);

        int sample = 1;
        while (maxPixels > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPixels) sample *= 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
