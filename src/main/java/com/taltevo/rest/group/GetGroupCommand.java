/*
 * Command for /group/get; Gson sends its groupId as a form field.
 */
package com.taltevo.rest.group;

public class GetGroupCommand {

    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
