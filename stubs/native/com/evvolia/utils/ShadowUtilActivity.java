// Stand-in for the game's native (C++) library, which is not here: a Robolectric shadow whose
// statics replace UtilActivity's natives. Each logs its name and arguments under the tag "Native",
// and multiSendRandom and multiSendBegin post the 1001 message the game sends for them.
package com.evvolia.utils;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Each replaced call is logged as one line such as nativeMultiState(3, 0). The arguments are
 * joined by a comma and a space, and int arrays are printed by Arrays.toString. GameTest.states
 * parses this form, reading the state that follows the 17-character prefix. Both posted 1001
 * messages carry bitone as arg1 and a three-int array whose first value is 0 for random and 1 for
 * begin, with hash placed before seed.
 */
@Implements(UtilActivity.class)
public class ShadowUtilActivity extends ShadowActivity {
    public static final String TAG = "Native";

    private static void log(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) call.append(", ");
            call.append(args[i] instanceof int[] ? Arrays.toString((int[]) args[i]) : args[i]);
        }
        Log.i(TAG, call.append(')').toString());
    }

    @Implementation
    protected static void nativeAccountName(String accountName) {
        log("nativeAccountName", accountName);
    }

    @Implementation
    protected static void nativeLeaveSignIn(String id, int valueKey) {
        log("nativeLeaveSignIn", id, valueKey);
    }

    @Implementation
    protected static void nativeLeaveAdMiddle() {
        log("nativeLeaveAdMiddle");
    }

    @Implementation
    protected static void nativeLeaveInterstitial() {
        log("nativeLeaveInterstitial");
    }

    @Implementation
    protected static void nativeMultiState(int multiState, int multiNo) {
        log("nativeMultiState", multiState, multiNo);
    }

    @Implementation
    protected static void multiSendRandom(int bitone, int random, int count) {
        log("multiSendRandom", bitone, random, count);
        UtilActivity.handlerUtil.obtainMessage(1001, bitone, 0, new int[] {0, random, count}).sendToTarget();
    }

    @Implementation
    protected static void multiRecvRandom(String participant, String alias, int[] data) {
        log("multiRecvRandom", participant, alias, data);
    }

    @Implementation
    protected static void multiSendBegin(int bitone, int seed, int hash) {
        log("multiSendBegin", bitone, seed, hash);
        UtilActivity.handlerUtil.obtainMessage(1001, bitone, 0, new int[] {1, hash, seed}).sendToTarget();
    }

    @Implementation
    protected static void multiRecvBegin(String participant, String alias, int[] data) {
        log("multiRecvBegin", participant, alias, data);
    }

    @Implementation
    protected static void multiRemovePlayer(String player) {
        log("multiRemovePlayer", player);
    }

    @Implementation
    protected static void multiRecvDone(String player, int[] data) {
        log("multiRecvDone", player, data);
    }

    @Implementation
    protected static void multiRecvAlive(String player, int[] data) {
        log("multiRecvAlive", player, data);
    }

    @Implementation
    protected static void multiInitPlayer(String player, String name) {
        log("multiInitPlayer", player, name);
    }

    @Implementation
    protected static void multiRecvActive(String player, int[] data) {
        log("multiRecvActive", player, data);
    }

    @Implementation
    protected static void multiInvitationClosed() {
        log("multiInvitationClosed");
    }

    @Implementation
    protected static void multiInvitationReceived(String alias, String invitationId) {
        log("multiInvitationReceived", alias, invitationId);
    }

    @Implementation
    protected static void multiInvitationRemoved(String invitationId) {
        log("multiInvitationRemoved", invitationId);
    }

    @Implementation
    protected static void multiInvitationStarted(String alias, String invitationId) {
        log("multiInvitationStarted", alias, invitationId);
    }
}
