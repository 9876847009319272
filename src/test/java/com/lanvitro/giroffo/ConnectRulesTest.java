/*
 * Tests built on VpnTestBase check the rules around the VPN connection: how OpenVpnService steps
 * through its numbered states and builds the tunnel from the stored account, how the home-link
 * fragment words the end time and free-time tips by vip_type and sends an expired paid member to
 * payment, and how the free-hour claim on HomeLinkActivity is allowed once per device. State
 * passes through PREFS and the base class's vpn and home controllers, and listeners added to the
 * service record every state change in order.
 */
package com.lanvitro.giroffo;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanvitro.giroffo.activity.HomeLinkActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.fragment.HomeLinkFragment;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.openconnect.api.VpnConstant;
import com.lanvitro.giroffo.openconnect.core.OpenVpnService;

import org.junit.Test;
import org.infradead.libopenconnect.LibOpenConnect;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectRulesTest extends VpnTestBase {
    @Test
    public void vpnServiceStatesAndTheTunnelFromTheStoredAccount() throws Exception {
        signInWithVpn();
        OpenVpnService s = vpn.get();
        List<Integer> seen = new ArrayList<>();
        // Each listener call records the state at that moment, so the list is the exact order of
        // transitions.
        s.getListeners().add(() -> seen.add(s.getConnectionState()));
        // 6 is the resting state, seen before any start and again after a stop.
        assertEquals(6, s.getConnectionState());
        // The second argument is the start id; each call here uses a new one, as separate starts
        // would.
        vpn.startCommand(0, 1);
        waitFor(() -> s.getConnectionState() == 5);
        LibOpenConnect lib = s.getLib();
        // The tunnel's URL, username and password all come from the stored account prefs, so
        // changing those keys changes what is connected to.
        assertEquals(PREFS.getString(VpnConstant.Companion.getAddres(), ""), lib.url);
        assertEquals(PREFS.getString(SharedKey.Companion.getUser(), ""), lib.answers.get("username"));
        assertEquals(PREFS.getString(SharedKey.Companion.getPwd(), ""), lib.answers.get("password"));
        assertEquals(lib.getIPInfo(), s.getIpInfo());
        vpn.startCommand(0, 2); // already connected: nothing new
        // The same LibOpenConnect instance shows the second start did not build a new tunnel.
        assertSame(lib, s.getLib());
        s.stopVPN();
        // stopVPN sets 8 before returning; 6 only follows later, so it is waited for.
        assertEquals(8, s.getConnectionState());
        waitFor(() -> s.getConnectionState() == 6);
        // The full run is 4 on start, 5 when up, 8 while stopping and 6 when down.
        assertEquals(Arrays.asList(4, 5, 8, 6), seen);

        seen.clear();
        PREFS.putString(VpnConstant.Companion.getAddres(), ""); // no server address stored
        vpn.startCommand(0, 3);
        waitFor(() -> s.getConnectionState() == 6);
        // With an empty address the service still passes through 4 but falls straight back to 6
        // without ever reaching 5.
        assertEquals(Arrays.asList(4, 6), seen);
    }

    @Test
    public void endTimeFreeTipsByTypeAndTheDueCheck() throws Exception {
        HomeLinkFragment link = openHome();
        TvHomeActivity h = home.get();
        View root = link.getView();
        // The stored end time is in seconds; multiplying by 1000L makes the product a long, since
        // an int product would overflow, for example 1,700,000,000 times 1000 is far past
        // Integer.MAX_VALUE.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(PREFS.getInt(SharedKey.Companion.getEnd_time(), 0) * 1000L));
        assertEquals("到期时间:" + end, text(root, R.id.tv_endtime));
        assertTrue(text(root, R.id.tv_free).contains("新用户"));
        PREFS.putInt(SharedKey.Companion.getVip_type(), 3);
        // showSendFreeTips reads vip_type from PREFS on each call, so changing the pref and
        // calling again redraws the tip: type 3 shows the gift text and type 1 hides the view.
        link.showSendFreeTips();
        assertTrue(text(root, R.id.tv_free).contains("已赠送您24小时"));
        PREFS.putInt(SharedKey.Companion.getVip_type(), 1);
        link.showSendFreeTips();
        assertEquals(View.GONE, root.findViewById(R.id.tv_free).getVisibility());

        PREFS.putInt(SharedKey.Companion.getVip_type(), 2);
        link.checkUserDueto(); // a plain member connects
        assertEquals(OpenVpnService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        PREFS.putString(SharedKey.Companion.getVip_status(), "标清会员");
        link.checkUserDueto(); // a paid member whose time ran out is sent to buy
        assertTrue(link.getMDialogDueTo().isShowing());
        link.getMDialogDueTo().findViewById(R.id.but_yes).performClick();
        // Confirming the due dialog switches the home activity to its pay fragment and hides the
        // link fragment.
        waitFor(() -> h.getCurrent() == h.getPay() && !h.getPay().isHidden() && link.isHidden());
        assertFalse(link.getMDialogDueTo().isShowing());
    }

    @Test
    public void freeHourClaimOnTheConnectScreenIsOfferedOnceThenRefused() throws Exception {
        signInWithVpn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeLinkActivity.class);
        ActivityController<HomeLinkActivity> first = Robolectric.buildActivity(HomeLinkActivity.class, intent);
        // The device id is set on the shadow before create() so it is in place when the screen is
        // created; both screens use the same id so they count as one device.
        shadowOf(first.get().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        first.create();
        waitFor(() -> first.get().getMDialogTips().isShowing());
        // Showing the claim dialog also stores freereceive as true.
        assertTrue(PREFS.getBoolean(SharedKey.Companion.getFreereceive(), false));
        first.destroy();

        ActivityController<HomeLinkActivity> again = Robolectric.buildActivity(HomeLinkActivity.class, intent);
        shadowOf(again.get().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // A second screen on the same device must show the already-claimed tip and keep the claim
        // dialog closed.
        View root = again.create().get().findViewById(android.R.id.content);
        waitFor(() -> text(root, R.id.tv_free_tip).equals("您的设备已经领过免费1小时体验"));
        assertEquals("下周可再次领取", text(root, R.id.tv_free));
        assertFalse(again.get().getMDialogTips().isShowing());
        again.destroy();
    }
}
