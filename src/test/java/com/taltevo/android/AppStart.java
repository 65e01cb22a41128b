/*
 * Drives the whole join flow end to end inside Robolectric. startServer points the app at a local
 * RestServerStub, and scan hands one start intent to the service and pumps the main looper. start
 * then prints what the server received, the last toast, the activity opened and the cached group.
 * The helpers are public and static so that JoinGroupByQRCodeServiceTest can reuse them.
 */
package com.taltevo.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.group.services.JoinGroupByQRCodeService;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.stub.RestServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The app's start in its host: Robolectric creates the app from the manifest, the REST server
 * stand-in serves -Dserved, and one QR scan of -Dgroup from -Dinviter is delivered. Not run by
 * plain "mvn test": mvn -q test -Dtest=AppStart -Dgroup=7 -Dinviter=3 -Dserved=7
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Delivers one scan as the app does: startService, then the service runs the intent that was
     * started while the main looper is idled, until the service has stopped itself.
     */
    public static void scan(Context context, long groupId, long inviterId) throws InterruptedException {
        JoinGroupByQRCodeService.startService(context, groupId, inviterId);
        // Under Robolectric startService only records the intent, so it is read back here and
        // handed to a service built by hand with no flags and start id 1.
        Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        ServiceController<JoinGroupByQRCodeService> service =
                Robolectric.buildService(JoinGroupByQRCodeService.class, started).create().startCommand(0, 1);
        // Gives the worker thread up to 3000 rounds of 10 ms, about 30 seconds, and idles the main
        // looper each round so that posted toasts and responses are delivered.
        for (int i = 0; i < 3000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the service posted just before it stopped itself.
        shadowOf(getMainLooper()).idle();
    }

    public static RestServerStub startServer(Context context, Long... groupIds) throws Exception {
        // Port 0 lets the server take any free port, and the actual port is then saved as the REST
        // server, so every request built afterwards goes to it.
        RestServerStub server = new RestServerStub(0, groupIds).start();
        LocalPreferences.saveString(context, LocalPreferences.KEY_REST_SERVER, "http://localhost:" + server.getPort());
        return server;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long groupId = Long.getLong("group", 7);
        // served is a comma-separated list of group ids, e.g. "7,9" gives [7, 9]; the default
        // serves group 7 only.
        Long[] served = Arrays.stream(System.getProperty("served", "7").split(",")).map(Long::valueOf).toArray(Long[]::new);
        RestServerStub server = startServer(app, served);
        System.out.println("App: " + app.getClass().getName() + "; REST server stand-in serving " + Arrays.toString(served));
        System.out.println("QR scan: group " + groupId + ", inviter " + Long.getLong("inviter", 3));
        scan(app, groupId, Long.getLong("inviter", 3));
        server.stop();

        System.out.println("Requests to the server: " + server.getRequests());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Nothing is opened when the scan fails, so the report prints null instead of a class
        // name.
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("Activity opened: " + (opened == null ? null : opened.getComponent().getClassName()
                + " extras " + opened.getExtras() + " flags 0x" + Integer.toHexString(opened.getFlags())));
        System.out.println("Group cached: " + new Gson().toJson(GroupCacheSupport.getByGroupId(app, groupId)));
    }
}
