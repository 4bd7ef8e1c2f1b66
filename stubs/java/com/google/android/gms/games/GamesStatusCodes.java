// Stand-in for Play Games' status codes (the service is not rebuilt): success and the one error
// the room stand-in gives.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;

    private GamesStatusCodes() {
    }
}
