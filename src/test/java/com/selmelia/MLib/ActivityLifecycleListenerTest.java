/*
 * Tests, under Robolectric, how the library handles deep links: a VIEW intent reaching the game's
 * launch activity is expected to relaunch that activity and send the link to the game once; a
 * plain Activity and a non-VIEW launch are ignored; GetDeeplink sends the stored link again. Each
 * test first calls GameHost.startProcess, which clears the stored link and creates the
 * InitProvider. Results are read from the lines the UnityPlayer stub logs under tag "Unity".
 */
package com.selmelia.MLib;

import static com.selmelia.MLib.GameHost.messagesToGame;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selmelia.MLib.GameHost.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleListenerTest {
    @Before
    public void startProcess() throws Exception {
        GameHost.startProcess(RuntimeEnvironment.getApplication());
    }

    /**
     * Drives the activity only through create and start, so the lifecycle reaches onStart but not
     * onResume.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).create().start().get();
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void linkOnLaunchActivityStartsMainActivityAndReachesGame() {
        Activity activity = start(GameActivity.class, link("game://open/1"));

        // GameActivity is the launcher activity GameHost registers, so the relaunch is expected to
        // target it; the shadow returns the recorded start intent without running it.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(asList("UnityDeeplinks.onDeeplink(game://open/1)"), messagesToGame());
    }

    @Test
    public void repeatOfLastLinkIsNotSentAgain() {
        start(GameActivity.class, link("game://open/2"));
        // A second launch with the same URL still yields a single message, because it matches the
        // stored last link.
        start(GameActivity.class, link("game://open/2"));

        assertEquals(asList("UnityDeeplinks.onDeeplink(game://open/2)"), messagesToGame());
    }

    @Test
    public void otherActivityIsLeftAlone() {
        // A plain Activity is not the registered launcher, so neither a relaunch nor a message is
        // expected.
        Activity activity = start(Activity.class, link("game://open/3"));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(emptyList(), messagesToGame());
    }

    @Test
    public void launchWithoutViewIntentSendsNothing() {
        start(GameActivity.class, new Intent(Intent.ACTION_MAIN));

        assertEquals(emptyList(), messagesToGame());
    }

    @Test
    public void getDeeplinkSendsLastLinkAgain() {
        start(GameActivity.class, link("game://open/4"));
        // Clears the log, so the line asserted below can only come from GetDeeplink and not from
        // the launch.
        ShadowLog.clear();

        ActivityLifecycleListener.GetDeeplink();

        assertEquals(asList("UnityDeeplinks.onDeeplink(game://open/4)"), messagesToGame());
    }

    @Test
    public void getDeeplinkBeforeAnyLinkSendsNothing() {
        // No link has arrived since startProcess reset the stored link, so nothing is expected.
        ActivityLifecycleListener.GetDeeplink();

        assertEquals(emptyList(), messagesToGame());
    }
}
