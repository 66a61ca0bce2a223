/*
 * Walks one session through the library in order: process start and a deep-link launch, a dialog
 * answered by a click, a channel and a five-second notification, delivery of that alarm, then the
 * enabled check, a link resend and clearing. It asserts nothing; it only prints. The steps depend
 * on each other: startProcess must come before the launch, and the alarm can be sent only after
 * SetNotification has scheduled it.
 */
package com.selmelia.MLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selmelia.MLib.GameHost.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric plays Android and this class plays the game's C# scripts, calling MLib
 * as a game would. Lines tagged "Unity" are what reaches the game. Run it with
 * mvn -q test -Dtest=UnityHostExample (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() throws Exception {
        // Set before anything logs, so every log line, including the stub's "Unity" lines, is
        // echoed to standard out.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // Android: the process starts, then the game opens from a deep link.
        GameHost.startProcess(app);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://reward?gold=100"));
        // setup takes the linked launch through resume. The activity then becomes currentActivity,
        // which the dialog and notification calls use.
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class, link).setup().get();

        // The game.
        MessageWindow.ShowMessage("Welcome", "Your reward is waiting.", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work, so the answer to the game is logged here.
        ShadowLooper.idleMainLooper();

        NotificationManager.CreateChannel("events", "Events", "Event news", android.app.NotificationManager.IMPORTANCE_HIGH, null, 1, 0xff00ff00, 1, new long[]{0, 200, 100, 200}, app.getPackageName());
        // Id 1 matches the lookup below. The 5-second delay never elapses, because the alarm is
        // sent by hand.
        NotificationManager.SetNotification(1, 5, "Harvest", "Your crops are ready.", "Crops!", 1, null, 1, 1, null, null, app.getPackageName(), "events");

        // Android: the alarm fires.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Runs the delivered broadcast, which posts the notification.
        ShadowLooper.idleMainLooper();
        android.app.NotificationManager system = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // If nothing was posted, this is null and the next line throws a NullPointerException.
        Notification posted = shadowOf(system).getNotification(1);
        System.out.println("Notification posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " - " + posted.extras.getString(Notification.EXTRA_TEXT));

        // The game again.
        System.out.println("IsNotificationsEnabled: " + NotificationManager.IsNotificationsEnabled());
        // Expected to send the link from the launch again, as ActivityLifecycleListenerTest
        // checks.
        ActivityLifecycleListener.GetDeeplink();
        NotificationManager.ClearShowingNotifications();
        // Expected to print 0 once clearing has worked.
        System.out.println("Notifications showing after ClearShowingNotifications: " + shadowOf(system).size());
    }
}
