/*
 * Drives buying, upgrading and code entry through the real TV screens under Robolectric, against
 * the ApiStandInServer that AppTest starts. Each test signs in, opens TvHomeActivity with
 * StartActivity's Intent, and works the pay page, MonthSelectActivity, QrCodeActivity and
 * PaySuccActivity by clicks and focus. Screens asked for a result are built from the recorded
 * Intent and handed back with back(). Server replies arrive on the main looper, so every
 * asynchronous check goes through waitFor. The helpers at the top read views, decode the QR bitmap
 * and classify typed codes.
 */
package com.lanvitro.giroffo;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvitro.giroffo.activity.MonthSelectActivity;
import com.lanvitro.giroffo.activity.PayActivity;
import com.lanvitro.giroffo.activity.PaySuccActivity;
import com.lanvitro.giroffo.activity.QrCodeActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.net.HttpUtils;
import com.lanvitro.giroffo.net.bean.UserInfo;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;
import com.norveren.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import apistandin.ApiStandInServer;
import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyTest extends AppTest {
    /**
     * Java's handle on SharedPreferenceUtil's companion functions.
     */
    static final SharedPreferenceUtil.Companion prefs = SharedPreferenceUtil.Companion;

    /** Signs in through StartActivity; answers the Intent it sends to the home screen. On a TV: its screen, no touch mode. */
    static Intent signIn() throws Exception {
        // The TV qualifiers load the television resources. Leaving touch mode lets requestFocus
        // move focus, which TvHomeActivity's nav and the QR screen's payment choice react to.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
        return AppTest.signIn();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T> T call(Observable<T> o) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        // Subscribes without an error handler. A call that never emits a non-null value fails in
        // waitFor after 10 s.
        o.subscribe(r::set);
        waitFor(() -> r.get() != null);
        return r.get();
    }

    /** An order of the standard product, paid at the payment provider. */
    static void pay(ApiStandInServer server, String token, int months) throws Exception {
        // Creates the order through the app's own HttpUtils and marks it paid on the server,
        // without any screen.
        assertTrue(server.markPaid(call(HttpUtils.Companion.instance().orderForTvNew("4", token, months)).getOrder_id()));
    }

    static String token() {
        // Read from what sign-in stored; empty before sign-in.
        return prefs.getString(SharedKey.Companion.getToken(), "");
    }

    static View v(Object in, int id) {
        if (in instanceof Activity) return ((Activity) in).findViewById(id);
        if (in instanceof Dialog) return ((Dialog) in).findViewById(id);
        // Anything else is taken as a Fragment, and a fragment without a view throws.
        return ((Fragment) in).getView().findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    static String qr(QrCodeActivity qr) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) v(qr, R.id.img_qr)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Decodes the shown bitmap back to text, so the checks compare what a phone would scan.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    /** Hands a finished screen's result to the screen that asked for it, as the system does. */
    static void back(Activity to, IntentForResult req, Activity from) {
        // The result only counts once the screen has finished.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(req.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The order is paid: polling opens PaySuccActivity, whose back returns to the QR screen. */
    void paid(QrCodeActivity qr, String orderId) throws Exception {
        assertTrue(server.markPaid(orderId));
        // Waits until the QR screen has started PaySuccActivity for a result, with code 20, after
        // the server reports the order paid.
        waitFor(() -> shadowOf(qr).peekNextStartedActivityForResult().requestCode == 20);
        IntentForResult r = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(PaySuccActivity.class.getName(), r.intent.getComponent().getClassName());
        PaySuccActivity succ = open(PaySuccActivity.class, r.intent);
        // Back finishes PaySuccActivity, and its result then goes to the QR screen.
        succ.findViewById(R.id.view_back).performClick();
        back(qr, r, succ);
    }

    /** Types a code and commits it: the title of the dialog it opens (confirmed or closed), else the toast. */
    static String enter(PayActivity page, String code, boolean confirm) {
        // Clears the last toast, so an earlier toast is not read as the reply to this entry.
        ShadowToast.reset();
        ((TextView) v(page, R.id.ed_code)).setText(code);
        v(page, R.id.but_commit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or only an earlier dismissed one, the entry was rejected by a toast.
        if (d == null || !d.isShowing()) return ShadowToast.getTextOfLatestToast();
        // With confirm false the dialog is only dismissed; its title is returned either way.
        if (confirm) v(d, R.id.but_yes).performClick(); else d.dismiss();
        return text(d, R.id.tv_title);
    }

    static void waitForToast(String s) throws Exception {
        // Toasts from network replies appear on the main looper, so this polls for them.
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buysAProductAndComesBackHome() throws Exception {
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        PayActivity page = home.getPay();
        // The click goes through bindNav's listener to showPage(pay). The hide-and-show commit
        // runs later, hence the wait.
        home.findViewById(R.id.tv_nav_pay).performClick();
        waitFor(() -> !page.isHidden());
        v(page, R.id.but_but2).performClick();
        // Pages start screens through the home activity, so the started Intents are read from
        // home; but_but2 sends type 5.
        assertEquals(5, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("type", 0));
        v(page, R.id.but_but3).performClick();
        Intent yearly = shadowOf(home).getNextStartedActivityForResult().intent;
        // but_but3 is the yearly product: 288 for 365 days.
        assertEquals("订单信息：￥288元(365天/个人用户版)", yearly.getStringExtra("ordertitle"));
        assertEquals(288.0, yearly.getDoubleExtra(MonthSelectActivity.Companion.getSPrice(), 0), 0);
        v(page, R.id.but_but1).performClick();
        IntentForResult toMonths = shadowOf(home).getNextStartedActivityForResult();
        // but_but1 opens the month choice with request code 2.
        assertEquals(2, toMonths.requestCode);
        MonthSelectActivity month = open(MonthSelectActivity.class, toMonths.intent);
        // One month of this product costs 24.0; one step right makes two months, which costs 48.0.
        waitFor(() -> text(month, R.id.but_time_commit).equals("扫码支付24.0元"));
        v(month, R.id.but_time_right).performClick();
        waitFor(() -> text(month, R.id.but_time_commit).equals("扫码支付48.0元"));
        long end = prefs.getInt(SharedKey.Companion.getEnd_time(), 0);
        // 2,592,000 s is 30 days, so two months add 5,184,000 s to the stored end_time before the
        // seconds become milliseconds.
        assertEquals("付费后到期时间: " + StringUtils.parseEndTime((end + 2 * 2592000L) * 1000), text(month, R.id.tvendtime));
        v(month, R.id.but_time_left).performClick();
        waitFor(() -> text(month, R.id.but_time_commit).equals("扫码支付24.0元"));
        v(month, R.id.but_time_commit).performClick();
        IntentForResult toQr = shadowOf(month).getNextStartedActivityForResult();
        QrCodeActivity qr = open(QrCodeActivity.class, toQr.intent);
        // payUrl fills in when the order reply arrives.
        waitFor(() -> !qr.getPayUrl().isEmpty());
        // The QR shows payUrl with payType=1 until ll_paypal takes focus, which switches it to
        // payType=2.
        assertEquals(qr.getPayUrl() + "&payType=1", qr(qr));
        v(qr, R.id.ll_paypal).requestFocus();
        assertEquals(qr.getPayUrl() + "&payType=2", qr(qr));
        // The order id is whatever follows order_id= in the pay URL.
        String prefix = server.rootUrl() + "pay?order_id=";
        assertTrue(qr.getPayUrl().startsWith(prefix));
        paid(qr, qr.getPayUrl().substring(prefix.length()));
        // Results travel back from the QR screen to the month screen to home, each one handed on
        // by back().
        back(month, toQr, qr);
        back(home, toMonths, month);
        // Once paid, the pay page's second button turns into the upgrade offer, and the stored VIP
        // status becomes the standard one.
        waitFor(() -> text(page, R.id.but_but2).equals("补差价升级"));
        waitFor(() -> "标清会员".equals(prefs.getString(SharedKey.Companion.getVip_status(), "")));
    }

    @Test
    public void upgradesAStandardMemberByTheDifference() throws Exception {
        // Sign-in comes first, to get a token. The order is paid before the home screen opens, so
        // the pay page starts with a paid standard member.
        Intent next = signIn();
        pay(server, token(), 1);
        TvHomeActivity home = open(TvHomeActivity.class, next);
        PayActivity page = home.getPay();
        // changePay moves focus to the pay item and shows the page.
        home.changePay();
        waitFor(() -> text(page, R.id.but_but2).equals("补差价升级"));
        assertEquals("您可以通过差价升级成为超清会员，开通后还有免费会员时长赠送", text(page, R.id.but_tips));
        v(page, R.id.but_but2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("补差价升级", text(d, R.id.tv_title));
        // The dialog's 12.0 and 3 days are the price difference and the days given on top, as the
        // server's reply carries them.
        assertEquals("您仅需支付￥12.0元，即可将您的会员账户升级成为超清版，同时白马精灵TV还将再赠送您3天会员时长，点击确认立即支付。", text(d, R.id.tv_message));
        v(d, R.id.but_yes).performClick();
        IntentForResult toQr = shadowOf(home).getNextStartedActivityForResult();
        QrCodeActivity qr = open(QrCodeActivity.class, toQr.intent);
        assertEquals("订单信息:  ￥12.0元/包月(白马精灵TV超清版)", text(qr, R.id.tv_order));
        String orderId = toQr.intent.getStringExtra("orderid");
        // The upgrade's order id comes in the QR screen's Intent, and the code defaults to
        // payType=1.
        assertEquals(server.rootUrl() + "pay?order_id=" + orderId + "&payType=1", qr(qr));
        paid(qr, orderId);
        back(home, toQr, qr);
        // After the upgrade, the button offers buying again and the status is the higher one.
        waitFor(() -> text(page, R.id.but_but2).equals("选购"));
        waitFor(() -> "超清会员".equals(prefs.getString(SharedKey.Companion.getVip_status(), "")));
    }

    @Test
    public void usesTransferAndRedeemCodes() throws Exception {
        // A second account on another device id, paid for one month, supplies a transfer code.
        UserInfo.Data other = call(HttpUtils.Companion.instance().registForTv("0f1e2d3c4b5a6978", "1")).getData();
        pay(server, other.getToken(), 1);
        String code = call(HttpUtils.Companion.instance().transfer(other.getToken())).getTransfer();
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        home.changePay();
        PayActivity page = home.getPay();
        // Four entries in turn: an empty code, a risk character, an unknown prefix, and then the
        // digit-only transfer code, which opens the dialog.
        assertEquals("请输入转移码或优惠码", enter(page, "", true));
        assertEquals("不能包含特殊字符", enter(page, "O<1>", true));
        assertEquals("输入错误", enter(page, "X1", true));
        assertEquals("提示", enter(page, code, true));
        waitForToast("转移成功");
        // The transfer moves this device onto the other account, so the stored user becomes that
        // account's username.
        waitFor(() -> prefs.getString(SharedKey.Companion.getUser(), "").equals(other.getUsername()));
        int end = prefs.getInt(SharedKey.Companion.getEnd_time(), 0);
        server.addRedeemCode("O7", 7);
        server.addRedeemCode("E1", 1);
        // An O prefix opens the 优惠码 dialog and an E prefix the 充值码 one; O7 adds 7 days and E1 adds
        // 1.
        assertEquals("优惠码", enter(page, "O7", true));
        waitForToast("充值成功!");
        assertEquals("充值码", enter(page, "E1", true));
        waitForToast("充值成功!");
        // 7 + 1 = 8 days, and 8 × 86,400 = 691,200 s on top of end_time. The nav line shows the
        // same value in milliseconds.
        waitFor(() -> prefs.getInt(SharedKey.Companion.getEnd_time(), 0) == end + 8 * 86400);
        waitFor(() -> text(home, R.id.tv_nav_time).equals("到期时间:" + StringUtils.parseEndTime((end + 8 * 86400) * 1000L)));
        // Reusing O7 brings the reply as a dialog this time, and the field keeps the code until
        // yes clears it.
        enter(page, "O7", true);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog used = ShadowDialog.getLatestDialog();
        assertEquals("该码已被使用", text(used, R.id.tv_message));
        assertEquals("O7", text(page, R.id.ed_code));
        v(used, R.id.but_yes).performClick();
        assertEquals("", text(page, R.id.ed_code));
    }

    @Test
    public void sortsTypedCodesByTheirCharacters() throws Exception {
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        PayActivity page = home.getPay();
        // Each RISK_CHARS character rejects the code wherever it sits, here after a valid prefix.
        for (char c : "<>'\"&;%()+\\/".toCharArray()) assertEquals("不能包含特殊字符", enter(page, "O1" + c, false));
        // Digits only open the transfer dialog. An upper-case O prefix opens 优惠码, even with a '-'
        // and a space after it. An upper-case E prefix opens 充值码.
        assertEquals("提示", enter(page, "0123", false));
        assertEquals("优惠码", enter(page, "O1-2 x", false));
        assertEquals("充值码", enter(page, "E1", false));
        // Letters after digits, a lower-case o or e, and a leading space all fall through to 输入错误.
        for (String s : new String[] {"12a", "o12", "e12", " 12"}) assertEquals("输入错误", enter(page, s, false));
    }

    @Test
    public void answersCodeRepliesByTheirStatus() throws Exception {
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        PayActivity page = home.getPay();
        // An O code the server rejects gives a toast, and the field is cleared.
        enter(page, "O404", true);
        waitForToast("码无效，请检查后重新输入");
        assertEquals("", text(page, R.id.ed_code));
        // A digit code the server rejects gives the same toast, but the field keeps 404.
        enter(page, "404", true);
        waitForToast("码无效，请检查后重新输入");
        assertEquals("404", text(page, R.id.ed_code));
        // A redeem code made of digits goes the transfer way, so its success toast is 转移成功.
        server.addRedeemCode("777", 1);
        enter(page, "777", true);
        waitForToast("转移成功");
        // On the second use, 该码已被使用 arrives as a toast with no dialog, unlike the O code in
        // usesTransferAndRedeemCodes, and the code stays typed.
        enter(page, "777", true);
        waitForToast("该码已被使用");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("777", text(page, R.id.ed_code));
    }

    @Test
    public void pricesTheMonthsAndOrdersThem() throws Exception {
        TvHomeActivity home = open(TvHomeActivity.class, signIn());
        // For a new account, but_but2 opens the month choice directly.
        v(home.getPay(), R.id.but_but2).performClick();
        MonthSelectActivity month = open(MonthSelectActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
        waitFor(() -> text(month, R.id.but_time_commit).equals("扫码支付36.0元"));
        // 36.0 a month over 30 days is 1.2 a day.
        assertEquals("订购1个月,可获加赠会员0天(每天仅需1.2元)", text(month, R.id.tvprice));
        // One month is the lowest: left keeps it at 1, and no new end time is shown.
        v(month, R.id.but_time_left).performClick();
        assertEquals("1", text(month, R.id.tvmonths));
        assertEquals("", text(month, R.id.tvendtime));
        for (int n = 2; n <= 3; n++) {
            v(month, R.id.but_time_right).performClick();
            // 36.0 * n prints as 72.0 and 108.0, which matches the button text.
            String price = "扫码支付" + 36.0 * n + "元";
            waitFor(() -> text(month, R.id.but_time_commit).equals(price));
        }
        long end = prefs.getInt(SharedKey.Companion.getEnd_time(), 0);
        // 3 × 2,592,000 = 7,776,000 s are added, then the total is multiplied by 1000 for
        // milliseconds.
        assertEquals("付费后到期时间: " + StringUtils.parseEndTime((end + 3 * 2592000L) * 1000), text(month, R.id.tvendtime));
        v(month, R.id.but_time_commit).performClick();
        TestScheduler io = new TestScheduler();
        // Holding io work on a TestScheduler keeps the order request from running, so the payment
        // choice below is made before the reply arrives; triggerActions then releases it.
        RxJavaHooks.setOnIOScheduler(s -> io);
        ActivityController<QrCodeActivity> c = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(month).getNextStartedActivityForResult().intent).setup();
        QrCodeActivity qr = c.get();
        assertEquals("订单信息:  ￥108.0元(3个月/白马精灵TV超清版)", text(qr, R.id.tv_order));
        v(qr, R.id.ll_paypal).requestFocus(); // before the order's reply
        io.triggerActions();
        RxJavaHooks.reset();
        waitFor(() -> !qr.getPayUrl().isEmpty());
        // The early PayPal choice holds once the URL arrives.
        assertEquals(qr.getPayUrl() + "&payType=2", qr(qr));
        // The pay page the server serves for this order shows the 108.0 amount as unpaid.
        String page = new String(new URL(qr.getPayUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("：￥108.0，待支付"));
        v(qr, R.id.ll_alipay).requestFocus();
        assertEquals(qr.getPayUrl() + "&payType=1", qr(qr));
        // Ends the QR screen's life cycle, so its pause, stop and destroy code also runs.
        c.pause().stop().destroy();
    }
}
