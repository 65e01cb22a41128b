/*
 * Turns an implicit service intent into an explicit one by resolving it against the installed
 * services.
 */
package com.taltevo.android.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ServiceConnectionManager {

    /**
     * The one service that answers the implicit intent, as an explicit intent; null when none or
     * several answer.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo resolved = resolveInfo.get(0);
        // Copying keeps the action, data and extras of the implicit intent; only the component is
        // added, naming the single match by package and class.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name));
        return explicitIntent;
    }
}
