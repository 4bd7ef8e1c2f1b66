// Stand-in for Play Games' activity result codes (the service is not rebuilt): the waiting room's
// "left the room" result.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
