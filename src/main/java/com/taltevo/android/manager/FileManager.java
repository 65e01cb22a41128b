/*
 * Defines the app's folder layout as paths relative to a storage root and hands out files and
 * folders built from it. Most getters resolve a folder through FileUtils.getDir and, where a name
 * is given, a child file inside it. ClearCache empties the app folders, resets two stored
 * preference values and then sweeps the internal and external cache folders through clearAppCache
 * and clearCacheFolder.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class FileManager {

	private static final String TAG = FileManager.class.getSimpleName();
	
	/**
	 * Every folder below is this root plus a suffix; PATH_FILES has no trailing slash, and
	 * FileDownloadManager uses it as a public download folder.
	 */
	public static final String PATH_ROOT = "taltevo/Android_HuiMengWuYe/";
	private static final String PATH_AVATAR = PATH_ROOT + "avatar/";
	private static final String PATH_TEMP_FILE = PATH_ROOT + "temp/";
	private static final String PATH_VOICE_FILE = PATH_ROOT + "voice/";
	private static final String PATH_CACHE_PICTURE = PATH_ROOT + "cache_pictures/";
	private static final String PATH_DEVELOPER_FILE = PATH_ROOT + "developer/";
	private static final String PATH_WEB_FILE = PATH_ROOT + "web/";
	private static final String PATH_RESOURCES = PATH_ROOT + "resources/";
	public static final String PATH_FILES = PATH_ROOT + "files";
	private static final String PATH_LOG = PATH_ROOT + "log/";
	public static final String PATH_CRASH_FILE = PATH_ROOT + "crash/";


	public static void createRootFile() {
		// Nothing is created when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			FileUtils.mkdirs(file, PATH_ROOT);
			FileUtils.mkdirs(file, PATH_FILES);
		}
	}

	public static File getAvatarFile(final Context context,
			final String fileName) {
		File dir = FileUtils.getDir(context, PATH_AVATAR);
        return new File(dir, fileName);
	}
	
	public static File getCachePicFile(final Context context, final String fileName) {
    	// The name is replaced by its hash code in decimal, e.g. "a" becomes 97, so any string
    	// such as a URL maps to a fixed file name made of digits and at most a minus sign.
    	String uniname = String.valueOf(fileName.hashCode());
        File dir = FileUtils.getDir(context, PATH_CACHE_PICTURE);
        return new File(dir, uniname);
    }

    public static File getTempFile(final Context context, final String fileName) {
        return new File(getTempFileDir(context), fileName);
    }

    public static File getTempFileDir(final Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }

	public static File getCrashFileDir(final Context context) {
		return FileUtils.getDir(context, PATH_CRASH_FILE);
	}

	public static File getVoiceFileDir(final Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }

	public static File getFilesDir(final Context context) {
		return FileUtils.getDir(context, PATH_FILES);
	}

	public static File getDeveloperFileDir(final Context context) {
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

	public static File getWebFileDir(final Context context) {
            return FileUtils.getDir(context, PATH_WEB_FILE);
    }

	public static File getResourceFile(final Context context, final String fileName) {
		return new File(getResourceFileDir(context), fileName);
	}

	public static File getResourceFileDir(final Context context) {
		return FileUtils.getDir(context, PATH_RESOURCES);
	}

    public static String getLogFolder(final Context context) {
        return FileUtils.getDir(context, PATH_LOG).getAbsolutePath();
    }
    
    /**
     * 清除app缓存
     */
    private static void clearAppCache(final Context context) {
        // One timestamp is taken before the sweep so files written while it runs are newer and
        // kept.
        long curTime = System.currentTimeMillis();
        //清除/data/data/com.xxx.xxx/files下的内容
        clearCacheFolder(context.getFilesDir(), curTime);
        //清除/data/data/com.xxx.xxx/cache下的内容
        clearCacheFolder(context.getCacheDir(), curTime);
        // getExternalCacheDir exists from Froyo on, so older devices skip the external sweep.
        if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
        	//清除外部缓存目录下的内容
            clearCacheFolder(context.getExternalCacheDir(), curTime);
        }
    }

    /**
     * 清除该文件目录下的文件
     */
    private static int clearCacheFolder(final File dir, final long curTime) {
        int deletedFiles = 0;
        
        // A null or non-directory argument deletes nothing and returns 0; an exception ends the
        // sweep of this folder and returns the count so far.
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Children are emptied first because File.delete removes a directory only
                        // when it is empty.
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
        
        return deletedFiles;
    }

    /**
     * 检查SDK版本是否支持
     */
    private static boolean isMethodsCompat(final int versionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= versionCode;
    }
    
    /**
     * 创建照片或图片路径
     */
    public static String createImagePath(final Context context) {
    	// Only the parent folders are created; the image file itself is left for the caller, and
    	// its name carries the current time in milliseconds.
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+PATH_CACHE_PICTURE+"picture_"+System.currentTimeMillis()+".jpg";
    	
        File file = new File(path);
        if(!file.exists()) {
        	File parentFile = file.getParentFile();
        	parentFile.mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + path);
        
        return path;
    }
    
    public static boolean ClearCache(final Context context) {
		// Returns true only if every step below finishes without throwing; any exception stops the
		// remaining steps and yields false.
		boolean isClear = false;
		try {
			FileUtils.clearChildFile(PATH_AVATAR);
			FileUtils.clearChildFile(PATH_TEMP_FILE);
			FileUtils.clearChildFile(PATH_CACHE_PICTURE);
			FileUtils.clearChildFile(PATH_CRASH_FILE);
			FileUtils.clearChildFile(PATH_VOICE_FILE);
			FileUtils.clearChildFile(PATH_DEVELOPER_FILE);
			FileUtils.clearChildFile(PATH_RESOURCES);
			FileUtils.clearChildFile(PATH_FILES);
			// The stored JS cache version and the disclaimer-accepted flag are both reset to empty
			// strings along with the files.
			SharedPreferenceManager.saveJsCacheVersion(context,"");
			clearAppCache(context);
			FileUtils.delFiles(context.getExternalCacheDir());
			LocalPreferences.saveString(context,BrowserPerferences.KEY_DISCLAIMER_ACCEPTED,"");
			isClear = true;
		} catch (Exception e) {
		}
		return isClear;
	}
}
