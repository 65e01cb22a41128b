/*
 * Creates and empties folders. getDir picks external storage when mounted and internal files
 * otherwise, mkdirs builds any missing parents, and delFiles recurses depth first.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static File mkdirs(File parent, String path) {
        File dir = new File(parent, path);
        // The File is returned whether or not mkdirs created anything; a folder that already
        // exists is simply returned.
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder at this path under external storage when it is mounted, else under the app's
     * files dir; created when missing.
     */
    public static File getDir(Context context, String path) {
        File parent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return mkdirs(parent, path);
    }

    /**
     * Empties the folder at this path under external storage; an absent folder is left alone.
     */
    public static void clearChildFile(String path) {
        delFiles(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void delFiles(File dir) {
        // listFiles gives null for a missing path or a plain file, so both end the recursion here.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because delete removes only empty folders.
            delFiles(child);
            child.delete();
        }
    }
}
