/*
 * A second player for the multiplayer tests. It has its own GoogleApiClient on the shared games
 * service, creates, joins and leaves rooms and sends messages as the game would, and as listener
 * for rooms and invitations records what reaches it. Tests read events as strings such as
 * "onPeerLeft [id]", messages as decoded int arrays and invitations as ids. room is null until
 * onRoomCreated or onJoinedRoom, so participantId, leave and send need one of those first.
 */
package com.evvolia.utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/** Another player, played as its own game would: a client of its own account and the same calls. */
class Peer implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener,
        OnInvitationReceivedListener {
    final GoogleApiClient client;
    final List<String> events = new ArrayList<String>();
    final List<int[]> messages = new ArrayList<int[]>();
    final List<String> invitations = new ArrayList<String>();
    Room room;

    Peer(String account) {
        client = new GoogleApiClient(RuntimeEnvironment.getApplication(), account);
        client.connect();
        // Registered at construction, so invitations sent before this peer has any room are still
        // recorded.
        Games.Invitations.registerInvitationListener(client, this);
    }

    String playerId() {
        return Games.Players.getCurrentPlayerId(client);
    }

    String participantId() {
        return room.getParticipantId(playerId());
    }

    private RoomConfig.Builder config() {
        // Every room this peer makes or joins reports to it as update, status and message
        // listener, always with variant 2.
        return RoomConfig.builder(this).setRoomStatusUpdateListener(this).setMessageReceivedListener(this).setVariant(2);
    }

    void quickGame() {
        // Auto-match asks for at least and at most 3 other players, with an exclusive bit mask of
        // 0.
        Games.RealTimeMultiplayer.create(client, config().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(3, 3, 0)).build());
    }

    void invite(String playerId) {
        ArrayList<String> invited = new ArrayList<String>();
        invited.add(playerId);
        Games.RealTimeMultiplayer.create(client, config().addPlayersToInvite(invited).build());
    }

    void accept(String invitationId) {
        Games.RealTimeMultiplayer.join(client, config().setInvitationIdToAccept(invitationId).build());
    }

    void leave() {
        // Needs room set; the leave result comes back to this peer as onLeftRoom.
        Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
    }

    /** Sends ints, little endian, to a player in the room. */
    void send(String playerId, int... data) {
        // Four bytes per int, little endian: send(id, 3, 42) becomes 03 00 00 00 2A 00 00 00.
        ByteBuffer bytes = ByteBuffer.allocate(data.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int d : data) bytes.putInt(d);
        // The recipient's participant id is looked up in this peer's room from the player id
        // given.
        Games.RealTimeMultiplayer.sendReliableMessage(client, null, bytes.array(), room.getRoomId(),
                room.getParticipantId(playerId));
    }

    /** The last message received of a type, or null. */
    int[] last(int type) {
        // Scans from the newest, so a type received twice gives the later message; the type is the
        // first int.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i)[0] == type) return messages.get(i);
        }
        return null;
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // asIntBuffer drops trailing bytes short of a full int, so 9 bytes decode to 2 ints.
        IntBuffer ints = ByteBuffer.wrap(message.getMessageData()).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] data = new int[ints.remaining()];
        ints.get(data);
        messages.add(data);
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        invitations.add(invitation.getInvitationId());
        events.add("invited by " + invitation.getInviter().getDisplayName());
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Removes the first equal id; an unknown id changes nothing.
        invitations.remove(invitationId);
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // Kept so room and participant ids can be read later.
        this.room = room;
        events.add("onRoomCreated " + statusCode);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        this.room = room;
        events.add("onJoinedRoom " + statusCode);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        events.add("onLeftRoom " + statusCode);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        events.add("onRoomConnected " + statusCode);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        events.add("onPeerDeclined " + participantIds);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        events.add("onPeerJoined " + participantIds);
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        events.add("onPeerLeft " + participantIds);
    }

    /**
     * These status callbacks record nothing, so events never show them.
     */
    @Override
    public void onRoomConnecting(Room room) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
    }

    @Override
    public void onConnectedToRoom(Room room) {
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }
}
