/*
 * Checks what TaltevoApplication.onCreate leaves behind: the crash monitor's scene tag, the
 * folders that FileManager creates only on mounted storage, and how CrashMonitorManager changes
 * and restores the tag.
 */
package com.taltevo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TaltevoApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startInitsCrashMonitorWithReleaseTag() {
        assertTrue(app instanceof TaltevoApplication);
        // The same value is expected again after resetBuglySceneTag in sceneTagChangesAndResets.
        assertEquals(71751, CrashReport.getUserSceneTagId(app));
    }

    @Test
    public void createRootFileMakesFoldersOnlyWhenMounted() {
        File root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
        // Before the storage state is set to mounted, createRootFile must create nothing.
        FileManager.createRootFile();
        assertFalse(root.exists());

        // Once mounted, both the root folder and the files folder must exist as directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.createRootFile();
        assertTrue(root.isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), FileManager.PATH_FILES).isDirectory());
    }

    @Test
    public void sceneTagChangesAndResets() {
        // A fresh app still has its start tag, so isChangeSceneTag stays false until
        // setUserSceneTag changes it.
        assertFalse(CrashMonitorManager.isChangeSceneTag(app));
        CrashMonitorManager.setUserSceneTag(app, 12345);
        assertTrue(CrashMonitorManager.isChangeSceneTag(app));
        CrashMonitorManager.resetBuglySceneTag(app);
        assertFalse(CrashMonitorManager.isChangeSceneTag(app));
        assertEquals(71751, CrashReport.getUserSceneTagId(app));
    }
}
