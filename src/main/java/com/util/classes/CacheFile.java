package com.util.classes;

import android.content.Context;

import java.io.File;

/**
 * Named files in the app's cache folder (downloaded images, the banner).
 */
public class CacheFile {

    private final File folder;

    public CacheFile(Context context) {
        folder = context.getCacheDir();
        folder.mkdirs();
    }

    /** The file for name; it may not exist yet. Characters unfit for a file name become "_". */
    public File getFile(String name) {
        return new File(folder, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public boolean remove(String name) {
        return getFile(name).delete();
    }
}
