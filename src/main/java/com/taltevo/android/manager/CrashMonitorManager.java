/*
 * Sets up Bugly crash reporting at startup and manages its user scene tag. init builds a strategy
 * that lets only the main process upload, initialises CrashReport, sets the default scene tag
 * through resetBuglySceneTag, and then may close reporting depending on the build type check.
 * isChangeSceneTag later compares the live tag with the three default tags.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashMonitorManager {

    private static final String TAG = "CrashMonitorManager";

    private static final int BUGLY_USER_SCENE_TAG_RELEASE = 71751;
    private static final int BUGLY_USER_SCENE_TAG_BETA = 71753;
    private static final int BUGLY_USER_SCENE_TAG_DEBUG = 71752;

    public static void init(Context context) {
        // A null context returns without initialising anything; the application context is used
        // afterwards so no activity is held.
        if (context == null) return;

        Context appContext = context.getApplicationContext();
        // 获取当前包名
        String packageName = appContext.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        // Uploads happen only from the process whose name equals the package name, so a process
        // named with a suffix such as ':push' does not upload; if the name can't be read,
        // uploading is left on.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        strategy.setAppVersion("5.4.1");
        strategy.setAppPackageName("com.taltevo.android.anbangwuye");
        // 设置上报延迟
        strategy.setAppReportDelay(3000);

        // The debug argument compares two different literals, so it is false.
        CrashReport.initCrashReport(appContext, appContext.getString(R.string.bugly_appid), "debug".equalsIgnoreCase("release"), strategy);

        // 启动应用，设置默认Tag
        resetBuglySceneTag(context);

        // With these literals the first comparison is true, so this branch runs and reporting
        // stays on; the other branches would close Bugly unless the developer_options_bugly
        // preference is set, which defaults to true for beta and false otherwise.
        if ("release".equalsIgnoreCase("release")) {

        } else if ("beta".equalsIgnoreCase("release")) {
            boolean buglyEnabled = LocalPreferences.getBoolean(appContext, "developer_options_bugly", true);
            if (!buglyEnabled) {
                closeBugly();
            }
        } else {
            boolean buglyEnabled = LocalPreferences.getBoolean(appContext, "developer_options_bugly", false);
            if (!buglyEnabled) {
                closeBugly();
            }
        }



    }

    public static void closeBugly() {
        CrashReport.closeBugly();
    }

    // 设置用户场景
    public static void setUserSceneTag(Context context, final int tagId) {
        CrashReport.setUserSceneTag(context.getApplicationContext(), tagId);
    }

    // 恢复应用最初始的用户场景
    public static void resetBuglySceneTag(Context context) {
        if ("release".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_RELEASE);
        } else if ("beta".equalsIgnoreCase("release")) {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_BETA);
        } else {
            setUserSceneTag(context.getApplicationContext(), BUGLY_USER_SCENE_TAG_DEBUG);
        }
    }

    // 判断场景Tag是否修改过
    public static boolean isChangeSceneTag(Context context) {
        int currentTag = CrashReport.getUserSceneTagId(context.getApplicationContext());
        // True means the default tag was replaced with a custom scene tag through setUserSceneTag.
        if (currentTag != BUGLY_USER_SCENE_TAG_RELEASE
                && currentTag != BUGLY_USER_SCENE_TAG_BETA
                && currentTag != BUGLY_USER_SCENE_TAG_DEBUG) {
            return true;
        }

        return false;
    }

    /**
     * 获取当前进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // The file holds the process name padded with NUL bytes; trim drops them because it
            // removes every leading and trailing char at or below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
