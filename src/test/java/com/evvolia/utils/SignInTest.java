/*
 * Checks sign-in as the native side sees it: the banner starts hidden, the account name and
 * nativeLeaveSignIn reach the game, a failed sign-in reports -1, and an action NativeUtils queued
 * while signed out is replayed or dropped, leaving valueKey at 0. It also pins the output format
 * of md5.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.Arrays;

public class SignInTest extends GameTest {

    @Test
    public void startsWithHiddenBannerAndSignsIn() {
        start(true);
        View banner = banner();
        assertTrue(banner instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(activity.getSignedIn());
        // nativeLeaveSignIn's second value is 0 with nothing queued, SUBMIT_SCORE after the replay
        // below, and -1 when sign-in fails with an empty id.
        assertEquals(Arrays.asList("nativeAccountName(" + ACCOUNT + ")", "nativeLeaveSignIn(" + playerId() + ", 0)"),
                natives());
        assertSame(activity, UtilActivity.getJavaActivity());
    }

    @Test
    public void withoutAccountSignInFailsAndClearsTheQueue() {
        start(false);
        assertEquals(Arrays.asList("nativeLeaveSignIn(, -1)"), natives());
        // Signed out, the unlock is kept and sign-in tried again; that fails too, so a second -1
        // comes and the queue is cleared without a replay.
        NativeUtils.unlockAchievement("first");
        assertEquals(UtilActivity.UNLOCK_ACHIEVEMENT, activity.valueKey);
        idle();
        assertEquals(0, activity.valueKey);
        assertEquals(Arrays.asList("nativeLeaveSignIn(, -1)", "nativeLeaveSignIn(, -1)"), natives());
    }

    @Test
    public void scoreSubmittedSignedOutIsReplayedAfterSignIn() {
        start(true);
        activity.signOutGooglePlay();
        assertFalse(activity.getSignedIn());
        NativeUtils.submitScore("stage1", 3000);
        assertEquals(UtilActivity.SUBMIT_SCORE, activity.valueKey);
        idle();
        assertTrue(activity.getSignedIn());
        Intent board = opened();
        // The board lists the replayed score as a long under its leaderboard id.
        assertEquals(3000, board.getBundleExtra("scores").getLong("stage1"));
        assertTrue(natives().contains("nativeLeaveSignIn(" + playerId() + ", " + UtilActivity.SUBMIT_SCORE + ")"));
        assertEquals(0, activity.valueKey);
    }

    @Test
    public void achievementsReachTheScreenOpenedAtOnce() {
        start(true);
        NativeUtils.unlockAchievement("ace");
        NativeUtils.incrementAchievement("veteran", 3);
        NativeUtils.showAchievements();
        Intent screen = opened();
        // Unlock and increment happen at once when signed in, so the screen opened right after
        // already shows both.
        assertEquals(Arrays.asList("ace"), screen.getStringArrayListExtra("unlocked"));
        assertEquals(3, screen.getBundleExtra("steps").getInt("veteran"));
        assertEquals(0, activity.valueKey);
    }

    @Test
    public void md5IsLowerCaseHexPadded() {
        start(true);
        // Digest bytes below 0x10 must keep their leading zero, giving 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", activity.md5("abc"));
    }
}
