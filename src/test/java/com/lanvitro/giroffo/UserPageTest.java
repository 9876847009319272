/*
 * Drives the account page of TvHomeActivity through several screens. It registers a device id,
 * pays once for its token, then compares the page's fields with what userInfoForTv returns for
 * that same token. It then follows the code-move entry into MoveCodeActivity, accepts its confirm
 * dialog and checks in TransferCodeActivity that an eight-digit code, a countdown and a
 * replacement code appear. A TransferCodeActivity closed before its IO work runs must keep no
 * subscription. A second payment followed by leaving MoveCodeActivity must move the shown end time
 * 30 days later.
 */
package com.lanvitro.giroffo;

import android.app.Dialog;
import android.os.Looper;

import com.lanvitro.giroffo.activity.MoveCodeActivity;
import com.lanvitro.giroffo.activity.TransferCodeActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.fragment.KefuFragment;
import com.lanvitro.giroffo.fragment.UserFragment;
import com.lanvitro.giroffo.net.HttpUtils;
import com.lanvitro.giroffo.net.bean.UserInfo;
import com.norveren.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.lanvitro.giroffo.BuyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserPageTest extends AppTest {
    @Test
    public void showsTheAccountAndMovesItsCode() throws Exception {
        String token = call(HttpUtils.Companion.instance().registForTv("a1b2c3d4e5f60718", "1")).getData().getToken();
        pay(server, token, 1);
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        home.findViewById(R.id.tv_nav_user).performClick();
        UserFragment user = home.getUser();
        UserInfo.Data me = call(HttpUtils.Companion.instance().userInfoForTv(token)).getData();
        assertEquals(me.getUsername(), text(user, R.id.tvuser));
        assertEquals(me.getPassword(), text(user, R.id.tvpwd));
        assertEquals(String.valueOf(me.getUnique_ident()), text(user, R.id.tv_id));
        assertEquals("标清版", text(user, R.id.tvprname));
        // end_time is in seconds, so it is multiplied by 1000 to give parseEndTime milliseconds,
        // matching what the page shows.
        assertEquals(StringUtils.parseEndTime(me.getEnd_time() * 1000L), text(user, R.id.tvendtime));
        assertEquals(me.getCreationdate(), text(user, R.id.tvcreatetime));
        v(user, R.id.view_kefu).performClick();
        assertEquals(KefuFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        v(user, R.id.view_code_move).performClick();
        // The code-move entry starts its screen for a result, so the intent comes from
        // getNextStartedActivityForResult and is used to build a real MoveCodeActivity.
        IntentForResult toMove = shadowOf(home).getNextStartedActivityForResult();
        ActivityController<MoveCodeActivity> move = Robolectric.buildActivity(MoveCodeActivity.class, toMove.intent).setup();
        move.get().findViewById(R.id.view_kefu).performClick();
        // Inside MoveCodeActivity the view_kefu button raises a dialog whose message must be
        // text_move_title; but_yes then starts TransferCodeActivity.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.text_move_title), text(d, R.id.tv_message));
        v(d, R.id.but_yes).performClick();
        ActivityController<TransferCodeActivity> c = Robolectric.buildActivity(TransferCodeActivity.class, shadowOf(move.get()).getNextStartedActivity()).setup();
        TransferCodeActivity code = c.get();
        waitFor(() -> text(code, R.id.tv_code).matches("\\d{8}"));
        // The countdown must still read between 09:50 and 09:59 when matched, so this check has to
        // pass within the first seconds of the timer.
        waitFor(() -> text(code, R.id.tv_time).matches("转移码有效时间 【09:5\\d】"));
        String first = text(code, R.id.tv_code);
        // After setTime(1000) the wait accepts only an eight-digit code different from the first,
        // so the page must fetch and show a new code by itself.
        code.setTime(1000);
        waitFor(() -> text(code, R.id.tv_code).matches("\\d{8}") && !text(code, R.id.tv_code).equals(first));
        c.pause().stop().destroy();
        // The IO scheduler is swapped for a TestScheduler, so the work started by the next
        // TransferCodeActivity stays queued until triggerActions runs, after that activity is
        // already destroyed.
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        ActivityController<TransferCodeActivity> left = Robolectric.buildActivity(TransferCodeActivity.class).setup();
        left.pause().stop().destroy(); // closed before its code arrives
        io.triggerActions();
        // Idling the main looper delivers anything the queued work posted back to the main thread
        // before getSub is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Hooks are reset here so the code that follows uses the normal IO scheduler again.
        RxJavaHooks.reset();
        assertNull(left.get().getSub());

        // A second paid month, then leaving the move screen, must refresh the page to the first
        // end time plus 30 × 86400 seconds; waitFor lets that refresh arrive asynchronously.
        pay(server, token, 1);
        move.get().findViewById(R.id.view_back).performClick();
        move.pause().stop().destroy();
        waitFor(() -> text(user, R.id.tvendtime).equals(StringUtils.parseEndTime((me.getEnd_time() + 30 * 86400L) * 1000)));
    }
}
