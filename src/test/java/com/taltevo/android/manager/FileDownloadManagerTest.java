/*
 * Robolectric tests that drive FileDownloadManager against Robolectric's shadow DownloadManager. A
 * test enqueues a download, then stands in for the system finishing it: it sets the newest
 * request's status and broadcasts ACTION_DOWNLOAD_COMPLETE. It then checks the latest toast and
 * the broadcasts sent. Every test shares the app and its download shadow, and finish and
 * lastRequest always act on the newest request, so a download must be enqueued before either is
 * called. Further tests cover the checks that the downloads package is installed and enabled, and
 * the file-name classifiers.
 */
package com.taltevo.android.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.ui.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    /**
     * Package name of the system downloads provider; the tests install it or disable it by this
     * name, and they expect it in the settings URI.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every enqueued request in order, so getRequestCount() - 1 indexes the
     * newest one.
     */
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));

    private ShadowDownloadManager.ShadowRequest lastRequest() {
        // With no request enqueued the index is -1, so call this only after a download.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    /** The host finishes the last download with this status and says so. */
    private void finish(int status) {
        // The status is set on the shadow request before the broadcast, so the manager's receiver
        // sees it when the completion arrives.
        lastRequest().setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Delivery of the broadcast is only processed when the main looper idles, so without this
        // the toast checks would still see the earlier state.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void downloadEnqueuesTitledRequest() {
        // report.pdf is neither video nor photo, and the destination is expected to stay null for
        // it. The description must be a fixed prefix followed by the last path segment.
        new FileDownloadManager(app).download("http://localhost/a/b/report.pdf");
        shadowOf(getMainLooper()).idle();

        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse("http://localhost/a/b/report.pdf"), lastRequest().getUri());
        assertEquals(app.getString(R.string.flavor_vi), lastRequest().getTitle().toString());
        assertEquals("正在下载report.pdf", lastRequest().getDescription().toString());
        assertNull(lastRequest().getDestination());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedVideoIsReportedAndScanned() {
        // With storage mounted, a video is expected to get a public destination: DCIM plus the
        // same file name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new FileDownloadManager(app).download("http://localhost/v/clip.mp4");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(Uri.fromFile(new File(dcim, "clip.mp4")), lastRequest().getDestination());

        // On success, the video toast must name the DCIM path, and a scan request for the saved
        // file must follow.
        finish(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("视频下载完成，已保存至" + dcim.getPath(), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // finish sends the completion broadcast first, so the scan intent is the last one only if
        // the manager sends it after handling completion.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.parse("file://" + new File(dcim, "clip.mp4").getPath()), scan.getData());
    }

    @Test
    public void completionToastsPhotoDoneOrFailureAndStopsAfterOnDestroy() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileDownloadManager manager = new FileDownloadManager(app);
        manager.download("http://localhost/p/photo.jpg");
        // A RUNNING status gives no toast, so the latest toast is still the one shown by download.
        finish(DownloadManager.STATUS_RUNNING);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        finish(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        // One tracked download finishes while a later one still runs: it is reported once only.
        manager.download("http://localhost/p/next.jpg");
        manager.download("http://localhost/p/other.png");
        finish(DownloadManager.STATUS_RUNNING);
        shadowOf(downloads.getRequest(downloads.getRequestCount() - 2)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finish(DownloadManager.STATUS_RUNNING);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        finish(DownloadManager.STATUS_RUNNING);
        assertEquals(shown, ShadowToast.shownToastCount());
        finish(DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

        // After onDestroy, no receiver is left registered, so the FAILED completion for last.png
        // shows nothing and the start toast stays the latest.
        manager.download("http://localhost/p/last.png");
        manager.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        finish(DownloadManager.STATUS_FAILED);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadManagerChecks() {
        // Robolectric's package manager starts without the downloads package, so the check is
        // false until the package is installed below.
        assertFalse(FileDownloadManager.hasDownloadManager(app));
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(FileDownloadManager.hasDownloadManager(app));
        // Installed and enabled, the package counts as available and no dialog is shown.
        assertTrue(FileDownloadManager.isDownloadManagerAvailable(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The dialog needs an activity's context.
        Activity activity = Robolectric.setupActivity(ConversationActivity.class);
        // A user-disabled state makes the package unavailable, and with an activity context a
        // dialog is shown instead.
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(FileDownloadManager.isDownloadManagerAvailable(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog and starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The return value is ignored; each call shows a fresh dialog. Its positive button must
        // open the app-details settings for the downloads package.
        FileDownloadManager.isDownloadManagerAvailable(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + DOWNLOADS), settings.getData());
    }

    @Test
    public void fileKindsMatchBySuffixInAnyCase() {
        // Matching is by suffix and ignores case, so "CLIP.MP4" and "A.JPEG" match, 3gp counts as
        // video, and gif counts as photo.
        assertTrue(FileDownloadManager.isVideoFile("CLIP.MP4"));
        assertTrue(FileDownloadManager.isVideoFile("a.3gp"));
        assertFalse(FileDownloadManager.isVideoFile("a.jpg"));
        assertTrue(FileDownloadManager.isPhotoFile("A.JPEG"));
        assertTrue(FileDownloadManager.isPhotoFile("b.gif"));
        assertFalse(FileDownloadManager.isPhotoFile("clip.mp4"));
    }
}
