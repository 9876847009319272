/*
 * Checks secondary screens under Robolectric against the test's API server: the language chooser,
 * the customer center and FAQ pages, the user info fragment and the buy detail fragment. Fragments
 * are placed in a bare resumed Activity by host, which SmallScreensTest also uses. The buy detail
 * test swaps RxJava's computation scheduler for a TestScheduler, so the page's timed order check
 * runs only when the test moves the clock. The After hook clears that swap for every test.
 */
package com.lanvitro.giroffo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitro.giroffo.activity.ChangeLanguageActivity;
import com.lanvitro.giroffo.activity.CustomerCenterActivity;
import com.lanvitro.giroffo.activity.FaqActivity;
import com.lanvitro.giroffo.activity.MainActivity;
import com.lanvitro.giroffo.activity.TransferCodeActivity;
import com.lanvitro.giroffo.fragment.BuyDetailFragment;
import com.lanvitro.giroffo.fragment.TestFragment;
import com.lanvitro.giroffo.fragment.UserInfoFragment;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.net.HttpUtils;
import com.lanvitro.giroffo.net.bean.TvOrderInfo;
import com.lanvitro.giroffo.net.bean.UserInfo;
import com.lanvitro.giroffo.util.LanguageHelper;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;
import com.norveren.util.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.lanvitro.giroffo.PublicCallsTest.call;
import static com.lanvitro.giroffo.PublicCallsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OtherScreensTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferenceUtil.Companion prefs = SharedPreferenceUtil.Companion;

    /**
     * Clearing the hook stops the TestScheduler installed by the buy detail test from freezing
     * timers in tests that run later.
     */
    @After
    public void releaseTheClock() { RxJavaHooks.setOnComputationScheduler(null); }

    /** A plain activity holding the fragment, resumed. */
    static ActivityController<Activity> host(Fragment fragment) {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // commitNow runs the transaction at once, so the fragment's view exists when host returns.
        // A plain commit would leave getView null until the main looper ran.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup drives the screen through create, start, postCreate, resume and visible, so its
        // views and click handlers are live on return.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    @Test
    public void languageChoiceIsConfirmedThenTheAppRestartsInIt() {
        // The three arrays line up by index: tapping choice i must store language code i and
        // switch the configuration to locale i.
        int[] choices = {R.id.tv_1, R.id.tv_2, R.id.tv_3};
        String[] languages = {"zh-CN", "en", "zh-FT"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE};
        for (int i = 0; i < 3; i++) {
            ChangeLanguageActivity screen = open(ChangeLanguageActivity.class);
            screen.findViewById(choices[i]).performClick();
            // Tapping a choice asks first; the newest dialog must carry change_language_tip.
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.change_language_tip), text(ask.findViewById(R.id.tv_message)));
            ask.findViewById(R.id.but_yes).performClick();
            assertFalse(ask.isShowing());
            assertEquals(languages[i], new LanguageHelper().getLanguage(app));
            assertEquals(locales[i], screen.getResources().getConfiguration().locale);
            // Confirming sets is_change, finishes the screen and starts MainActivity in a new,
            // cleared task.
            assertTrue(prefs.getBoolean(SharedKey.Companion.is_change(), false));
            assertTrue(screen.isFinishing());
            Intent restart = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            // The restart intent is launched, so each round of the loop begins after a restarted
            // MainActivity.
            Robolectric.buildActivity(MainActivity.class, restart).setup();
        }
        ChangeLanguageActivity screen = open(ChangeLanguageActivity.class);
        // The English row is tapped and then declined, so the language stays at zh-FT from the
        // loop's last round.
        screen.findViewById(R.id.tv_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("zh-FT", new LanguageHelper().getLanguage(app));
        // The default passed here is true, so the assertion holds only if is_change was written
        // back as false, not merely left absent.
        assertFalse(prefs.getBoolean(SharedKey.Companion.is_change(), true));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.view_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customerCenterOpensTheFaqPageOfTheLanguage() {
        // The arrays pair each language with its FAQ path: zh-CN with tv-about/about, zh-FT with
        // tv-about/about-tw, and English with the bare base URL.
        String[] languages = {"zh-CN", "zh-FT", "en"}, pages = {"tv-about/about", "tv-about/about-tw", ""};
        for (int i = 0; i < 3; i++) {
            new LanguageHelper().changeLanguage(app, languages[i]);
            CustomerCenterActivity center = open(CustomerCenterActivity.class);
            center.findViewById(R.id.tv_faq).performClick();
            // The FAQ screen is built from the intent the center started, so the
            // language-dependent URL must come from CustomerCenterActivity's choice.
            FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
            assertEquals(server.baseUrl() + pages[i], shadowOf((WebView) faq.findViewById(R.id.web_view)).getLastLoadedUrl());
            faq.findViewById(R.id.view_back).performClick();
            assertTrue(faq.isFinishing());
            center.findViewById(R.id.view_back).performClick();
            assertTrue(center.isFinishing());
        }
    }

    @Test
    public void userInfoShowsTheStatusAndOpensItsFourScreens() throws Exception {
        prefs.putString(SharedKey.Companion.getUser(), "tv100001");
        // The end time is in seconds. 1900000000 s is 1900000000000 ms, the value formatted below
        // for the expected text.
        prefs.putInt(SharedKey.Companion.getEnd_time(), 1900000000);
        prefs.putInt(SharedKey.Companion.getVip_type_code(), 1);
        UserInfoFragment page = new UserInfoFragment();
        ActivityController<Activity> host = host(page);
        View v = page.getView();
        String end = TimeUtil.formatTime(1900000000000L);
        assertEquals("tv100001", text(v.findViewById(R.id.tv_username)));
        // The arrays pair codes with the shown text: 1, 2 and 3 each show their own label with the
        // end date, while 6 and 4 both show the new-user label with dashes instead of a date.
        int[] statuses = {1, 2, 3, 6, 4};
        String[] shown = {"会员 " + end, "会员已到期 " + end, "会员已停用 " + end, "新用户 ------", "新用户 ------"};
        for (int i = 0; i < statuses.length; i++) {
            prefs.putInt(SharedKey.Companion.getVip_type_code(), statuses[i]);
            // Pausing and resuming the host runs the fragment's pause and resume again, and the
            // same view v must then show the newly stored code.
            host.pause().resume();
            assertEquals(shown[i], text(v.findViewById(R.id.tv_viptype)) + " " + text(v.findViewById(R.id.tv_endtime)));
        }
        // Each entry row must start the screen at the same index, and that screen must set up
        // without finishing itself.
        int[] entries = {R.id.ll_transfer, R.id.ll_language, R.id.ll_service, R.id.ll_question};
        Class<?>[] screens = {TransferCodeActivity.class, ChangeLanguageActivity.class, CustomerCenterActivity.class, FaqActivity.class};
        for (int i = 0; i < entries.length; i++) {
            v.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // screen its own click started.
            Intent next = shadowOf(host.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().isFinishing());
        }
        // The test ends only once one of the screens opened above has shown a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void buyDetailPollsTheOrderShowsItsCodeAndMovesAnAccountHere() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The page's timed order check runs on the computation scheduler, here the test clock, so
        // it fires only on advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        HttpUtils api = HttpUtils.Companion.instance();
        UserInfo me = call(api.registForTv("a1b2c3d4e5f60718", "1"), 200);
        // The user is saved through TestFragment.saveUserInfo before the page is hosted. Its token
        // is the one the order and the code URL checks use.
        new TestFragment().saveUserInfo(me);
        String token = me.getData().getToken();
        TvOrderInfo order = call(api.orderForTvNew("4", token, 1), 200);
        BuyDetailFragment page = new BuyDetailFragment();
        // The visible hint is set before hosting, so the page is marked visible from its first
        // lifecycle calls.
        page.setUserVisibleHint(true);
        host(page);
        TextView money = page.getView().findViewById(R.id.tv_money), button = page.getView().findViewById(R.id.but_commit);
        waitFor(() -> money.length() > 0);
        // 24.0 is the price the server gave for the order created above, and the commit button
        // still asks for payment.
        assertEquals("24.0 立即缴费", money.getText() + " " + button.getText());
        // The code URL is the order's pay URL with token and user_name query parameters; the QR
        // image drawn from it must be set.
        assertTrue(page.getCodeUrl().startsWith(order.getPayUrl() + "?token=" + token + "&user_name=" + me.getData().getUsername()));
        assertNotNull(((ImageView) page.getView().findViewById(R.id.img_qr)).getDrawable());
        server.markPaid(order.getOrder_id());
        // Advancing 10 s after marking the order paid lets the page's check run, after which the
        // button reads batch_already_paid.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.batch_already_paid)));

        // A second device pays for its own order and takes a transfer code for that account.
        UserInfo paid = call(api.registForTv("0f0e0d0c0b0a0908", "1"), 200);
        String paidToken = paid.getData().getToken();
        server.markPaid(call(api.orderForTvNew("5", paidToken, 1), 200).getOrder_id());
        String code = call(api.transfer(paidToken), 200).getTransfer();
        // Tapping the top pay row first asks change_here before anything moves.
        page.getView().findViewById(R.id.ll_pay_top).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.change_here), text(ask.findViewById(R.id.tv_message)));
        ((EditText) page.getView().findViewById(R.id.ed_code)).setText(code);
        // The amount is cleared so that the wait below ends only after the page loads its amount
        // again following the transfer.
        money.setText("");
        ask.findViewById(R.id.but_yes).performClick();
        assertFalse(ask.isShowing());
        waitFor(() -> money.length() > 0);
        // After the transfer, the first device's token reports the paying device's username, so
        // the account has moved here.
        assertEquals(paid.getData().getUsername(), call(api.userInfoForTv(token), 200).getData().getUsername());
    }
}
