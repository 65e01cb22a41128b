/*
 * Gson-filled server answer: an error code and a plain string payload.
 */
package com.taltevo.rest;

public class StringRestResponse {

    private int errorCode;
    private String response;

    public int getErrorCode() {
        return errorCode;
    }

    public String getResponse() {
        return response;
    }
}
