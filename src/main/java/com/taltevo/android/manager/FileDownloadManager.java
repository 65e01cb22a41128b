/*
 * Downloads files through the system DownloadManager and reports the outcome with toasts. The
 * constructor registers a receiver for download-complete broadcasts, and onDestroy must be called
 * to unregister it. download enqueues a request and records its id in downloadIds; when a
 * completion broadcast arrives the receiver asks checkStatus about tracked ids, and a finished one
 * is removed, with a successful file announced and handed to the media scanner through
 * downloadComplete. The static helpers check whether the downloads provider is installed and
 * enabled and classify names by extension.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.taltevo.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FileDownloadManager {

    private Context context;
    /**
     * Ids returned by enqueue that have not yet been seen finished or failed; only download adds
     * to it and only the receiver removes from it.
     */
    private List<Long> downloadIds = new ArrayList<>();

    /**
     * Assigned in download, so checkStatus relies on download having run first, which holds
     * because ids only enter the list there.
     */
    private DownloadManager downloadManager;

    public FileDownloadManager(final Context context) {
        this.context = context;

        // The receiver field is initialised before this constructor body runs, even though it is
        // declared further down, so it is not null here.
        context.registerReceiver(this.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void download(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        String fileName;
        // The last path segment becomes the name, e.g. a URL with path /a/b/clip.mp4 gives
        // clip.mp4; a URL with no path falls back to the current time in milliseconds.
        if (!CollectionUtils.isEmpty(pathSegments)){
            fileName = pathSegments.get(pathSegments.size()-1);
        }else {
            fileName = System.currentTimeMillis()+"";
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(context.getString(R.string.flavor_vi));
        request.setDescription("正在下载" + fileName);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();

        // When external storage is not mounted no destination is set, and DownloadManager keeps
        // the file in its own default location.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Photos and videos go to the public DCIM folder, everything else to the app's files
            // folder under external storage.
            if (isPhotoFile(fileName) || isVideoFile(fileName)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, fileName);
            } else {
                request.setDestinationInExternalPublicDir(FileManager.PATH_FILES, fileName);
            }
        }

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadIds.add(downloadManager.enqueue(request));
        ToastManager.show(context, "开始下载");
    }

    private Long checkStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        // Paused, pending and running statuses break out of the switch and reach the close and
        // null return below, so the id stays tracked; an id with no row also returns null.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: {
                    String path = null;
                    // Above API 23 the path is taken from the local URI column because the local
                    // filename column is deprecated from API 24.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        String downloadFileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadFileLocalUri != null) {
                            path = new File(Uri.parse(downloadFileLocalUri).getPath()).getAbsolutePath();
                        }
                    }else {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    c.close();

                    downloadComplete(path);
                    // Both success and failure return the id so the receiver stops tracking it.
                    return id;
                }
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return id;
            }
        }
        c.close();
        return null;
    }

    private void downloadComplete(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (isVideoFile(path)) {
                try {
                    // For /storage/emulated/0/DCIM/clip.mp4 the toast names
                    // /storage/emulated/0/DCIM; a path with no separator makes substring throw and
                    // falls back to the plain message.
                    String parent = path.substring(0, path.lastIndexOf(File.separator));
                    ToastManager.showToastLong(context, "视频下载完成，已保存至" + parent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.show(context, "下载完成");
                }
            } else {
                ToastManager.show(context, "下载完成");
            }

            // The scan broadcast lets the media store index the new file so it shows up in gallery
            // apps.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.parse("file://" + path));
            context.sendBroadcast(scanIntent);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tracked ids are queried in order until one has finished, and that one is removed;
            // each completion sends its own broadcast. The broadcast's own id is not read.
            Long checkedId = null;
            for (Long downloadId : downloadIds) {
                if (downloadId != null && checkedId == null) {
                    checkedId = checkStatus(downloadId);
                }
            }

            if (checkedId != null) {
                // Removal waits until after the loop because removing inside the for-each would
                // throw ConcurrentModificationException; checkedId is a Long, so remove(Object) is
                // chosen rather than remove(int).
                downloadIds.remove(checkedId);
            }
        }
    };

    public void onDestroy(){
        context.unregisterReceiver(receiver);
    }

    public static boolean isDownloadManagerAvailable(final Context context) {
        String downloadManagerPackageName = "com.android.providers.downloads";

        PackageManager packageManager = context.getPackageManager();
        // getApplicationEnabledSetting throws IllegalArgumentException if the package is not
        // installed, a case hasDownloadManager reports without throwing.
        int state = packageManager.getApplicationEnabledSetting(downloadManagerPackageName);

        // Only the three disabled states show the dialog and return false; default and enabled
        // states return true.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + downloadManagerPackageName));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // If no activity handles the app details screen, the general
                                // application list is opened instead.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

            return false;
        } else {
            return true;
        }
    }

    public static boolean hasDownloadManager(final Context context) {
        boolean installed = false;
        // Below Gingerbread this always returns false; otherwise a NameNotFoundException leaves
        // installed false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo("com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                installed = true;
            }
        }
        return installed;
    }

    public static boolean isVideoFile(String fileName) {
        // Matching is by lower-cased suffix without a dot, so clip.MP4 and a full path both match.
        fileName = fileName.toLowerCase();
        return fileName.endsWith("mp4") ||
                fileName.endsWith("mpeg4") ||
                fileName.endsWith("3gp");
    }

    public static boolean isPhotoFile(String fileName) {
        fileName = fileName.toLowerCase();
        return fileName.endsWith("jpg") ||
                fileName.endsWith("jpeg") ||
                fileName.endsWith("png") ||
                fileName.endsWith("gif");
    }



}
