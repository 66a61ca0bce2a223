/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which the game brings at run time. It holds
 * only what MLib calls, and is left out of the library's jar. UnitySendMessage writes one line to
 * the Android log (tag "Unity") instead of reaching a game object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The game's activity. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
