/*
 * Form fields for a join by scanned code, the group and the inviter, both sent through Gson.
 */
package com.taltevo.rest.group;

public class RequestToJoinGroupCommand {

    private Long groupId;
    private Long inviterId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }
}
