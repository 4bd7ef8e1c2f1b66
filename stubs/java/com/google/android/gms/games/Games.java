// Stand-in for the Play Games API (the service is not rebuilt): the calls UtilActivity and
// NativeUtils make, each served by the in-process GamesService that every client shares.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

public final class Games {
    /** The player ids picked in the select-players screen. */
    public static final String EXTRA_PLAYER_IDS = "players";

    private Games() {
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return GamesService.of(client).player(client);
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            GamesService.of(client).submitScore(client, leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return GamesService.of(client).scores(client, leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return GamesService.of(client).scores(client, null);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            GamesService.of(client).unlock(client, id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            GamesService.of(client).increment(client, id, numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return GamesService.of(client).achievements(client);
        }
    }

    public static final class Invitations {
        public static void registerInvitationListener(GoogleApiClient client,
                                                      OnInvitationReceivedListener listener) {
            GamesService.of(client).register(client, listener);
        }

        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            return GamesService.of(client).inbox(client);
        }
    }

    public static final class RealTimeMultiplayer {
        public static void create(GoogleApiClient client, RoomConfig config) {
            GamesService.of(client).create(client, config);
        }

        public static void join(GoogleApiClient client, RoomConfig config) {
            GamesService.of(client).join(client, config);
        }

        public static void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
            GamesService.of(client).leave(client, listener, roomId);
        }

        public static void declineInvitation(GoogleApiClient client, String invitationId) {
            GamesService.of(client).decline(client, invitationId);
        }

        /** callback: a sent-message callback; none is made, as UtilActivity passes null. */
        public static void sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData,
                                               String roomId, String recipientParticipantId) {
            // Play Games returns an int token from this call and from sendUnreliableMessage; these
            // stub versions return nothing.
            GamesService.of(client).send(client, messageData, roomId, recipientParticipantId);
        }

        public static void sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
                                                 String recipientParticipantId) {
            GamesService.of(client).send(client, messageData, roomId, recipientParticipantId);
        }

        public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
            return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                    .putExtra("room", room.getRoomId()).putExtra("min_participants", minParticipantsToStart);
        }

        public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
            return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS")
                    .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
        }
    }
}
