package com.lanvitro.giroffo;

import android.content.Intent;

import com.lanvitro.giroffo.activity.StartActivity;
import com.lanvitro.giroffo.activity.TvHomeActivity;
import com.lanvitro.giroffo.local.bean.SharedKey;
import com.lanvitro.giroffo.openconnect.api.VpnConstant;
import com.lanvitro.giroffo.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void signsTheDeviceInAndOpensTheHomeScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The preferences are read only once the activity is finishing, so every value checked
        // below was written before StartActivity ended.
        waitFor(start::isFinishing);
        SharedPreferenceUtil.Companion prefs = SharedPreferenceUtil.Companion;
        String user = prefs.getString(SharedKey.Companion.getUser(), "");
        assertTrue(user.startsWith("tv"));
        assertEquals(user, prefs.getString(VpnConstant.Companion.getHost(), ""));
        assertEquals("127.0.0.1", prefs.getString(VpnConstant.Companion.getAddres(), ""));
        String token = prefs.getString(SharedKey.Companion.getToken(), "");
        assertEquals(32, token.length());
        // Every captured log line is scanned so the token never reaches log output; the offending
        // message is used as the failure text.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains(token));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(TvHomeActivity.class.getName(), next.getComponent().getClassName());
        TvHomeActivity home = Robolectric.buildActivity(TvHomeActivity.class, next).setup().get();
        waitFor(() -> true);
    }
}
