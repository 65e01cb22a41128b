/*
 * Handles a request to join a group from a scanned QR code: a caller queues an intent carrying the
 * group id, inviter id and a progress flag, and onHandleIntent copies them into fields that the
 * two request helpers then read. If the cached group already lists the user as an active member,
 * the conversation opens at once; otherwise a join request is sent and the call blocks on its
 * future. On success the conversation opens and a second blocking request refreshes the cached
 * group, while a failed join only shows a toast.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.android.volley.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * 通过二维码加入群组
 *
 */
public class JoinGroupByQRCodeService extends IntentServiceBase {

    /**
     * Extra keys shared by startService, which writes them, and onHandleIntent, which reads them
     * back with 0 or false as defaults.
     */
    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String KEY_INVITER_ID = "key_inviter_id";
    public static final String KEY_SHOW_PROGRESS = "key_show_progress";

    private long mGroupId;
    private long mInviterId;
    private boolean mShowProgress;
    private GroupDTO mGroup;

    /**
     * Same as the four-argument form with showProgress set to false.
     */
    public static void startService(Context context, long groupId, long inviterId) {
        startService(context, groupId, inviterId, false);
    }

    public static void startService(Context context, long groupId, long inviterId, boolean showProgress) {
        if (null == context) {
            ELog.e("!!!", "null == context");
        }
        // The action is implicit and is turned into an explicit intent by ServiceConnectionManager
        // before the service is started.
        Intent intent = new Intent("com.taltevo.android.anbangwuye.localaction.join_group_by_qrcode");
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        intent.putExtra(KEY_SHOW_PROGRESS, showProgress);
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public JoinGroupByQRCodeService() {
        super(JoinGroupByQRCodeService.class.getName());
    }

    public JoinGroupByQRCodeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        mInviterId = intent.getLongExtra(KEY_INVITER_ID, 0);
        mShowProgress = intent.getBooleanExtra(KEY_SHOW_PROGRESS, false);
        // A group id of 0 is also what getLongExtra returns when the extra is absent, so both
        // cases end here with an invalid-group toast and no request.
        if (0 == mGroupId) {
            ToastManager.showToastShort(getBaseContext(), R.string.toast_invalid_group);
            return;
        }

        // Only a cached group whose member status equals ACTIVE's code skips the network; a
        // missing cache entry, a null status or any other status goes to the join request.
        mGroup = GroupCacheSupport.getByGroupId(getBaseContext(), mGroupId);
        if (null != mGroup
                && null != mGroup.getMemberStatus()
                && mGroup.getMemberStatus() == GroupMemberStatus.ACTIVE.getCode()) {
            ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            joinPrivateGroupByQRCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void joinPrivateGroupByQRCode() {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(mGroupId);
        cmd.setInviterId(mInviterId);

        // The future serves as both the success and the error listener, so a failed request
        // surfaces as ExecutionException from get, and the wait blocks this thread for up to 30
        // minutes.
        RequestFuture<StringRestResponse> future = RequestFuture.newFuture();
        RequestToJoinGroupByQRCodeRequest request = new RequestToJoinGroupByQRCodeRequest(this, cmd);
        GsonRequest gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);

        try {
            StringRestResponse response = future.get(30, TimeUnit.MINUTES);
            // Success means a non-null response with error code 200; any other code, an exception
            // or a timeout falls through to the failure toast below.
            if ((null != response) && (response.getErrorCode() == 200)) {
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
                // The conversation is opened before the refresh, so a failed refresh neither
                // undoes the join nor shows a message.
                getGroupInfo();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        ToastManager.showToastShort(getBaseContext(), R.string.ng_join_fail);
    }

    private void getGroupInfo() {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(mGroupId);
        RequestFuture<GetRestResponse> future = RequestFuture.newFuture();
        GetRequest request = new GetRequest(this, cmd);
        GsonRequest gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);

        try {
            GetRestResponse response = future.get(30, TimeUnit.MINUTES);
            // Only a 200 response updates the cache; every other outcome leaves the cached group
            // as it was.
            if ((null != response) && (response.getErrorCode() == 200)) {
                GroupCacheSupport.update(getBaseContext(), response.getResponse());
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }
}
