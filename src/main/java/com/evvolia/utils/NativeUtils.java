package com.evvolia.utils;

import com.google.android.gms.games.Games;

/**
 * The Google Play Games calls that the game's native library makes. Each acts at once when the
 * player is signed in. Otherwise the action is queued on the activity (valueKey, valueId, valueNo)
 * and sign-in begins, so that UtilActivity.onSignInSucceeded replays it.
 */
public class NativeUtils {

    // request code for the Play Games screens, whose results are not used
    static final int RC_UNUSED = 5001;

    static UtilActivity activity = null;

    public static void configure(UtilActivity act) {
        activity = act;
    }

    public static void submitScore(String id, int score) {
        if (queued(UtilActivity.SUBMIT_SCORE, id, score)) return;
        Games.Leaderboards.submitScore(activity.getCustomApiClient(), id, score);
    }

    public static void unlockAchievement(String id) {
        if (queued(UtilActivity.UNLOCK_ACHIEVEMENT, id, 0)) return;
        Games.Achievements.unlock(activity.getCustomApiClient(), id);
    }

    public static void incrementAchievement(String id, int steps) {
        if (queued(UtilActivity.INCREMENT_ACHIEVEMENT, id, steps)) return;
        Games.Achievements.increment(activity.getCustomApiClient(), id, steps);
    }

    public static void showAchievements() {
        if (queued(UtilActivity.SHOW_ACHIEVEMENTS, null, 0)) return;
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getCustomApiClient()), RC_UNUSED);
    }

    public static void showLeaderboards() {
        if (queued(UtilActivity.SHOW_LEADERBOARDS, null, 0)) return;
        activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getCustomApiClient()), RC_UNUSED);
    }

    public static void showLeaderboard(String id) {
        if (queued(UtilActivity.SHOW_LEADERBOARD, id, 0)) return;
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getCustomApiClient(), id), RC_UNUSED);
    }

    public static void startQuickGame() {
        if (queued(UtilActivity.STARTMULTIGAME, null, 0)) return;
        activity.startQuickGame(0, null, null);
    }

    // when signed out, keeps the action for onSignInSucceeded and begins sign-in
    static boolean queued(int key, String id, int no) {
        if (activity.getSignedIn()) return false;
        activity.valueKey = key;
        activity.valueId = id;
        activity.valueNo = no;
        activity.signInGooglePlay();
        return true;
    }
}
