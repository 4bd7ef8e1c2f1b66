/*
 * Checks UtilActivity's ads through requests sent to handlerUtil: the banner shown and hidden, the
 * two-minute rule for reloading a hidden banner, and when the game is told to leave an
 * interstitial. Each test starts signed in and drives the main looper by hand, so queued messages
 * and ad callbacks run only when the test lets them.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class AdTest extends GameTest {

    /**
     * Reads the private mAdTime by reflection, so renaming that field breaks this test with
     * NoSuchFieldException.
     */
    long lastLoad() throws Exception {
        Field adTime = UtilActivity.class.getDeclaredField("mAdTime");
        adTime.setAccessible(true);
        return adTime.getLong(activity);
    }

    @Test
    public void bannerShowsAndHides() {
        start(true);
        UtilActivity.handlerUtil.obtainMessage(1002).sendToTarget();
        // runOneTask handles just this message, so later queued tasks are still pending while the
        // banner is checked.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertNotNull(banner().getAnimation());
        request(1003, 0, null);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void hiddenBannerReloadsOnlyAfterTwoMinutes() throws Exception {
        start(true);
        long loaded = lastLoad();
        // 100 s after the first load is under 120 s, so hiding leaves mAdTime alone; 21 s more
        // makes 121 s, and the next hide reloads and stamps the current elapsedRealtime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        request(1003, 0, null);
        assertEquals(loaded, lastLoad());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        request(1003, 0, null);
        assertEquals(SystemClock.elapsedRealtime(), lastLoad());
        assertTrue(lastLoad() > loaded + 120000);
    }

    @Test
    public void interstitialLeavesWhenClosedOrAtOnceWhenNotLoaded() {
        start(true);
        request(1005, 0, null);
        // The first two logged calls come from start, so subList(2, …) holds only what this test
        // caused.
        assertEquals(Arrays.asList("nativeLeaveInterstitial()"), natives().subList(2, natives().size()));
        request(1004, 0, null);
        UtilActivity.handlerUtil.obtainMessage(1005).sendToTarget();
        // Once 1004 has run, 1005 shows the ad instead of leaving at once, so after one task there
        // are still 3 calls; the close callback arrives on idle and adds the second leave.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(3, natives().size());
        idle();
        assertEquals(Arrays.asList("nativeLeaveInterstitial()", "nativeLeaveInterstitial()"),
                natives().subList(2, natives().size()));
    }
}
