/*
 * Joins a group from a scanned code: the group and inviter ids are posted to
 * /group/requestToJoinGroupByQRCode, and the answer is read as a StringRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.rest.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

public class RequestToJoinGroupByQRCodeRequest extends RestRequestBase {

    public RequestToJoinGroupByQRCodeRequest(Context context, RequestToJoinGroupCommand cmd) {
        super(context, cmd, "/group/requestToJoinGroupByQRCode", StringRestResponse.class);
    }
}
