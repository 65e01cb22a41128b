/*
 * show and showToastShort make short toasts, from a string or from a resource resolved at call
 * time, and showToastLong makes a long one. All three go through post, which builds a new
 * main-looper Handler each time.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: each one is posted to the main looper.
 */
public class ToastManager {

    public static void show(Context context, String text) {
        post(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int resId) {
        post(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        post(context, text, Toast.LENGTH_LONG);
    }

    private static void post(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used so a queued toast does not keep an activity
                // alive that may finish before the post runs.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }
}
