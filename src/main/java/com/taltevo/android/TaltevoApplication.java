/*
 * Sets up crash monitoring and then the root storage folders once, when the application process is
 * created.
 */
package com.taltevo.android;

import android.app.Application;

import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.manager.FileManager;

public class TaltevoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashMonitorManager.init(this);
        FileManager.createRootFile();
    }
}
