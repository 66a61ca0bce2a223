/*
 * Forwards deep links that open the app to the Unity object "UnityDeeplinks". The listener hears
 * every activity but acts only when the package's launch activity starts. It then starts the
 * launcher class by name and passes the start intent's VIEW URL to Unity. The last URL sent is
 * kept in a static field, so a repeat of the same URL is skipped and GetDeeplink can resend it
 * later.
 */
package com.selmelia.MLib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private static final String gameObject = "UnityDeeplinks";
    private static final String deeplinkMethod = "onDeeplink";
    /**
     * Empty until a first VIEW URL arrives, and shared by every instance and by the static
     * GetDeeplink.
     */
    private static String deeplink = "";
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("MLog", "onActivityCreated");
    }
    @Override
    public void onActivityStarted(final Activity activity) {
        Log.d("MLog", "onActivityStarted");
        if(!isLaunchActivity(activity))
            return;
        
        // The intent that started the launch activity is the one that carries the deep link data.
        Intent intent = activity.getIntent();
        
        Class<?> mainActivityClass = getMainActivityClass(activity);
        if (mainActivityClass != null) {
            activity.startActivity(new Intent(activity, mainActivityClass));
            // The link is forwarded only when the launcher class was found; otherwise it is
            // neither sent nor stored.
            onDeeplink(intent);
        }
    }
    
    private void onDeeplink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String url = intent.getDataString();
            Log.d("MLog", "onDeeplink " + url);
            if (url != null && !url.equals(deeplink)) {
                deeplink = url;
                UnityPlayer.UnitySendMessage(gameObject, deeplinkMethod, url);
            }
        }
    }

    private Class<?> getMainActivityClass(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
        try {
            // A missing launch intent or component throws here and lands in the catch, so the
            // method returns null.
            return Class.forName(Objects.requireNonNull(intent.getComponent()).getClassName());
        }
        catch (Exception e) {
            Log.d("MLog", "getMainActivityClass: Unable to find Main Activity Class");
        }
        return null;
    }

    private boolean isLaunchActivity(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
        // Compares the running activity's class name with the component of the package's launch
        // intent.
        return intent != null && intent.getComponent() != null && activity.getClass().getName().equals(intent.getComponent().getClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Sends nothing while no link has been stored.
     */
    public static void GetDeeplink(){
        if (!deeplink.equals("")){
            UnityPlayer.UnitySendMessage(gameObject, deeplinkMethod, deeplink);
        }
    }
}
