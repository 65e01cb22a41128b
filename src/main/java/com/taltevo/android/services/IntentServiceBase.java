/*
 * Base for background intent services, which share one lazily created Volley queue across the
 * process, so requests from different services run on the same network threads.
 */
package com.taltevo.android.services;

import android.app.IntentService;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public abstract class IntentServiceBase extends IntentService {

    private static RequestQueue sRequestQueue;

    public IntentServiceBase(String name) {
        super(name);
    }

    /**
     * Adds the request to the application's one Volley queue.
     */
    protected void executeRequest(Request request) {
        getRequestQueue(getApplicationContext()).add(request);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            // The application context is passed in so the static queue never keeps a finished
            // service alive.
            sRequestQueue = Volley.newRequestQueue(context, new HurlStack());
        }
        return sRequestQueue;
    }
}
