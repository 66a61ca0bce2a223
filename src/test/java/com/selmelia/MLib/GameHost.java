/*
 * Makes each test begin like a freshly started app process. It resets two private statics of the
 * library by reflection, registers GameActivity as the package's MAIN/LAUNCHER activity with
 * Robolectric's package manager, and creates the InitProvider. messagesToGame then reads back what
 * the UnityPlayer stub logged under tag "Unity". Tests call startProcess in their setup, before
 * building any activity.
 */
package com.selmelia.MLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Plays Android's part for the tests and UnityHostExample: the game's launch activity and the start of its process. */
final class GameHost {
    /** The game's launch activity, as the game's own manifest declares it. */
    public static class GameActivity extends Activity {
    }

    private GameHost() {
    }

    /**
     * A new process: the library's statics start empty, the game has its launch activity, and the
     * manifest's InitProvider is created, as a device does when the process starts.
     */
    static void startProcess(Context context) throws Exception {
        // The field names must match the library's private fields exactly; renaming either field
        // makes getDeclaredField throw NoSuchFieldException.
        Field deeplink = ActivityLifecycleListener.class.getDeclaredField("deeplink");
        deeplink.setAccessible(true);
        deeplink.set(null, "");
        Field channels = NotificationManager.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((Set<?>) channels.get(null)).clear();

        ComponentName launch = new ComponentName(context, GameActivity.class);
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // Adding only if absent keeps repeated startProcess calls from registering the activity
        // twice.
        packageManager.addActivityIfNotPresent(launch);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the MAIN/LAUNCHER filter, a launch-intent lookup for the package resolves to
        // GameActivity.
        packageManager.addIntentFilterForActivity(launch, filter);

        // Acquiring a client for this authority makes Robolectric create the provider and run its
        // onCreate; close only releases the client.
        context.getContentResolver().acquireContentProviderClient("com.selmelia.MLib.InitProvider").close();
    }

    /** What reached the game through UnityPlayer.UnitySendMessage, as "object.method(message)". */
    static List<String> messagesToGame() {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps lines until it is cleared, so this also returns lines logged by earlier
        // steps of the same test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
