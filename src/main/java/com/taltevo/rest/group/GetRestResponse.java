/*
 * Gson-filled answer to /group/get: an error code and the group itself.
 */
package com.taltevo.rest.group;

public class GetRestResponse {

    private int errorCode;
    private GroupDTO response;

    public int getErrorCode() {
        return errorCode;
    }

    public GroupDTO getResponse() {
        return response;
    }
}
