/*
 * Opens the TV home screen through VpnTestBase and switches between the user, link and pay tabs,
 * checking after each click which fragments are shown or hidden. It then has the pay entry start
 * MonthSelectActivity for a result and creates an order on the side through HttpUtils. After
 * marking that order paid, it delivers RESULT_OK back to the home screen, and both the pay page's
 * button and the user page's plan name must change.
 */
package com.lanvitro.giroffo;

import android.app.Activity;

import com.lanvitro.giroffo.activity.MonthSelectActivity;
import com.lanvitro.giroffo.activity.PayActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.net.HttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends VpnTestBase {
    @Test
    public void navigationShowsEachPageAndAPayResultReachesThePageThatAsked() throws Exception {
        openHome();
        TvHomeActivity h = home.get();
        h.findViewById(R.id.tv_nav_user).performClick();
        waitFor(() -> !h.getUser().isHidden() && h.getHomeLink().isHidden());
        assertEquals(PREFS.getString(SharedKey.Companion.getUser(), ""), text(h.getUser().getView(), R.id.tvuser));
        h.findViewById(R.id.tv_nav_link).performClick();
        waitFor(() -> !h.getHomeLink().isHidden() && h.getUser().isHidden());
        h.findViewById(R.id.tv_nav_pay).performClick();
        // The pay tab counts as ready only once but_but2 shows 选购, its label before any purchase.
        waitFor(() -> !h.getPay().isHidden() && h.getHomeLink().isHidden() && "选购".equals(text(h.getPay().getView(), R.id.but_but2)));

        h.getPay().getView().findViewById(R.id.but_but1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(MonthSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request code must be PayActivity's pay code, so the result delivered below is routed
        // to the page that asked.
        assertEquals(PayActivity.Companion.getPay(), asked.requestCode);
        // The one-element array lets the subscriber lambda hand the order id back to the test
        // thread.
        String[] order = new String[1];
        HttpUtils.Companion.instance().orderForTvNew("4", PREFS.getString(SharedKey.Companion.getToken(), ""), 1)
                .subscribe(o -> order[0] = o.getOrder_id());
        waitFor(() -> order[0] != null);
        assertTrue(server.markPaid(order[0]));
        // The result is delivered by hand in place of MonthSelectActivity finishing. The wait
        // below then needs both the upgrade label on the pay page and the plan name on the user
        // page.
        shadowOf(h).receiveResult(asked.intent, Activity.RESULT_OK, null);
        waitFor(() -> "补差价升级".equals(text(h.getPay().getView(), R.id.but_but2))
                && "标清版".equals(text(h.getUser().getView(), R.id.tvprname)));
    }
}
