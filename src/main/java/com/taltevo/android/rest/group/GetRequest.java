/*
 * Fetches one group: the GetGroupCommand's fields are posted to /group/get, and the answer is
 * parsed as a GetRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.rest.RestRequestBase;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;

public class GetRequest extends RestRequestBase {

    public GetRequest(Context context, GetGroupCommand cmd) {
        super(context, cmd, "/group/get", GetRestResponse.class);
    }
}
