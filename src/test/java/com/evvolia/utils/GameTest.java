package com.evvolia.utils;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts UtilActivity as Android does and reads what reached the game's native side. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static final String ACCOUNT = "player@gmail.com";

    ActivityController<UtilActivity> controller;
    UtilActivity activity;

    void start(boolean withAccount) {
        if (withAccount) {
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            shadowOf(accounts).addAccount(new Account(ACCOUNT, "com.google"));
        }
        controller = Robolectric.buildActivity(UtilActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void endPolling() throws InterruptedException {
        if (activity != null && activity.connectivityManager != null) {
            activity.mGameExit = true;
            Thread.sleep(600);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for UtilActivity's polling thread (0.5 s of real time) to report a tick, 2 s at most. */
    static void tick() throws InterruptedException {
        idle();
        int reported = reports();
        for (int i = 0; i < 20 && reports() == reported; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    static int reports() {
        int reports = 0;
        for (String call : natives()) reports += call.startsWith("nativeMultiState(") ? 1 : 0;
        return reports;
    }

    /** Sends a request to handlerUtil as the game does, and runs it. */
    static void request(int what, int arg1, Object obj) {
        UtilActivity.handlerUtil.obtainMessage(what, arg1, 0, obj).sendToTarget();
        idle();
    }

    static List<String> natives() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowUtilActivity.TAG)) calls.add(item.msg);
        return calls;
    }

    /** The game states reported by nativeMultiState, repeats collapsed. */
    static List<Integer> states() {
        List<Integer> states = new ArrayList<Integer>();
        for (String call : natives()) {
            if (!call.startsWith("nativeMultiState(")) continue;
            int state = Integer.parseInt(call.substring(17, call.indexOf(',')));
            if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
        }
        return states;
    }

    String playerId() {
        return Games.Players.getCurrentPlayerId(activity.getCustomApiClient());
    }

    /** The banner, in the layout UtilActivity adds to its content. */
    View banner() {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The intent of the screen the activity opened last. */
    Intent opened() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
