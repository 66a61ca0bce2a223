/*
 * Checks that MessageWindow.ShowMessage shows a non-cancellable alert dialog on
 * UnityPlayer.currentActivity, with the given title, message and button text. Pressing the button
 * is expected to answer the game through the UnityPlayer stub. A finishing activity is expected to
 * get no dialog at all. Each test first sets currentActivity to an activity that setup has taken
 * through resume.
 */
package com.selmelia.MLib;

import static com.selmelia.MLib.GameHost.messagesToGame;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageWindowTest {
    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonOfDialogThatCannotBeCancelledAnswersGame() {
        MessageWindow.ShowMessage("Saved", "Your game is saved.", "OK");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getTitle().toString());
        assertEquals("Your game is saved.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", button.getText().toString());

        button.performClick();
        // Runs whatever the click left queued on the main looper, so the log is read only after
        // that work has run.
        ShadowLooper.idleMainLooper();

        // The positive button is expected to answer with 0.
        assertEquals(asList("NativeMessageWindow.OnNativeMessageCallback(0)"), messagesToGame());
    }

    @Test
    public void noDialogOnFinishingActivity() {
        // finish only marks the activity as finishing, and ShowMessage is expected to skip the
        // dialog for it.
        UnityPlayer.currentActivity.finish();

        MessageWindow.ShowMessage("Saved", "Your game is saved.", "OK");

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
