/*
 * Tests drive the connect button through the whole user path: no network, the free-time claim and
 * VPN consent, the service start, the state-driven UI, a free-time countdown that ends in expiry,
 * and the stop event reaching both the home screen and HomeLinkActivity. They take PREFS, the home
 * and vpn controllers and openHome from VpnTestBase, and use Robolectric shadows to fake
 * connectivity, VPN consent and the device id. Each service listener snapshot pairs a state number
 * with the tip text, the nav state text and the button's background resource, so the UI is checked
 * at every transition.
 */
package com.lanvitro.giroffo;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanvitro.giroffo.activity.HomeLinkActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.event.EventConstants;
import com.lanvitro.giroffo.fragment.HomeLinkFragment;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.openconnect.core.OpenVpnService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends VpnTestBase {
    @Test
    public void connectButtonClaimsFreeTimeAsksConsentConnectsAndASecondPressStops() throws Exception {
        HomeLinkFragment link = openHome();
        TvHomeActivity h = home.get();
        View root = link.getView(), button = root.findViewById(R.id.img_connect);
        ConnectivityManager cm = h.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back after the offline press.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the press only shows a toast and starts nothing.
        button.performClick();
        assertEquals("无网络连接，请检查您的网络环境！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // A non-null prepare result means consent must be asked; the intent's action is how it is
        // found among the started activities.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        button.performClick();
        // The first online press shows the first-time dialog and stores vip_type 3 before anything
        // connects.
        waitFor(() -> link.getMDialogFirst().isShowing());
        assertEquals(3, PREFS.getInt(SharedKey.Companion.getVip_type(), 0));
        link.getMDialogFirst().findViewById(R.id.but_yes).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(h).getNextStartedActivityForResult();
        assertEquals("consent", consent.intent.getAction());
        // Returning RESULT_OK for the consent intent is what leads to OpenVpnService being
        // started.
        shadowOf(h).receiveResult(consent.intent, Activity.RESULT_OK, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OpenVpnService.class.getName(), started.getComponent().getClassName());

        OpenVpnService s = vpn.get();
        List<String> seen = new ArrayList<>();
        // Each snapshot reads, at the moment of the change, the state, the connect tip, the nav
        // state text and the button background's resource id, joined by spaces.
        s.getListeners().add(() -> seen.add(s.getConnectionState() + " " + text(root, R.id.tv_connect_tip) + " "
                + text(h.findViewById(android.R.id.content), R.id.tv_nav_state) + " "
                + shadowOf(button.getBackground()).getCreatedFromResId()));
        vpn.startCommand(0, 1);
        waitFor(() -> s.getConnectionState() == 5);
        // A second press while in state 5 stops the VPN.
        button.performClick();
        waitFor(() -> s.getConnectionState() == 6);
        // Each of the four states has its own tip and background; in state 8 the nav text still
        // matches state 5.
        assertEquals(Arrays.asList("4 正在连接… 正在检测 " + R.drawable.bg_home_linke_linking,
                "5 已连接，点击断开 已连接 " + R.drawable.bg_home_linke_yes,
                "8 正在断开… 已连接 " + R.drawable.connect_off_linking,
                "6 点击连接 未连接 " + R.drawable.bg_home_linke_defulet), seen);
    }

    @Test
    public void freeTimeCountsDownWhileConnectedThenTheAccountExpires() throws Exception {
        HomeLinkFragment link = openHome();
        link.getView().findViewById(R.id.img_connect).performClick();
        waitFor(() -> link.getMDialogFirst().isShowing() && PREFS.getLong(SharedKey.Companion.getFreeTime(), 0) > 0);
        PREFS.putLong(SharedKey.Companion.getFreeTime(), 3000); // 3 s of free time left
        // The free time is set before confirming, so the countdown starts from 3000 ms and a tick
        // one second in shows 00 minutes 02 seconds left.
        link.getMDialogFirst().findViewById(R.id.but_yes).performClick();
        vpn.startCommand(0, 1);
        View free = link.getView().findViewById(R.id.tv_free);
        waitFor(() -> text(free, R.id.tv_free).equals("您已经开始使用赠送会员时长\n剩余00分02秒"));
        // When the free time runs out the service drops back to 6, the tip is hidden and vip_type
        // becomes 2.
        waitFor(() -> vpn.get().getConnectionState() == 6);
        assertEquals(View.GONE, free.getVisibility());
        assertEquals(2, PREFS.getInt(SharedKey.Companion.getVip_type(), 0));
    }

    @Test
    public void stopEventStopsTheVpnOnTheHomeAndOnTheConnectScreen() throws Exception {
        openHome();
        OpenVpnService s = vpn.get();
        vpn.startCommand(0, 1);
        waitFor(() -> s.getConnectionState() == 5);
        EventBus.getDefault().post(EventConstants.EV_STOP_VPN, EventConstants.EV_STOP_VPN);
        // The event stops the service at once, so 8 is seen without waiting.
        assertEquals(8, s.getConnectionState());
        waitFor(() -> s.getConnectionState() == 6 && "未连接".equals(text(home.get().findViewById(android.R.id.content), R.id.tv_nav_state)));
        // The home activity is torn down and nulled so only HomeLinkActivity reacts to the next
        // stop event.
        home.pause().stop().destroy();
        home = null;

        ActivityController<HomeLinkActivity> c = Robolectric.buildActivity(HomeLinkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeLinkActivity.class));
        shadowOf(c.get().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        HomeLinkActivity a = c.setup().get();
        // The screen reports 6 as its own connect state before the service is started again.
        waitFor(() -> a.getMConnectState() == 6);
        s.onStartCommand(null, 0, 2); // no idling: the screen's stop comes while connecting
        assertEquals("正在连接…", text(a.findViewById(android.R.id.content), R.id.tv_connect_tip));
        // Posted while the service is still starting, the stop must still bring the state back to
        // 6 and reset the connect tip.
        EventBus.getDefault().post(EventConstants.EV_STOP_VPN, EventConstants.EV_STOP_VPN);
        waitFor(() -> s.getConnectionState() == 6);
        assertEquals("点击连接", text(a.findViewById(android.R.id.content), R.id.tv_connect_tip));
        c.pause().stop().destroy();
    }
}
