/*
 * Sets up tests that need the VPN side. signInWithVpn signs in, grants storage and phone-state
 * permissions, and registers the binder of a created OpenVpnService for any bind to that service.
 * openHome builds TvHomeActivity from that sign-in intent and waits for its HomeLinkFragment to
 * reach connect state 6. After each test closeHome destroys the activity and stops the VPN, so
 * signInWithVpn must run first for either field to be set.
 */
package com.lanvitro.giroffo;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.fragment.HomeLinkFragment;
import com.lanvitro.giroffo.openconnect.core.OpenVpnService;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

/** Signs the device in, then acts as the system: VPN consent held, OpenVpnService bindable. */
public abstract class VpnTestBase extends AppTest {
    static final SharedPreferenceUtil.Companion PREFS = SharedPreferenceUtil.Companion;
    protected ServiceController<OpenVpnService> vpn;
    protected ActivityController<TvHomeActivity> home;

    /** Signs in through StartActivity; returns the intent it opens the home screen with. */
    protected Intent signInWithVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = signIn();
        // With a null prepare result, VpnService.prepare reports that no consent screen is needed,
        // which is the system's way of saying consent is already held.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        vpn = Robolectric.buildService(OpenVpnService.class).create();
        // The binder is taken from the created service's own onBind, so the activity's bindService
        // reaches the same OpenVpnService instance that closeHome later stops.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OpenVpnService.class),
                new ComponentName(app, OpenVpnService.class), vpn.get().onBind(new Intent()));
        return next;
    }

    /** The home screen from the sign-in's intent, once its connect page has bound the service. */
    protected HomeLinkFragment openHome() throws Exception {
        home = Robolectric.buildActivity(TvHomeActivity.class, signInWithVpn()).setup();
        HomeLinkFragment link = home.get().getHomeLink();
        waitFor(() -> link.getMConnectState() == 6);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // binding records one too
        return link;
    }

    /**
     * The view is cast to TextView, so an id of another view type throws ClassCastException and an
     * unknown id throws NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @After
    public void closeHome() {
        // Both fields are null-checked because a test may end without calling openHome or
        // signInWithVpn.
        if (home != null) home.pause().stop().destroy();
        if (vpn != null) vpn.get().stopVPN();
    }
}
