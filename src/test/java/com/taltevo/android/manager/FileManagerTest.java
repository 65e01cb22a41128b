/*
 * Robolectric tests for FileManager's path helpers and its ClearCache. Each folder getter must
 * create its directory under PATH_ROOT inside the app's files dir while external storage is not
 * mounted, and under PATH_ROOT on external storage once it is. Cache picture files must be derived
 * from the URL alone. ClearCache must delete files across the app's folders, keep the FileManager
 * folders but leave them empty, and set two preference keys to the empty string.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calling the getters is what creates the folders. For getters that return a file, the parent
     * is checked; getLogFolder returns a String, so it is wrapped.
     */
    private File[] folders() {
        return new File[]{
                FileManager.getAvatarFile(app, "a.png").getParentFile(),
                FileManager.getCachePicFile(app, "http://x/a.png").getParentFile(),
                FileManager.getTempFile(app, "t").getParentFile(),
                FileManager.getCrashFileDir(app),
                FileManager.getVoiceFileDir(app),
                FileManager.getFilesDir(app),
                FileManager.getDeveloperFileDir(app),
                FileManager.getWebFileDir(app),
                FileManager.getResourceFile(app, "r").getParentFile(),
                new File(FileManager.getLogFolder(app)),
        };
    }

    @Test
    public void foldersAreMadeUnderExternalStorageWhenMountedElseFilesDir() {
        // Before the state is set to mounted, every folder must fall under files dir/PATH_ROOT.
        for (File folder : folders()) {
            assertTrue(folder.isDirectory());
            assertTrue(folder.getPath(), folder.getPath().startsWith(new File(app.getFilesDir(), FileManager.PATH_ROOT).getPath()));
        }
        // The same getters must now resolve under external storage, so the location has to be
        // chosen on each call rather than fixed by the first call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
        for (File folder : folders()) {
            assertTrue(folder.isDirectory());
            assertTrue(folder.getPath(), folder.getPath().startsWith(root.getPath()));
        }
    }

    @Test
    public void cachePicFileAndImagePath() {
        // The same URL must map to an equal File, and a different URL to a different one.
        assertEquals(FileManager.getCachePicFile(app, "http://x/a.png"), FileManager.getCachePicFile(app, "http://x/a.png"));
        assertNotEquals(FileManager.getCachePicFile(app, "http://x/a.png"), FileManager.getCachePicFile(app, "http://x/b.png"));

        // The name must be "picture_" plus anything plus ".jpg", and the fixed cache_pictures
        // folder must exist once the path is made.
        File image = new File(FileManager.createImagePath(app));
        assertTrue(image.getName().startsWith("picture_") && image.getName().endsWith(".jpg"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "taltevo/Android_HuiMengWuYe/cache_pictures"), image.getParentFile());
        assertTrue(image.getParentFile().isDirectory());
    }

    private static File file(File dir, String name) throws IOException {
        // The results of mkdirs and createNewFile are ignored, so a file that already exists is
        // kept and only its time is changed.
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Files written before the clearing began.
        file.setLastModified(System.currentTimeMillis() - 60_000);
        return file;
    }

    @Test
    public void clearCacheEmptiesFoldersAndBlanksSettings() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nothing exists yet: clearing still succeeds.
        assertTrue(FileManager.ClearCache(app));

        // Two entries are nested (sub/report.pdf, dir/c), so clearing has to remove subfolders,
        // not only top-level files.
        File[] files = {
                file(FileManager.getAvatarFile(app, "a.png").getParentFile(), "a.png"),
                file(FileManager.getFilesDir(app), "sub/report.pdf"),
                file(FileManager.getCrashFileDir(app), "crash.log"),
                file(app.getFilesDir(), "f"),
                file(app.getCacheDir(), "dir/c"),
                file(app.getExternalCacheDir(), "e"),
        };
        // Both values are stored in the LocalPreferences file, which is where the checks below
        // read them back.
        SharedPreferenceManager.saveJsCacheVersion(app, "3");
        LocalPreferences.saveString(app, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "true");

        assertTrue(FileManager.ClearCache(app));
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        // The files folder itself must survive, but with no entries left, including the "sub"
        // folder.
        assertEquals(0, FileManager.getFilesDir(app).list().length);
        SharedPreferences preferences = app.getSharedPreferences(LocalPreferences.PREFERENCES_NAME, 0);
        // The null default means a removed key would fail here: the key must still exist and hold
        // "".
        assertEquals("", preferences.getString(SharedPreferenceManager.KEY_JS_CACHE_VERSION, null));
        assertEquals("", preferences.getString(BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, null));
    }
}
