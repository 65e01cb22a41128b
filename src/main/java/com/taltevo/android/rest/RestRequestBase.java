/*
 * Subclasses fix the API path and response class in their constructors; GsonRequest later reads
 * the command, the URL and the class from here.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

/**
 * One call to the REST server: the command whose fields are sent, the API path and the class
 * that the answer is parsed into.
 */
public class RestRequestBase {

    private final Context context;
    private final Object command;
    private final String api;
    private final Class<?> responseClazz;

    public RestRequestBase(Context context, Object command, String api, Class<?> responseClazz) {
        this.context = context;
        this.command = command;
        this.api = api;
        this.responseClazz = responseClazz;
    }

    public Object getCommand() {
        return command;
    }

    public Class<?> getResponseClazz() {
        return responseClazz;
    }

    public String getUrl() {
        return LocalPreferences.getRestServer(context) + api;
    }
}
