// Stand-in for Play Games' Participant (the service is not rebuilt): one player's seat in a room.
package com.google.android.gms.games.multiplayer;

/**
 * A class with a public constructor and status setter, whereas Play Games' Participant is an
 * interface the app cannot change.
 */
public class Participant {
    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_DECLINED = 3;
    public static final int STATUS_LEFT = 4;
    public static final int STATUS_UNRESPONSIVE = 6;

    private final String participantId;
    private final String playerId;
    private final String displayName;
    private int status;

    public Participant(String participantId, String playerId, String displayName, int status) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
