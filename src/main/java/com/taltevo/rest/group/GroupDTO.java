/*
 * Group as parsed from the server and stored as JSON in the cache.
 */
package com.taltevo.rest.group;

public class GroupDTO {

    private Long id;
    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}
