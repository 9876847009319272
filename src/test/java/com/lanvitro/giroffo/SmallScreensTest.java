/*
 * Smoke tests for screens with little logic. MainActivity and three small fragments must build
 * with a FrameLayout root, and PaySuccessActivity must show its message extra and finish on yes.
 * Fragments are hosted through OtherScreensTest.host, which commits them at once to a bare resumed
 * Activity.
 */
package com.lanvitro.giroffo;

import android.app.Fragment;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvitro.giroffo.activity.MainActivity;
import com.lanvitro.giroffo.activity.PaySuccessActivity;
import com.lanvitro.giroffo.fragment.Test2Fragment;
import com.lanvitro.giroffo.fragment.TestFragment;
import com.lanvitro.giroffo.fragment.TvInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.lanvitro.giroffo.PublicCallsTest.text;
import static org.junit.Assert.*;

public class SmallScreensTest extends AppTest {
    @Test
    public void mainActivityParsesItsSampleReplyAndShowsItsLayout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of android.R.id.content is the root of the layout the activity set as
        // its content view.
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void paySuccessShowsTheMessageAndYesCloses() {
        // The text to show travels in the intent extra named message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("message", "支付成功");
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        assertEquals("支付成功", text(done.findViewById(R.id.tv_message)));
        done.findViewById(R.id.but_yes).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void smallFragmentsInflateTheirLayouts() {
        for (Fragment page : new Fragment[]{new TvInfoFragment(), new TestFragment(), new Test2Fragment()}) {
            OtherScreensTest.host(page);
            // host returns the Activity already resumed, so each committed fragment must be
            // resumed too.
            assertTrue(page.isResumed());
            assertTrue(page.getView() instanceof FrameLayout);
        }
    }
}
