/*
 * Connects RestRequestBase to Volley. The constructor fixes POST and the URL, and getParams
 * flattens the command through Gson into a form body. parseNetworkResponse decodes the body on
 * Volley's network thread, and deliverResponse hands the result to the listener on the main
 * thread.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.taltevo.android.rest.RestRequestBase;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the command's fields as form parameters and parses the answer into the request's
 * response class.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final RestRequestBase request;
    private final Response.Listener<T> listener;

    public GsonRequest(RestRequestBase request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, request.getUrl(), errorListener);
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Gson leaves out null fields, so unset command fields are not sent; e.g. groupId 7 and
        // inviterId 3 become the form fields groupId=7 and inviterId=3.
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(request.getCommand()).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always read as UTF-8, whatever charset the response headers name.
            String json = new String(response.data, StandardCharsets.UTF_8);
            T result = (T) GSON.fromJson(json, request.getResponseClazz());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // A body that is not valid JSON for the response class goes to the error listener as a
            // ParseError and never reaches the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
