/*
 * Shows a native alert dialog with one button over Unity's current activity; pressing the button
 * sends "0" to OnNativeMessageCallback on the "NativeMessageWindow" object.
 */
package com.selmelia.MLib;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class MessageWindow 
{
	public static void ShowMessage(String title, String text, String btnText)
	{
		// No dialog is built for an activity that is finishing.
		if(UnityPlayer.currentActivity.isFinishing())
			return;
		
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(UnityPlayer.currentActivity);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(text);
		dlgAlert.setPositiveButton(btnText, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                UnityPlayer.UnitySendMessage("NativeMessageWindow", "OnNativeMessageCallback", "0");
            }
        });
		
		// Back presses and outside taps can't close it, so Unity learns of the close only through
		// the button.
		dlgAlert.setCancelable(false);
		dlgAlert.show();
	}
}
