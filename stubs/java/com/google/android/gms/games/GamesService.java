// Stand-in for the Play Games service (a game's server is not rebuilt): one per app process,
// shared by every client in it. It keeps each player's best scores and achievements, and runs
// rooms, invitations and messages between the clients. Every callback is posted to the main
// thread, never made inside the call; a client that is not signed in gets no answer.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Player ids are derived from the account name here, whereas Play Games assigns them on its own
 * servers. Only a higher score ever replaces a kept one, and no time spans are kept, though a Play
 * Games leaderboard can rank lower scores as better.
 */
final class GamesService {
    private static GamesService instance;

    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> names = new HashMap<String, String>();
    private final Map<String, Record> records = new HashMap<String, Record>();
    private final List<Table> tables = new ArrayList<Table>();
    private final Map<String, Invite> invites = new HashMap<String, Invite>();
    private final Map<String, GoogleApiClient> inviteClients = new HashMap<String, GoogleApiClient>();
    private final Map<String, OnInvitationReceivedListener> inviteListeners =
            new HashMap<String, OnInvitationReceivedListener>();
    private int nextId;

    /** One player's best scores (leaderboard id to score), achievement steps and unlocked ids. */
    private static final class Record {
        final Bundle scores = new Bundle();
        final Bundle steps = new Bundle();
        final ArrayList<String> unlocked = new ArrayList<String>();
    }

    /** A room and what only the service knows of it. */
    private static final class Table {
        final ArrayList<Participant> participants = new ArrayList<Participant>();
        final Room room;
        final int variant;
        int freeSeats;
        final Map<String, RoomConfig> configs = new HashMap<String, RoomConfig>();
        final Set<String> connected = new HashSet<String>();

        Table(String id, int variant, int freeSeats) {
            room = new Room(id, participants);
            this.variant = variant;
            this.freeSeats = freeSeats;
        }

        List<Participant> joined() {
            List<Participant> joined = new ArrayList<Participant>();
            for (Participant p : participants) {
                if (p.getStatus() == Participant.STATUS_JOINED) joined.add(p);
            }
            return joined;
        }

        Participant of(String playerId) {
            for (Participant p : participants) {
                if (p.getPlayerId().equals(playerId)) return p;
            }
            return null;
        }
    }

    private static final class Invite {
        final Invitation invitation;
        final Table table;
        final Participant invitee;

        Invite(Invitation invitation, Table table, Participant invitee) {
            this.invitation = invitation;
            this.table = table;
            this.invitee = invitee;
        }
    }

    private GamesService(Context app) {
        this.app = app;
    }

    /** The service of the client's app process. */
    static GamesService of(GoogleApiClient client) {
        if (instance == null || instance.app != client.getContext()) instance = new GamesService(client.getContext());
        return instance;
    }

    /** The signed-in player's id, stable for its account, or null when the client is signed out. */
    String player(GoogleApiClient client) {
        String account = client.getAccountName();
        if (account == null) return null;
        String id = "g" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8));
        names.put(id, account.split("@")[0]);
        return id;
    }

    private Record record(GoogleApiClient client) {
        String me = player(client);
        if (me == null) return null;
        if (!records.containsKey(me)) records.put(me, new Record());
        return records.get(me);
    }

    void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Record r = record(client);
        if (r != null && (!r.scores.containsKey(leaderboardId) || r.scores.getLong(leaderboardId) < score)) {
            r.scores.putLong(leaderboardId, score);
        }
    }

    /** The leaderboard screen: the player's best score on one leaderboard, or on all for null. */
    Intent scores(GoogleApiClient client, String leaderboardId) {
        Bundle shown = new Bundle();
        Record r = record(client);
        if (r != null) {
            for (String id : r.scores.keySet()) {
                if (leaderboardId == null || leaderboardId.equals(id)) shown.putLong(id, r.scores.getLong(id));
            }
        }
        // Only the signed-in player's own best scores are carried, while a Play Games leaderboard
        // also lists other players' scores.
        return new Intent(leaderboardId == null ? "com.google.android.gms.games.VIEW_LEADERBOARDS"
                : "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("scores", shown);
    }

    void unlock(GoogleApiClient client, String id) {
        Record r = record(client);
        if (r != null && !r.unlocked.contains(id)) r.unlocked.add(id);
    }

    void increment(GoogleApiClient client, String id, int numSteps) {
        Record r = record(client);
        // Steps here only add up and never unlock anything, whereas Play Games unlocks an
        // incremental achievement once its steps reach the total.
        if (r != null) r.steps.putInt(id, r.steps.getInt(id) + numSteps);
    }

    /** The achievements screen: the unlocked ids and the steps of each incremented one. */
    Intent achievements(GoogleApiClient client) {
        Intent i = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        Record r = record(client);
        if (r != null) {
            i.putStringArrayListExtra("unlocked", new ArrayList<String>(r.unlocked));
            i.putExtra("steps", new Bundle(r.steps));
        }
        return i;
    }

    void register(GoogleApiClient client, OnInvitationReceivedListener listener) {
        String me = player(client);
        if (me == null) return;
        inviteClients.put(me, client);
        inviteListeners.put(me, listener);
    }

    /** The inbox screen, carrying the invitations waiting for the player. */
    Intent inbox(GoogleApiClient client) {
        String me = player(client);
        ArrayList<Invitation> waiting = new ArrayList<Invitation>();
        for (Invite v : invites.values()) {
            if (v.invitee.getPlayerId().equals(me)) waiting.add(v.invitation);
        }
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS")
                .putParcelableArrayListExtra(Multiplayer.EXTRA_INVITATIONS, waiting);
    }

    void create(GoogleApiClient client, RoomConfig config) {
        String me = player(client);
        if (me == null) return;
        Bundle auto = config.getAutoMatchCriteria();
        String[] invited = config.getInvitedPlayerIds();
        // Auto-matching picks an open room by variant and free seats alone, ignoring the minimum
        // player count and the exclusive bit mask, which Play Games uses to match. A config that
        // also invites players always opens a new room.
        if (auto != null && invited.length == 0) {
            for (Table t : tables) {
                if (t.variant == config.getVariant() && t.freeSeats > 0 && t.of(me) == null) {
                    t.freeSeats--;
                    Participant p = seat(t, me, Participant.STATUS_JOINED, config);
                    post(config.getRoomUpdateListener(), l -> l.onRoomCreated(GamesStatusCodes.STATUS_OK, t.room));
                    arrive(t, p);
                    return;
                }
            }
        }
        Table t = new Table("room-" + ++nextId, config.getVariant(),
                auto == null ? 0 : auto.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
        tables.add(t);
        Participant inviter = seat(t, me, Participant.STATUS_JOINED, config);
        for (String id : invited) {
            Invite v = new Invite(new Invitation("invitation-" + ++nextId, inviter), t,
                    seat(t, id, Participant.STATUS_INVITED, null));
            invites.put(v.invitation.getInvitationId(), v);
            toInvitee(id, l -> l.onInvitationReceived(v.invitation));
        }
        post(config.getRoomUpdateListener(), l -> l.onRoomCreated(GamesStatusCodes.STATUS_OK, t.room));
    }

    void join(GoogleApiClient client, RoomConfig config) {
        String me = player(client);
        if (me == null) return;
        Invite v = invites.get(config.getInvitationId());
        if (v == null || !v.invitee.getPlayerId().equals(me)) {
            post(config.getRoomUpdateListener(), l -> l.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
            return;
        }
        invites.remove(config.getInvitationId());
        v.invitee.setStatus(Participant.STATUS_JOINED);
        v.table.configs.put(v.invitee.getParticipantId(), config);
        post(config.getRoomUpdateListener(), l -> l.onJoinedRoom(GamesStatusCodes.STATUS_OK, v.table.room));
        arrive(v.table, v.invitee);
    }

    void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Table t = table(roomId);
        Participant p = t == null ? null : t.of(player(client));
        if (p == null || p.getStatus() != Participant.STATUS_JOINED) return;
        p.setStatus(Participant.STATUS_LEFT);
        // The leaving player's status listener gets no onDisconnectedFromRoom here, though Play
        // Games sends one.
        post(listener, l -> l.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        List<String> gone = Arrays.asList(p.getParticipantId());
        for (Participant q : t.joined()) {
            toPeer(t, q, l -> {
                l.onPeerLeft(t.room, gone);
                l.onP2PDisconnected(p.getParticipantId());
                l.onPeersDisconnected(t.room, gone);
            });
        }
        if (t.joined().isEmpty()) {
            tables.remove(t);
            for (Iterator<Invite> it = invites.values().iterator(); it.hasNext(); ) {
                Invite v = it.next();
                if (v.table != t) continue;
                it.remove();
                toInvitee(v.invitee.getPlayerId(), l -> l.onInvitationRemoved(v.invitation.getInvitationId()));
            }
        }
    }

    void decline(GoogleApiClient client, String invitationId) {
        Invite v = invites.get(invitationId);
        if (v == null || !v.invitee.getPlayerId().equals(player(client))) return;
        invites.remove(invitationId);
        v.invitee.setStatus(Participant.STATUS_DECLINED);
        List<String> declined = Arrays.asList(v.invitee.getParticipantId());
        for (Participant q : v.table.joined()) {
            toPeer(v.table, q, l -> l.onPeerDeclined(v.table.room, declined));
        }
    }

    void send(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId) {
        Table t = table(roomId);
        Participant from = t == null ? null : t.of(player(client));
        if (from == null || from.getStatus() != Participant.STATUS_JOINED) return;
        RealTimeMessage message = new RealTimeMessage(from.getParticipantId(), data.clone());
        for (Participant to : t.joined()) {
            if (to.getParticipantId().equals(recipientParticipantId)) {
                main.post(() -> {
                    if (to.getStatus() == Participant.STATUS_JOINED) {
                        t.configs.get(to.getParticipantId()).getMessageReceivedListener().onRealTimeMessageReceived(message);
                    }
                });
            }
        }
    }

    private Table table(String roomId) {
        for (Table t : tables) {
            if (t.room.getRoomId().equals(roomId)) return t;
        }
        return null;
    }

    private Participant seat(Table t, String playerId, int status, RoomConfig config) {
        String name = names.containsKey(playerId) ? names.get(playerId) : playerId;
        Participant p = new Participant("p-" + ++nextId, playerId, name, status);
        t.participants.add(p);
        if (config != null) t.configs.put(p.getParticipantId(), config);
        return p;
    }

    /** A player has joined: the others learn of it, and all joined players connect to each other. */
    private void arrive(Table t, Participant p) {
        List<String> peers = new ArrayList<String>();
        for (Participant q : t.joined()) {
            if (q != p) peers.add(q.getParticipantId());
        }
        if (peers.isEmpty()) return;
        List<String> arrived = Arrays.asList(p.getParticipantId());
        for (Participant q : t.joined()) {
            if (q != p) toPeer(t, q, l -> l.onPeerJoined(t.room, arrived));
        }
        for (Participant q : t.joined()) {
            List<String> others = q == p ? peers : arrived;
            boolean first = t.connected.add(q.getParticipantId());
            toPeer(t, q, l -> {
                if (first) l.onConnectedToRoom(t.room);
                for (String id : others) l.onP2PConnected(id);
                l.onPeersConnected(t.room, others);
            });
        }
        for (Participant q : t.participants) {
            if (q.getStatus() == Participant.STATUS_INVITED) return;
        }
        if (t.freeSeats > 0) return;
        for (Participant q : t.joined()) {
            post(t.configs.get(q.getParticipantId()).getRoomUpdateListener(),
                    l -> l.onRoomConnected(GamesStatusCodes.STATUS_OK, t.room));
        }
    }

    private <L> void post(L listener, Consumer<L> call) {
        main.post(() -> call.accept(listener));
    }

    /** Calls a joined participant's status listener later, unless it has left the room by then. */
    private void toPeer(Table t, Participant p, Consumer<RoomStatusUpdateListener> call) {
        RoomStatusUpdateListener listener = t.configs.get(p.getParticipantId()).getRoomStatusUpdateListener();
        main.post(() -> {
            if (p.getStatus() == Participant.STATUS_JOINED) call.accept(listener);
        });
    }

    /** Calls a player's invitation listener later, if it registered one and is signed in then. */
    private void toInvitee(String playerId, Consumer<OnInvitationReceivedListener> call) {
        main.post(() -> {
            GoogleApiClient client = inviteClients.get(playerId);
            if (client != null && client.isConnected()) call.accept(inviteListeners.get(playerId));
        });
    }
}
