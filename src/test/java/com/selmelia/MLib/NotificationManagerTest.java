/*
 * Tests the library's NotificationManager, not Android's, which is always written out in full as
 * android.app.NotificationManager. It covers channel creation, scheduling with SetNotification,
 * delivery, clearing and the enabled check, using Robolectric's alarm and notification shadows.
 * Setup resets the process through GameHost, makes a GameActivity the current activity, and keeps
 * the package name, the alarm shadow and the system notification service. Delivery is done by
 * hand: the scheduled PendingIntent is sent, the main looper is idled, and the posted notification
 * is then looked up by id.
 */
package com.selmelia.MLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.graphics.Color;

import com.selmelia.MLib.GameHost.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    /**
     * The app's package name, passed as the bundle argument of CreateChannel and SetNotification.
     */
    private String bundle;
    private ShadowAlarmManager alarms;
    private android.app.NotificationManager system;

    @Before
    public void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameHost.startProcess(app);
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        bundle = app.getPackageName();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        system = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Schedules notification 7 and delivers its alarm to the manifest's receiver. */
    private Notification deliver(int vibrate, int lights, String bundle) throws Exception {
        // Here 7 is the id looked up below, and 1 is the delay in seconds, by the same rule that
        // turns 60 into 60_000 ms in the scheduling test.
        NotificationManager.SetNotification(7, 1, "Harvest", "Your crops are ready.", "Crops!", 0, null, vibrate, lights, null, null, bundle, null);
        // Sending the PendingIntent delivers the broadcast, and idling runs it. getNotification
        // returns null when nothing was posted under id 7, and noBundleNoNotification relies on
        // that.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(system).getNotification(7);
    }

    @Test
    public void createChannelSetsWhatIsAsked() {
        long[] pattern = {0, 200, 100, 200};
        // The two flags on either side of the colour are 1 here and 0 in the next test, which
        // turns lights and vibration on here and off there.
        NotificationManager.CreateChannel("events", "Events", "Event news", android.app.NotificationManager.IMPORTANCE_HIGH, null, 1, Color.RED, 1, pattern, bundle);

        NotificationChannel channel = system.getNotificationChannel("events");
        assertEquals("Event news", channel.getDescription());
        assertEquals(android.app.NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.RED, channel.getLightColor());
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(pattern, channel.getVibrationPattern());
    }

    @Test
    public void channelWithoutVibrationOrPatternKeepsFallbackPatternAndStaysStill() {
        NotificationManager.CreateChannel("quiet", "Quiet", "No buzz", android.app.NotificationManager.IMPORTANCE_LOW, null, 0, Color.RED, 0, null, bundle);

        NotificationChannel channel = system.getNotificationChannel("quiet");
        assertFalse(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        // Even with vibration off and no pattern given, the channel still holds the fallback
        // pattern; only shouldVibrate reports that it stays still.
        assertArrayEquals(new long[]{500, -1}, channel.getVibrationPattern());
    }

    @Test
    public void setNotificationSchedulesAlarmSecondsAheadForReceiverOnDefaultChannel() {
        // Exact only where the user allows exact alarms; inexact, not refused, where not.
        for (boolean exactAllowed : new boolean[]{true, false}) {
            // Sets what the shadow's canScheduleExactAlarms reports, so the loop runs the same
            // scheduling once under each answer.
            ShadowAlarmManager.setCanScheduleExactAlarms(exactAllowed);
            long before = System.currentTimeMillis();
            NotificationManager.SetNotification(3, 60, "Harvest", "Your crops are ready.", "Crops!", 0, null, 0, 0, null, null, bundle, null);
            long after = System.currentTimeMillis();

            ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // Clock readings are taken just before and after the call, so a delay of 60 s must
            // fall between before+60000 and after+60000 ms.
            assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= after + 60_000);
            // The window equals WINDOW_EXACT only in the pass where exact alarms are allowed.
            assertEquals(exactAllowed, alarm.getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT);
            assertTrue(shadowOf(alarm.operation).isImmutable());
            // The alarm is aimed at the library class itself, as its broadcast receiver.
            assertEquals(NotificationManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // No channel was passed, so the default channel is expected to exist after scheduling.
        assertNotNull(system.getNotificationChannel("default"));
    }

    @Test
    public void sameIdScheduledTwiceLeavesOneAlarm() {
        NotificationManager.SetNotification(3, 60, "Harvest", "First", null, 0, null, 0, 0, null, null, bundle, "events");
        // Same id 3 with a new delay and text: the second call is expected to replace the first
        // alarm, not add a second one.
        NotificationManager.SetNotification(3, 90, "Harvest", "Second", null, 0, null, 0, 0, null, null, bundle, "events");

        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void deliveredAlarmPostsNotificationThatOpensTheGame() throws Exception {
        Notification notification = deliver(0, 0, bundle);

        assertEquals("Harvest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Crops!", notification.tickerText.toString());
        assertEquals(R.mipmap.notify_icon, notification.getSmallIcon().getResId());
        // Tapping the notification is expected to open GameActivity, the launcher activity
        // GameHost registered.
        assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With vibrate and lights both 0, there is no pattern and no lights flag.
        assertNull(notification.vibrate);
        assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    @Test
    public void vibrationAndLightsWhenAsked() throws Exception {
        Notification notification = deliver(1, 1, bundle);

        // With vibrate 1, the notification carries the pattern 500, 500.
        assertArrayEquals(new long[]{500, 500}, notification.vibrate);
        assertEquals(Notification.FLAG_SHOW_LIGHTS, notification.flags & Notification.FLAG_SHOW_LIGHTS);
    }

    @Test
    public void noBundleNoNotification() throws Exception {
        // A null bundle means delivery posts nothing, so the lookup by id 7 gives null.
        assertNull(deliver(0, 0, null));
    }

    @Test
    public void clearShowingNotificationsRemovesWhatIsShown() throws Exception {
        deliver(0, 0, bundle);

        NotificationManager.ClearShowingNotifications();

        // size counts the notifications the shadow still shows.
        assertEquals(0, shadowOf(system).size());
    }

    @Test
    public void isNotificationsEnabledFollowsTheSystem() {
        assertTrue(NotificationManager.IsNotificationsEnabled());
        // The shadow's setting is expected to show through in IsNotificationsEnabled, which is
        // true by default.
        shadowOf(system).setNotificationsEnabled(false);
        assertFalse(NotificationManager.IsNotificationsEnabled());
    }
}
