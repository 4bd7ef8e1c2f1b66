/*
 * Drives UtilActivity's real-time multiplayer through Peer objects, each a second player on the
 * same games service: quick and friends games, invitations, the handshake of numbered int
 * messages, sending by recipient mask, and the end states reported to the game. Tests reach the
 * activity through NativeUtils, handlerUtil requests and screen results handed back with
 * receiveResult. tick waits on the activity's polling thread, whose nativeMultiState reports the
 * tests read as a sequence of states.
 */
package com.evvolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiplayerTest extends GameTest {

    /** Hands the activity a screen's result, as the player chose it. */
    void result(Intent screen, int resultCode, Intent data) {
        // receiveResult matches the intent the activity started, so the result reaches it as the
        // screen's own would; idle then runs whatever that posts.
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle();
    }

    /** Bob waits in an auto-match room; the game's quick game joins it and shows the waiting room. */
    Peer joinQuickGame() {
        start(true);
        Peer bob = new Peer("bob@gmail.com");
        // Bob's auto-match room is created first, so the quick game started after idle finds it to
        // join.
        bob.quickGame();
        idle();
        NativeUtils.startQuickGame();
        idle();
        return bob;
    }

    static boolean called(String call) {
        return natives().contains(call);
    }

    static String invitationFrom(String alias) {
        String prefix = "multiInvitationReceived(" + alias + ", ";
        String id = null;
        for (String call : natives()) {
            // Keeps the last match, so with several invitations from one alias the newest id wins;
            // null when none came.
            if (call.startsWith(prefix)) id = call.substring(prefix.length(), call.length() - 1);
        }
        return id;
    }

    @Test
    public void quickGameHandshakeRunsToDone() throws Exception {
        Peer bob = joinQuickGame();
        Intent waitingRoom = opened();
        assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", waitingRoom.getAction());
        result(waitingRoom, Activity.RESULT_OK, null);
        // The game's first message is type 0 with 1 in its third int; its second int is compared
        // below.
        int[] random = bob.last(0);
        assertEquals(1, random[2]);
        tick();
        bob.send(playerId(), 0, 5, 1);
        tick();
        int[] begin = bob.last(1);
        assertEquals(bob.room.getRoomId().hashCode(), begin[1]);
        // Begin carries the room id's hash and the smaller of the two second ints: if the game
        // sent 9 and Bob 5, begin[2] is 5.
        assertEquals(Math.min(random[1], 5), begin[2]);
        bob.send(playerId(), 1, begin[1], 5);
        tick();
        bob.send(playerId(), 3, 42);
        tick();
        List<Integer> states = states();
        // States before the first 2 come from joining and the waiting room, so the list is cut
        // there; states() already collapses repeats, so 2, 3, 4, 5 must follow with no gap.
        assertEquals(Arrays.asList(2, 3, 4, 5), states.subList(states.indexOf(2), states.size()));
        assertTrue(called("multiRecvRandom(" + bob.participantId() + ", bob, [0, 5, 1])"));
        assertTrue(called("multiRecvBegin(" + bob.participantId() + ", bob, [1, " + begin[1] + ", 5])"));
        assertTrue(called("multiRecvDone(" + bob.participantId() + ", [3, 42])"));
        assertTrue(called("nativeMultiState(5, 1)"));
    }

    @Test
    public void randomInTheWaitingRoomStartsTheGame() throws Exception {
        Peer bob = joinQuickGame();
        // Bob's random arrives while the waiting room is still open; the cancel afterwards must
        // not report 10, which endStates shows a cancel gives otherwise.
        bob.send(playerId(), 0, 5, 1);
        idle();
        assertTrue(called("multiRecvRandom(" + bob.participantId() + ", bob, [0, 5, 1])"));
        assertNotNull(bob.last(0));
        result(opened(), Activity.RESULT_CANCELED, null);
        tick();
        assertFalse("the later waiting room result does nothing", states().contains(10));
    }

    @Test
    public void friendsGameInvitesAndFillsTheRoom() {
        start(true);
        Peer bob = new Peer("bob@gmail.com");
        activity.startFriendsGame();
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList(bob.playerId()));
        // The select-players screen returns Bob's player id, which makes the game invite him.
        result(opened(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, picked));
        assertEquals(Arrays.asList("invited by player"), bob.events);
        // Bob accepts and Carol and Dave auto-match into the same room, which reaches the 4
        // participants asserted and connects with status 0.
        bob.accept(bob.invitations.get(0));
        Peer carol = new Peer("carol@gmail.com");
        Peer dave = new Peer("dave@gmail.com");
        carol.quickGame();
        dave.quickGame();
        idle();
        assertEquals(4, dave.room.getParticipants().size());
        assertTrue(dave.events.contains("onRoomConnected 0"));
        assertTrue(called("multiInitPlayer(" + dave.room.getParticipantId(playerId()) + ", player)"));

        activity.startFriendsGame();
        // Cancelling the select-players screen reports multiInvitationClosed instead of inviting.
        result(opened(), Activity.RESULT_CANCELED, null);
        assertTrue(called("multiInvitationClosed()"));
    }

    @Test
    public void invitationsAreReceivedRemovedAcceptedAndDeclined() {
        start(true);
        Peer bob = new Peer("bob@gmail.com");
        bob.invite(playerId());
        idle();
        String withdrawn = invitationFrom("bob");
        assertNotNull(withdrawn);
        // Bob leaving his room withdraws the invitation, and the game hears multiInvitationRemoved
        // with the same id.
        bob.leave();
        idle();
        assertTrue(called("multiInvitationRemoved(" + withdrawn + ")"));

        bob.invite(playerId());
        idle();
        activity.startInvitationGame();
        Intent inbox = opened();
        ArrayList<Invitation> waiting = inbox.getParcelableArrayListExtra(Multiplayer.EXTRA_INVITATIONS);
        assertEquals(1, waiting.size());
        // Accepting the single inbox invitation joins Bob's room, which he sees as onPeerJoined
        // with the game's participant id.
        result(inbox, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, waiting.get(0)));
        assertTrue(bob.events.contains("onPeerJoined [" + bob.room.getParticipantId(playerId()) + "]"));

        Peer carol = new Peer("carol@gmail.com");
        carol.invite(playerId());
        idle();
        // Request 1007 with an invitation id as obj declines it, and Carol sees onPeerDeclined.
        request(1007, 0, invitationFrom("carol"));
        assertTrue(carol.events.contains("onPeerDeclined [" + carol.room.getParticipantId(playerId()) + "]"));
    }

    @Test
    public void invitationWaitingAtSignInDropsTheQueuedAction() {
        // A separate client of the same account gives the game's player id before the activity
        // exists and reads the leaderboard afterwards, since all clients share one games service.
        GoogleApiClient me = new GoogleApiClient(RuntimeEnvironment.getApplication(), ACCOUNT);
        me.connect();
        Peer bob = new Peer("bob@gmail.com");
        bob.invite(Games.Players.getCurrentPlayerId(me));
        start(true);
        activity.signOutGooglePlay();
        NativeUtils.submitScore("stage1", 10);
        idle();
        List<String> calls = natives();
        // Signed out, submitScore queues SUBMIT_SCORE and signs in; the invitation waiting at
        // sign-in wins: multiInvitationStarted is the last call, valueKey is 0 again and stage1
        // holds no score.
        assertTrue(calls.get(calls.size() - 1).startsWith("multiInvitationStarted(bob, "));
        assertEquals(0, activity.valueKey);
        assertTrue(Games.Leaderboards.getLeaderboardIntent(me, "stage1").getBundleExtra("scores").isEmpty());
    }

    @Test
    public void messagesReachPeersByMaskAndAreDecoded() {
        Peer bob = joinQuickGame();
        Peer carol = new Peer("carol@gmail.com");
        carol.quickGame();
        idle();
        result(opened(), Activity.RESULT_OK, null);
        assertNotNull(carol.last(0));
        Peer dave = new Peer("dave@gmail.com");
        dave.quickGame();
        idle();
        // Dave joins after the game has started and still receives a type 0 message.
        assertNotNull("a late peer is caught up", dave.last(0));

        // arg1 is the recipient mask: -1 has every bit set and reaches all three peers, while 1
        // reaches exactly one.
        request(1001, -1, new int[] {2, 7});
        for (Peer p : Arrays.asList(bob, carol, dave)) assertEquals("[2, 7]", Arrays.toString(p.last(2)));
        request(1001, 1, new int[] {10, 8});
        int reached = 0;
        for (Peer p : Arrays.asList(bob, carol, dave)) reached += p.last(10) == null ? 0 : 1;
        assertEquals(1, reached);

        bob.send(playerId(), 2, 9);
        bob.send(playerId(), 10, 1);
        idle();
        // Incoming types 2 and 10 reach the game as multiRecvActive and multiRecvAlive with the
        // sender's participant id and the decoded ints.
        assertTrue(called("multiRecvActive(" + bob.participantId() + ", [2, 9])"));
        assertTrue(called("multiRecvAlive(" + bob.participantId() + ", [10, 1])"));
        // Read before Carol leaves, as participantId goes through her room.
        String carolId = carol.participantId();
        carol.leave();
        idle();
        assertTrue(called("multiRemovePlayer(" + carolId + ")"));
    }

    @Test
    public void closeRoomLeavesAndStopsPolling() throws Exception {
        Peer bob = joinQuickGame();
        String me = bob.room.getParticipantId(playerId());
        request(1006, 0, null);
        assertTrue(bob.events.contains("onPeerLeft [" + me + "]"));
        // After one tick for the last report, a second tick must add no native call, which proves
        // polling stopped.
        tick();
        int calls = natives().size();
        tick();
        assertEquals(calls, natives().size());
    }

    @Test
    public void stopEndsPollingWithoutLeaving() throws Exception {
        Peer bob = joinQuickGame();
        controller.pause().stop();
        tick();
        // Pausing and stopping reports 11 last and stops polling, yet Bob hears no onPeerLeft, so
        // the room is kept.
        assertEquals(11, (int) states().get(states().size() - 1));
        tick();
        int calls = natives().size();
        tick();
        assertEquals(calls, natives().size());
        assertFalse(bob.events.toString().contains("onPeerLeft"));
    }

    @Test
    public void endStates() throws Exception {
        Peer bob = joinQuickGame();
        // Leaving from the waiting room reports 12 and leaves the room.
        result(opened(), GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        tick();
        assertTrue(called("nativeMultiState(12, 0)"));
        assertTrue("leaving the waiting room leaves the room", bob.events.toString().contains("onPeerLeft"));

        bob.leave();
        Peer carol = new Peer("carol@gmail.com");
        carol.quickGame();
        NativeUtils.startQuickGame();
        idle();
        // Cancelling the waiting room reports 10 and also leaves the room.
        result(opened(), Activity.RESULT_CANCELED, null);
        tick();
        assertTrue(called("nativeMultiState(10, 0)"));
        assertTrue("the back key leaves the room", carol.events.toString().contains("onPeerLeft"));

        // A quick game started with 2 and a string that names no invitation reports 15.
        activity.startQuickGame(2, "withdrawn", null);
        idle();
        tick();
        assertTrue(called("nativeMultiState(15, 0)"));

        activity.signOutGooglePlay();
        activity.startQuickGame(0, null, null);
        tick();
        assertFalse(called("nativeMultiState(13, 0)"));
        // Signed out, 13 is not reported at once; it appears only after idleFor moves the looper
        // clock 21 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        tick();
        assertTrue(called("nativeMultiState(13, 0)"));
    }
}
