/*
 * Covers StartActivity's branches other than a normal sign-in. With no active network, it shows
 * the no-network dialog, whose button finishes the screen without storing a token. Destroyed
 * within its splash wait, it shows nothing afterwards. With an empty device id, the server's
 * refusal appears as a toast while the screen stays and starts nothing.
 */
package com.lanvitro.giroffo;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanvitro.giroffo.activity.StartActivity;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartBranchesTest extends AppTest {
    @Test
    public void offlineShowsTheNoNetworkDialogWhoseButtonCloses() throws Exception {
        // A null active network is how the device is made to look offline to the app.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.tv_no_net_wifi), VpnTestBase.text(dialog.getWindow().getDecorView(), R.id.tv_message));
        assertFalse(start.isFinishing());
        dialog.findViewById(R.id.but_yes).performClick();
        assertTrue(start.isFinishing());
        // The token is still empty, so no sign-in was stored on this path.
        assertEquals("", SharedPreferenceUtil.Companion.getString(SharedKey.Companion.getToken(), ""));
    }

    @Test
    public void leavingTheSplashWithinItsWaitEndsIt() {
        TestScheduler clock = new TestScheduler();
        // The splash wait runs on the computation scheduler, here the test clock. The activity is
        // destroyed before the clock moves 2 s and the looper is drained, so any late work would
        // have shown a dialog.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // reset clears every hook; this class has no After hook to restore the scheduler.
        RxJavaHooks.reset();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStays() throws Exception {
        giveDeviceId(""); // the server refuses a sign-in without a device id
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's message text unchanged.
        assertEquals("设备标识不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        // No next activity was started, so the refusal keeps the app on the start screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
