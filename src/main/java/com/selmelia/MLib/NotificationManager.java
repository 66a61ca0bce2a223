/*
 * Schedules local notifications for Unity and posts them when they are due. SetNotification packs
 * the texts and flags into intent extras and sets an AlarmManager alarm that broadcasts back to
 * this same receiver. onReceive reads those extras, builds the notification and posts it under the
 * given id. On API 26 and up a channel must exist first, so SetNotification creates one on first
 * use, and the static channels set remembers ids already created in this process.
 */
package com.selmelia.MLib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class NotificationManager extends BroadcastReceiver {
    /**
     * Starts empty in each new process, so a channel id may be created again after a restart.
     */
    private static Set<String> channels = new HashSet<>();

    /**
     * Below API 26 channels don't exist and the call does nothing. importance goes straight to the
     * platform; lights and vibrate count as on only when equal to 1.
     */
    public static void CreateChannel(final String id, final String name, final String description, final int importance, final String soundName, final int lights, final int lightsColor, final int vibrate, final long[] vibrationPattern, final String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        channels.add(id);
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);

        if(soundName != null){
            // Looks up raw/<soundName> in this app's resources; a name with no resource gives 0,
            // so the URI then ends in "/0".
            final int rawResID = UnityPlayer.currentActivity.getResources().getIdentifier("raw/"+soundName, null, UnityPlayer.currentActivity.getPackageName());
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + rawResID), attributes);
        }

        channel.enableLights(lights == 1);
        channel.setLightColor(lightsColor);
        channel.setShowBadge(true);
        // When the caller gives no pattern, a fixed two-value pattern is set instead.
        if(vibrationPattern == null){
            Log.d("MLog",  "vibrationPattern");
            channel.setVibrationPattern(new long[]{500, -1});
        }
        else{
            channel.setVibrationPattern(vibrationPattern);
        }
        // After the pattern, which turns vibration on.
        channel.enableVibration(vibrate == 1);

        // Nothing is registered if the notification service can't be obtained.
        if (notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }
    /**
     * Skips ids already in the set. A new channel gets the title as its name, "<id> notifications"
     * as its description (for example "default notifications"), default importance, a green light
     * and the fixed vibration pattern, since null is passed.
     */
    @TargetApi(24)
	private static void createChannelIfNeeded(String channel, String name, String soundName, boolean lights, boolean vibrate, String bundle){
        if (channels.contains(channel))
            return;
        channels.add(channel);
        CreateChannel(channel, name, channel + " notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT, soundName, lights ? 1 : 0, Color.GREEN, vibrate ? 1 : 0, null,  bundle);
    }
	
    /**
     * sound, vibrate and lights count as on only when equal to 1, and a null channel becomes
     * "default". id serves as both the alarm's request code and the posted notification id, so a
     * second call with the same id replaces the pending alarm, with FLAG_UPDATE_CURRENT updating
     * its extras, and later replaces the shown notification.
     */
    public static void SetNotification(int id, long seconds, String title, String message, String ticker, int sound, String soundName, int vibrate, int lights, String lIconText, String sIconText, String bundle, String channel){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(channel == null)
                channel = "default";
            createChannelIfNeeded(channel, title, soundName, lights == 1, vibrate == 1, bundle);
        }

        Activity currentActivity = UnityPlayer.currentActivity;
        AlarmManager alarm = (AlarmManager)currentActivity.getSystemService(Context.ALARM_SERVICE);
        // An explicit intent to this class makes the alarm's broadcast reach onReceive.
        Intent i = new Intent(currentActivity, NotificationManager.class);

        i.putExtra("ticker", ticker);
		i.putExtra("title", title);
		i.putExtra("message", message);
		i.putExtra("id", id);
        i.putExtra("sound", sound == 1);
        i.putExtra("soundName", soundName);
        i.putExtra("vibrate", vibrate == 1);
        i.putExtra("lights", lights == 1);

        i.putExtra("l_icon", lIconText);
		i.putExtra("s_icon", sIconText);
        i.putExtra("bundle", bundle);
        i.putExtra("channel", channel);
        i.putExtra("actionsBundle", new Bundle());

        // If the alarm service is missing, nothing is scheduled and no error is raised.
        if(alarm != null) {
            // From API 31 an exact alarm needs the user's leave; without it the alarm is inexact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarm.canScheduleExactAlarms())) {
                // The trigger is wall-clock milliseconds and wakes the device: seconds 60 gives
                // now + 60000. Below API 23 the plain set branch runs.
                alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, PendingIntent.getBroadcast(currentActivity, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            else {
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, PendingIntent.getBroadcast(currentActivity, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

	/**
	 * Runs when the alarm fires, possibly with no Unity activity in front, so it uses the passed
	 * context. Missing extras fall back to false, 0 or null.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        String contentTitle, contentMsg;

        android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String ticker = intent.getStringExtra("ticker");
		contentTitle = intent.getStringExtra("title");
        contentMsg = intent.getStringExtra("message");
        String bundle = intent.getStringExtra("bundle");
		boolean sound = intent.getBooleanExtra("sound", false);
		String soundName = intent.getStringExtra("soundName");
		boolean vibrate = intent.getBooleanExtra("vibrate", false);
		boolean lights = intent.getBooleanExtra("lights", false);
        int id = intent.getIntExtra("id", 0);
        String channel = intent.getStringExtra("channel");

        // Without a package name there is nothing to open on tap, so no notification is posted.
        if (bundle == null)
            return;
        
        // A tap opens the launch activity of the package named by bundle.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);
		
		// Every notification uses request code 0, so they share one PendingIntent, which
		// FLAG_UPDATE_CURRENT refreshes each time.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Must match the channel created at scheduling time, which the API 26 builder below needs.
        if (channel == null)
            channel = "default";

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(context, channel);
        else
            builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setAutoCancel(true)
				.setContentTitle(contentTitle)
                .setContentText(contentMsg);
		
		if(ticker != null && ticker.length() > 0)
			builder.setTicker(ticker);
		
		// The icon comes from this library's own R class.
		builder.setSmallIcon(R.mipmap.notify_icon);
		
		// On API 26 and up the channel's sound, vibration and lights take the place of these
		// builder settings; these calls matter on older versions.
		if(sound){
			Uri alarmSound;
			if(soundName != null) {
				// This is the same raw lookup as in CreateChannel, but the URI's package comes
				// from bundle.
				int resID = context.getResources().getIdentifier("raw/" + soundName, null, context.getPackageName());
				alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + bundle + "/" + resID);
			}
			else
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			builder.setSound(alarmSound);
		}
		
		if(vibrate){
            Log.d("MLog",  "vibrate");
			builder.setVibrate(new long[]{500, 500});
		}
		
		if(lights)
			builder.setLights(Color.GREEN, 3000, 3000);
		
		// Posting with an id already on screen replaces that notification.
		Notification result = builder.build();
        if (notificationManager != null)
            notificationManager.notify(id, result);
	}
	
	/**
	 * Removes every notification this app is showing; alarms already set still fire later.
	 */
	public static void ClearShowingNotifications(){
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();
	}
	
	/**
	 * Below API 24 there is no per-app switch to read, so any obtained manager counts as enabled;
	 * a missing manager gives false.
	 */
	public static boolean IsNotificationsEnabled(){
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.areNotificationsEnabled());
    }
}
