/*
 * Exercises the network and helper layer without full screens. It covers every HttpUtils call
 * against the test's API server, TimeoutRetryWithDelay's retry rule, Utils' time formats,
 * NetCheckUtils' VPN check, the two static listener registries, MessageDialog's layouts and
 * countdowns, and PrgDialog's per-activity instance. A TestScheduler replaces RxJava's computation
 * scheduler before each test and is removed after, so delays and countdowns move only when a test
 * advances clock. The static call and text helpers are shared with the screen tests.
 */
package com.lanvitro.giroffo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvitro.giroffo.dialog.MessageDialog;
import com.lanvitro.giroffo.local.bean.GetOrderBean;
import com.lanvitro.giroffo.net.HttpUtils;
import com.lanvitro.giroffo.net.NetWifiLisitener;
import com.lanvitro.giroffo.net.UserInfoDataLisitener;
import com.lanvitro.giroffo.net.bean.BaseBean;
import com.lanvitro.giroffo.net.bean.TranaceCode;
import com.lanvitro.giroffo.net.bean.TvOrderInfo;
import com.lanvitro.giroffo.net.bean.UserInfo;
import com.lanvitro.giroffo.util.NetCheckUtils;
import com.lanvitro.giroffo.util.TimeoutRetryWithDelay;
import com.lanvitro.giroffo.util.Utils;
import com.lanvitro.giroffo.view.PrgDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PublicCallsTest extends AppTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void holdTheClock() { RxJavaHooks.setOnComputationScheduler(s -> clock); }

    @After
    public void releaseTheClock() { RxJavaHooks.setOnComputationScheduler(null); }

    /** Sends the request, waits for its reply on the main thread and checks its status. */
    static <T extends BaseBean> T call(Observable<T> request, int ret) throws InterruptedException {
        // Atomic holders carry the reply and the thread check out of the subscriber callback,
        // which runs after subscribe returns.
        AtomicReference<T> reply = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        // The thread is recorded before the reply is stored. The wait watches the reply, so the
        // thread flag is already set when the wait ends.
        request.subscribe(t -> { onMain.set(Looper.myLooper() == Looper.getMainLooper()); reply.set(t); });
        waitFor(() -> reply.get() != null);
        assertTrue(onMain.get());
        // The server's msg is the failure message, so a wrong status shows the server's reason.
        assertEquals(reply.get().getMsg(), ret, reply.get().getRet());
        return reply.get();
    }

    /**
     * Casts to TextView, so any other kind of view fails with ClassCastException.
     */
    static String text(View view) { return ((TextView) view).getText().toString(); }

    @Test
    public void everyCallGetsItsReplyAsABeanOnTheMainThread() throws Exception {
        HttpUtils api = HttpUtils.Companion.instance();
        // mOkHttpClient is private, so it is read by reflection to pin the connect timeout at
        // 15000 ms.
        Field client = HttpUtils.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        assertEquals(15000, ((OkHttpClient) client.get(api)).connectTimeoutMillis());
        UserInfo me = call(api.registForTv("a1b2c3d4e5f60718", "1"), 200);
        String token = me.getData().getToken();
        assertEquals(me.getData().getUsername(), call(api.userInfo(token), 200).getData().getUsername());
        // A token the server does not know is answered with 401.
        call(api.userInfoForTv("gone"), 401);
        call(api.register("tvfan", "pw", "fan@example.com"), 200);
        call(api.login("tvfan", "pw"), 200);
        call(api.login("tvfan", "bad"), 400);
        call(api.findpass("tvfan"), 200);
        // checkVp is the one call here whose success status is 1 rather than 200.
        call(api.checkVp(), 1);
        call(api.checkTvp(token), 200);
        call(api.topmessage(token), 200);
        call(api.huodonggress(token), 200);
        call(api.share(token), 200);
        call(api.freereceive(token, "a1b2c3d4e5f60718"), 200);
        // Claiming the free time a second time with the same device id is refused with 402, which
        // code402 recognizes.
        assertTrue(call(api.freereceive(token, "a1b2c3d4e5f60718"), 402).code402());
        // judgeInfo prices the order type 4 with count 1 at 24.0; the count-2 order below costs
        // twice that.
        assertEquals(24.0, call(api.judgeInfo(token, 4, 1), 200).getData().getPayPrice(), 0);
        call(api.order(4, token, 1), 200);
        call(api.orderForTv("4", token), 200);
        TvOrderInfo order = call(api.orderForTvNew("4", token, 2), 200);
        // getOrder returns the newest order, the count-2 one just made. Its money is 2 × 24.0 =
        // 48.0, and its QR code is that order's pay URL.
        GetOrderBean newest = call(api.getOrder(token), 200);
        assertEquals(48.0, newest.getDMoney(), 0);
        assertEquals(order.getPayUrl(), newest.getQr_code());
        // Once the order is marked paid, checkOrder, getOrder and diffPrice all report 1 for it.
        server.markPaid(order.getOrder_id());
        assertEquals(1, call(api.checkOrder(order.getOrder_id(), token), 200).getPay_status());
        assertEquals(1, call(api.getOrder(token), 200).getStatus());
        assertEquals(1, call(api.diffPrice(token), 200).getDiff());
        TranaceCode code = call(api.transfer(token), 200);
        String other = call(api.registForTv("0f0e0d0c0b0a0908", "1"), 200).getData().getToken();
        // A transfer with these arguments is refused with 400, while the code from transfer moves
        // to the other device once; reusing it gets 600.
        call(api.transfer(other, "0", "12"), 400);
        call(api.usetransfer(other, code.getTransfer()), 200);
        assertTrue(call(api.usetransfer(other, code.getTransfer()), 600).code600());
        // Redeem codes must be registered on the server before redeemcode or changeredeem will
        // accept them.
        server.addRedeemCode("O123", 3);
        call(api.redeemcode(other, "O123"), 200);
        server.addRedeemCode("E456", 3);
        call(api.changeredeem("tvfan", "E456", other), 200);
        call(api.ifchangeredeem(other), 200);
        call(api.checkmobile(other), 400);
        call(api.sendcode("13800000000", "E456"), 200);
        // The code sent to the number is read back from the server, so checkcode is given the
        // value actually sent.
        call(api.checkcode("13800000000", "E456", server.getSentCode("13800000000")), 200);
    }

    /**
     * Counts subscriptions to a source that always fails under the given retry rule. defer
     * increments on each subscription, and the clock jumps an hour so every retry delay elapses.
     * The final error must then reach the subscriber unchanged.
     */
    private int attempts(Throwable error, TimeoutRetryWithDelay retry) {
        AtomicInteger tries = new AtomicInteger();
        TestSubscriber<Object> sub = new TestSubscriber<>();
        Observable.defer(() -> { tries.incrementAndGet(); return Observable.error(error); }).retryWhen(retry).subscribe(sub);
        clock.advanceTimeBy(1, TimeUnit.HOURS);
        sub.assertError(error);
        return tries.get();
    }

    @Test
    public void onlyFailedConnectionsAndSocketTimeoutsAreRetriedUpToTheMax() {
        // Traced counts: by default a ConnectException is tried 4 times, the first try plus 3
        // retries. With argument 1, a SocketTimeoutException is tried twice, one retry. Any other
        // IOException is tried once and never retried.
        assertEquals(4, attempts(new ConnectException(), new TimeoutRetryWithDelay()));
        assertEquals(2, attempts(new SocketTimeoutException(), new TimeoutRetryWithDelay(1)));
        assertEquals(1, attempts(new IOException(), new TimeoutRetryWithDelay()));
    }

    @Test
    public void timesAreFormattedWithHoursOnlyFromOneHour() {
        Utils.Companion u = Utils.Companion;
        // 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05. 59999 ms is under an hour, so only 00:59
        // shows and the 0.999 s is dropped. formatTimeNumber2 uses 时分秒 units and omits the hour
        // part below one hour, as 600000 ms gives 10分00秒.
        assertEquals("01:02:05", u.formatTimeNumber(3725000));
        assertEquals("10:00:00", u.formatTimeNumber(36000000));
        assertEquals("00:59", u.formatTimeNumber(59999));
        assertEquals("01时02分05秒", u.formatTimeNumber2(3725000));
        assertEquals("10分00秒", u.formatTimeNumber2(600000));
    }

    @Test
    public void vpnIsSeenOnlyOnAnUpTunnel() throws Exception {
        // The expected value comes from the JVM's own view of tun0 and ppp0, up and holding an
        // address, so the test passes whether or not this machine runs a VPN.
        boolean up = false;
        for (String name : new String[]{"tun0", "ppp0"}) {
            NetworkInterface i = NetworkInterface.getByName(name);
            up |= i != null && i.isUp() && !i.getInterfaceAddresses().isEmpty();
        }
        assertEquals(up, NetCheckUtils.isVpnUsed());
    }

    @Test
    public void listenersHearNoticesUntilRemoved() {
        List<String> heard = new ArrayList<>();
        NetWifiLisitener.OnNetWifiListener wifi = new NetWifiLisitener.OnNetWifiListener() {
            public void netConnection() { heard.add("up"); }
            public void netDisconnect() { heard.add("down"); }
        };
        UserInfoDataLisitener.OnUserInfoListener user = () -> heard.add("user");
        NetWifiLisitener.addNetListener(wifi);
        UserInfoDataLisitener.addListener(user);
        NetWifiLisitener.noticeConnection();
        NetWifiLisitener.noticeDisconnect();
        UserInfoDataLisitener.userInfoRefresh();
        // The registries are static, so removing both listeners also keeps them from hearing other
        // tests' notices. The notices after removal must add nothing, leaving exactly three
        // entries.
        NetWifiLisitener.removeNetListener(wifi);
        UserInfoDataLisitener.removeListener(user);
        NetWifiLisitener.noticeConnection();
        UserInfoDataLisitener.userInfoRefresh();
        assertEquals(Arrays.asList("up", "down", "user"), heard);
    }

    @Test
    public void eachMarkBuildsTheLayoutWithItsViewsAndButtonsCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // views[mark] spells, in the order of ids, a letter of TMYNS for each of title, message,
        // yes, no and Yes2 present. Index 0 is unused since marks run 1 to 8. For example, mark 3
        // expects MS: only the message and but_Yes2.
        String[] views = {"", "TMYN", "TMY", "MS", "TMY", "TMY", "TMYN", "TY", "TMYN"};
        int[] ids = {R.id.tv_title, R.id.tv_message, R.id.but_yes, R.id.but_no, R.id.but_Yes2};
        for (int mark = 1; mark <= 8; mark++) {
            Dialog d = new MessageDialog.Builder(activity).setTitle("t").build(mark);
            d.show();
            StringBuilder found = new StringBuilder();
            for (int i = 0; i < ids.length; i++) if (d.findViewById(ids[i]) != null) found.append("TMYNS".charAt(i));
            assertEquals("mark " + mark, views[mark], found.toString());
        }
        List<Integer> clicks = new ArrayList<>();
        // Mark 8 has both buttons. Each listener receives the which argument, so the clicks must
        // arrive as BUTTON_POSITIVE then BUTTON_NEGATIVE.
        Dialog d = new MessageDialog.Builder(activity).setMessage("m").setPositive("好", (x, w) -> clicks.add(w))
                .setNegative("不", (x, w) -> clicks.add(w)).build(8);
        d.show();
        assertEquals("m", text(d.findViewById(R.id.tv_message)));
        assertEquals("好", text(d.findViewById(R.id.but_yes)));
        d.findViewById(R.id.but_yes).performClick();
        d.findViewById(R.id.but_no).performClick();
        assertEquals(Arrays.asList(Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE), clicks);
    }

    /**
     * After moving the test clock, the main looper is run so work the countdown posts back to the
     * main thread is handled before the test asserts.
     */
    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shown dialog of that countdown mode and mark, whose listener counts in started. */
    private static MessageDialog countdown(Activity activity, int mode, int mark, AtomicInteger started) {
        MessageDialog d = new MessageDialog.Builder(activity).setTime(mode).build(mark);
        // The listener runs when a countdown ends, and sharing one counter lets several dialogs be
        // tracked in sequence.
        d.setmListener(started::incrementAndGet);
        d.show();
        return d;
    }

    @Test
    public void countdownsEndInTheListenerUnlessTurnedOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger started = new AtomicInteger();
        MessageDialog one = countdown(activity, 1, 1, started);
        tick(1);
        // Mode 1 on mark 1 shows 2 after one second, so it counted down from 3. By four seconds
        // the listener has run once and the dialog is closed.
        assertEquals("立即接入  2", text(one.findViewById(R.id.but_yes)));
        tick(3);
        assertEquals(1, started.get());
        assertFalse(one.isShowing());
        MessageDialog two = countdown(activity, 2, 3, started);
        // Mode 2 on mark 3 counts on but_Yes2 from 4S. At 4 s it shows 0S with no listener call
        // yet, and only the fifth second fires the listener and dismisses.
        assertEquals("跳转中(4S)", text(two.findViewById(R.id.but_Yes2)));
        tick(4);
        assertEquals("跳转中(0S)", text(two.findViewById(R.id.but_Yes2)));
        assertEquals(1, started.get());
        tick(1);
        assertEquals(2, started.get());
        assertFalse(two.isShowing());
        MessageDialog off = countdown(activity, 1, 1, started);
        // setTime(0) after showing turns the countdown off, so four seconds pass with no listener
        // call.
        off.setTime(0);
        tick(4);
        assertEquals(2, started.get());
        MessageDialog closed = countdown(activity, 1, 1, started);
        // Dismissing before the end likewise keeps the countdown from reaching the listener.
        closed.dismiss();
        tick(4);
        assertEquals(2, started.get());
    }

    @Test
    public void progressDialogIsOneInstanceShowingItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrgDialog dialog = PrgDialog.getDialog(activity, new View(activity));
        // getDialog returns the same instance for the same activity even when the view argument
        // differs; another activity gets a different one below.
        assertSame(dialog, PrgDialog.getDialog(activity, null));
        dialog.init(R.layout.message_dialog2);
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNotNull(dialog.findViewById(R.id.tv_title));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotSame(dialog, PrgDialog.getDialog(next, null));
    }
}
