/*
 * Runs the QR join service against a RestServerStub that serves only group 7. For each outcome it
 * checks the requests sent, the toast shown, the conversation opened and the group cached. Each
 * test gets its own server, started before it and stopped after it.
 */
package com.taltevo.android.group.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.taltevo.android.AppStart;
import com.taltevo.android.R;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.stub.RestServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupByQRCodeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RestServerStub server;

    @Before
    public void startServer() throws Exception {
        // Only group 7 is served, so a scan of group 8 gets a join the server does not grant.
        server = AppStart.startServer(app, 7L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void assertConversationOpened(long groupId) {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The service must open the conversation with type 2, the scanned group id and
        // FLAG_ACTIVITY_NEW_TASK, since it starts the activity from outside any activity.
        assertEquals(2, opened.getIntExtra(ConversationActivity.KEY_TYPE, 0));
        assertEquals(groupId, opened.getLongExtra(ConversationActivity.KEY_ID, 0));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void scanOfServedGroupJoinsOpensConversationAndCachesGroup() throws Exception {
        AppStart.scan(app, 7, 3);

        List<String> requests = server.getRequests();
        // A first scan makes two calls in order: the join, carrying both ids as form fields, then
        // /group/get for the group that is then cached.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).startsWith("/group/requestToJoinGroupByQRCode "));
        assertTrue(requests.get(0).contains("groupId=7") && requests.get(0).contains("inviterId=3"));
        assertTrue(requests.get(1).startsWith("/group/get "));
        assertConversationOpened(7);
        // The cached group shows the member as active, matching the code of
        // GroupMemberStatus.ACTIVE.
        assertEquals(GroupMemberStatus.ACTIVE.getCode(), (byte) GroupCacheSupport.getByGroupId(app, 7).getMemberStatus());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondScanOpensConversationFromCacheWithoutRequest() throws Exception {
        AppStart.scan(app, 7, 3);
        // Consumes the first scan's activity so the later check sees only the second one.
        shadowOf(app).getNextStartedActivity();

        AppStart.scan(app, 7, 3);
        // Still two requests: the second scan finds group 7 in the cache and opens the
        // conversation without calling the server.
        assertEquals(2, server.getRequests().size());
        assertConversationOpened(7);
    }

    @Test
    public void groupZeroToastsInvalidGroupWithoutRequest() throws Exception {
        // Group id 0 is rejected before any request is sent.
        AppStart.scan(app, 0, 3);
        assertEquals(app.getString(R.string.toast_invalid_group), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedOrFailedJoinToastsJoinFail() throws Exception {
        // Group 8 is not served, so the join fails after a single request, and nothing is opened
        // or cached.
        AppStart.scan(app, 8, 3);
        assertEquals(app.getString(R.string.ng_join_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequests().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(GroupCacheSupport.getByGroupId(app, 8));

        // Clears the first toast so that the next assert sees only the new one.
        ShadowToast.reset();
        // With the server stopped the request fails outright, and that must end in the same toast,
        // with no conversation opened.
        server.stop();
        AppStart.scan(app, 7, 3);
        assertEquals(app.getString(R.string.ng_join_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
