/*
 * Robolectric tests drive the home screen against a local test server: each test sets what the
 * server will return, signs in, opens TvHomeActivity and checks what a click starts or shows. The
 * helpers chain together: home() grants storage and builds the screen from signIn's intent,
 * started() waits for the next launched intent, open() checks that intent's target and builds that
 * activity, and loaded() reads a WebView's last URL. Tests that call immediateIo() swap the RxJava
 * IO scheduler for immediate execution, so resetRx must restore the hooks after every test or
 * later tests would inherit the swap.
 */
package com.lanvitro.giroffo;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitro.giroffo.activity.PrivacyActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.activity.WhiteWebActivity;
import com.lanvitro.giroffo.fragment.KefuFragment;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.net.HttpSubscriber;
import com.lanvitro.giroffo.net.HttpUtils;
import com.lanvitro.giroffo.net.bean.AppCheck;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import apistandin.ApiStandInServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ConnectPageTest extends AppTest {
    /** Signs in through StartActivity and opens the home screen from the intent it sends. */
    static TvHomeActivity home() throws Exception {
        // Granted before the build so the screen starts with storage already allowed;
        // withoutStorageItAsksForIt builds the same screen without this grant to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(TvHomeActivity.class, signIn()).setup().get();
    }

    static Intent started() throws Exception {
        // A one-element array lets the lambda keep the intent it polls, because a lambda cannot
        // assign a local; getNextStartedActivity hands each intent out once, so the one that ends
        // the wait has to be kept rather than fetched again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent intent = started();
        // Fails fast if the click launched some other screen, before the intent is reused to build
        // the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String loaded(Activity screen, int webView) {
        // Reads Robolectric's WebView shadow, which records the last URL passed to it without
        // fetching anything.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    static View view(TvHomeActivity home, int id) {
        // Views of the home-link part live under the view returned by getHomeLink(), so they are
        // looked up there rather than on the activity.
        return home.getHomeLink().getView().findViewById(id);
    }

    /** Network calls run at once on the caller, so replies are all in once the main looper idles. */
    static void immediateIo() {
        // Every scheduler passed to the hook is replaced, and this lasts until resetRx runs.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    @After
    public void resetRx() {
        // Runs after each test so an immediate IO scheduler set by immediateIo never carries over
        // into the next test.
        RxJavaHooks.reset();
    }

    @Test
    public void announcementOpensItsPage() throws Exception {
        String url = server.rootUrl() + "page/notice";
        server.setTopMessage("今晚十点维护", url);
        TvHomeActivity home = home();
        TextView message = (TextView) view(home, R.id.tvmessage);
        // The notice arrives from the server asynchronously, so its text is waited for before the
        // click.
        waitFor(() -> "今晚十点维护".contentEquals(message.getText()));
        message.performClick();
        // The click must open WhiteWebActivity and load exactly the URL the server sent with the
        // notice.
        assertEquals(url, loaded(open(WhiteWebActivity.class), R.id.webview));
    }

    @Test
    public void withoutStorageItAsksForIt() throws Exception {
        // Built without home() so storage is not granted, and the screen's permission request must
        // then be for storage.
        TvHomeActivity home = Robolectric.buildActivity(TvHomeActivity.class, signIn()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void activityBannerOpensItsUrl() throws Exception {
        String url = server.rootUrl() + "page/activity";
        server.setBanner("充值送时长", url);
        TvHomeActivity home = home();
        View banner = view(home, R.id.layout3);
        // The banner row is waited on until it becomes visible, which here happens only after the
        // server's banner reply is applied.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("充值送时长", ((TextView) view(home, R.id.tvhot)).getText().toString());
        banner.performClick();
        // Here the URL is checked on the intent's extra instead of by building the page.
        Intent web = started();
        assertEquals(WhiteWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
    }

    @Test
    public void noBannerWhenTheServerHasNone() throws Exception {
        // With immediate IO every reply is in once the looper idles, so the hidden-banner check
        // below cannot pass merely because the reply is still pending.
        immediateIo();
        TvHomeActivity home = home();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, view(home, R.id.layout3).getVisibility());
    }

    @Test
    public void shareOffersTheShareUrlInAChooser() throws Exception {
        String url = server.rootUrl() + "page/invite";
        server.setShareUrl(url);
        TvHomeActivity home = home();
        view(home, R.id.layout_share).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share URL with the stored unique id appended as a uid query; for
        // example, a stored id of 42 gives url?uid=42.
        int uid = SharedPreferenceUtil.Companion.getInt(SharedKey.Companion.getUnique_id(), 0);
        assertEquals(url + "?uid=" + uid, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyAndServicePagesShowTheirAssets() throws Exception {
        TvHomeActivity home = home();
        view(home, R.id.tv_privat).performClick();
        PrivacyActivity privacy = open(PrivacyActivity.class);
        assertEquals("file:///android_asset/privacy.html", loaded(privacy, R.id.webV));
        // The service page is reached through the user tab, whose view holds view_kefu.
        home.findViewById(R.id.tv_nav_user).performClick();
        home.getUser().getView().findViewById(R.id.view_kefu).performClick();
        KefuFragment service = open(KefuFragment.class);
        assertEquals("file:///android_asset/about.html", loaded(service, R.id.webView_tv));
        // Opening each asset proves the file is really bundled, since the WebView shadow only
        // records the URL and never loads it.
        privacy.getAssets().open("privacy.html").close();
        service.getAssets().open("about.html").close();
    }

    @Test
    public void updateDownloadsWithProgressThenInstalls() throws Exception {
        // A seeded Random gives the same 200,000 bytes on every run, so the downloaded file can be
        // compared byte for byte.
        byte[] apk = new byte[200_000];
        new Random(7).nextBytes(apk);
        server.setApk(apk);
        server.setAppUpdate("1.2", "修复连接问题", 0);
        FragmentManager fm = home().getFragmentManager();
        // The update dialog is added under the tag dialog once the update reply arrives; every
        // later lookup relies on that tag.
        waitFor(() -> fm.findFragmentByTag("dialog") != null);
        View dialog = fm.findFragmentByTag("dialog").getView();
        assertEquals("修复连接问题", ((TextView) dialog.findViewById(R.id.tvupdae)).getText().toString());
        ProgressBar progress = dialog.findViewById(R.id.viewpro);
        // gx starts the download; the install intent that follows must point at a file holding
        // exactly the served bytes.
        dialog.findViewById(R.id.gx).performClick();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The progress bar reference was taken earlier, so it can still be read after the dialog
        // closes; it must end with max and progress both at 200,000.
        waitFor(() -> fm.findFragmentByTag("dialog") == null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
    }

    @Test
    public void updateDialogSkipsTheSameVersionUnlessForcedAndOnlyAForcedCancelDownloads() throws Exception {
        immediateIo();
        TvHomeActivity home = home();
        FragmentManager fm = home.getFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server's default reply and IO already idled, no update dialog appears.
        assertNull(fm.findFragmentByTag("dialog"));
        server.setAppUpdate("1.2", "", 0);
        cancelUpdate(home);
        assertNull(fm.findFragmentByTag("dialog"));
        // Cancelling an unforced update must launch nothing, so the next started activity is null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Flag 1 marks the update forced: cancelling it still ends with the package installer
        // being started, unlike the unforced cancel above.
        server.setAppUpdate("1.1", "", 1);
        cancelUpdate(home);
        assertEquals("application/vnd.android.package-archive", started().getType());
    }

    private static void cancelUpdate(TvHomeActivity home) {
        // checkVersion is called directly, and idling runs the immediate-IO reply so the dialog
        // exists before it is looked up; if none appeared, the cast lookup returns null and the
        // click throws NullPointerException.
        home.getHomeLink().checkVersion();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.qx).performClick();
        // A second idle lets whatever the cancel click posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedRequestsToastTheirCause() throws Exception {
        // Kept before the server stops so the last call targets the same address once nothing
        // listens there.
        String base = server.baseUrl();
        // Three failure kinds, a reply under page/, a reply under none/ and no server at all, must
        // each produce their own toast text.
        failsWith(server.rootUrl() + "page/", "数据解析出错");
        failsWith(server.rootUrl() + "none/", "网络连接出错");
        server.stop();
        failsWith(base, "网络连接失败");
    }

    private static void failsWith(String url, String toast) throws Exception {
        // The anonymous server overrides only baseUrl, so pointAppAt is handed the given address.
        pointAppAt(new ApiStandInServer() {
            @Override
            public String baseUrl() {
                return url;
            }
        });
        // The subscriber adds no handlers of its own, so the toast has to come from
        // HttpSubscriber's own error handling.
        HttpUtils.Companion.instance().checkVp().subscribe(new HttpSubscriber<AppCheck>() { });
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
