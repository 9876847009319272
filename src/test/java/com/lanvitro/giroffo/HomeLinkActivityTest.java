/*
 * Drives HomeLinkActivity under Robolectric against the test's API server. The signed-in run
 * checks several things in order: a stale end time is refreshed, accepting the tips dialog records
 * free time and starts OpenVpnService, and the banner, the dialog-tagged fragment and sharing
 * follow. The run without sign-in checks that setup requests storage permission and that the free
 * tip falls back to its other wording. It also checks that the private notice brought up by
 * connect state 5 closes on its yes button.
 */
package com.lanvitro.giroffo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanvitro.giroffo.activity.HomeLinkActivity;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.openconnect.core.OpenVpnService;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;
import com.norveren.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import static com.lanvitro.giroffo.ConnectPageTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeLinkActivityTest extends AppTest {
    @Test
    public void givesTheFreeHourConnectsAndShowsUserBannerShareAndUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.Companion prefs = SharedPreferenceUtil.Companion;
        SharedKey.Companion key = SharedKey.Companion;
        signIn();
        // Both permissions are granted before setup, so no storage request is expected here. The
        // second test grants only phone state and sees storage requested.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // The intent is mapped to a real OpenVpnService's binder, so when the activity binds with
        // this intent it connects to that service instance.
        Intent bind = new Intent(app, OpenVpnService.class);
        OpenVpnService vpn = Robolectric.buildService(OpenVpnService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), vpn.onBind(bind));
        // With a null prepare result, VpnService.prepare reports that no consent screen is needed,
        // so the connect path is not stopped by a system dialog.
        ShadowVpnService.setPrepareResult(null);
        // The banner title set here is what tvhot must show once layout3 becomes visible below.
        server.setBanner("周末活动", server.rootUrl() + "page/weekend");
        server.setAppUpdate("1.2", "新版本", 0);
        prefs.putInt(key.getEnd_time(), 0); // stale end time: the screen must refresh it
        HomeLinkActivity link = Robolectric.buildActivity(HomeLinkActivity.class).setup().get();

        // Both conditions are awaited together because the dialog and the refreshed end time
        // arrive from separate replies. The end time counts only once it differs from the 0 stored
        // above.
        waitFor(() -> link.getMDialogTips().isShowing() && prefs.getInt(key.getEnd_time(), 0) != 0);
        // The end time is stored in seconds as an int. Multiplying by 1000L widens to long before
        // the product: 1900000000 × 1000 would overflow an int but fits as 1900000000000 ms.
        long end = prefs.getInt(key.getEnd_time(), 0) * 1000L;
        assertEquals("到期时间:" + StringUtils.parseEndTime(end), text(link, R.id.tv_endtime));
        // The yes button of the tips dialog claims the free time. Afterwards FreeTime is positive,
        // the free tip changes wording and the VPN service is the next started service.
        link.getMDialogTips().findViewById(R.id.but_yes).performClick();
        assertTrue(prefs.getLong(key.getFreeTime(), 0) > 0);
        assertEquals("今日可使用", text(link, R.id.tv_free_tip));
        assertEquals(OpenVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        waitFor(() -> link.findViewById(R.id.layout3).getVisibility() == View.VISIBLE);
        assertEquals("周末活动", text(link, R.id.tvhot));
        // The fragment is looked up by its tag, dialog, after the app update was served above.
        waitFor(() -> link.getFragmentManager().findFragmentByTag("dialog") != null);
        link.findViewById(R.id.layout_share).performClick();
        // started() returns the last started intent. The share click wraps the real send intent in
        // EXTRA_INTENT, and its text must begin with the share page URL and a uid query.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.rootUrl() + "page/share?uid="));
    }

    @Test
    public void asksForStorageAndClosesTheNoticeOfAFailedAnnouncement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        HomeLinkActivity link = Robolectric.buildActivity(HomeLinkActivity.class).setup().get(); // not signed in: calls fail
        // Storage was not granted in this test, so setup must have asked for
        // WRITE_EXTERNAL_STORAGE as the first requested permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(link).getLastRequestedPermission().requestedPermissions[0]);
        // Without sign-in the calls fail, and the tip settles on 今日可用 rather than the 今日可使用 of the
        // signed-in run.
        waitFor(() -> "今日可用".equals(text(link, R.id.tv_free_tip)));
        // The connect state is set to 5 and the UI redrawn by hand; this is what brings up
        // mDialogPrivate here.
        link.setMConnectState(5);
        link.updateUI();
        link.getMDialogPrivate().findViewById(R.id.but_yes).performClick();
        assertFalse(link.getMDialogPrivate().isShowing());
    }

    /**
     * Reads the current text of the view with that id. A view that is not a TextView fails with
     * ClassCastException.
     */
    private static String text(HomeLinkActivity link, int id) {
        return ((TextView) link.findViewById(id)).getText().toString();
    }
}
