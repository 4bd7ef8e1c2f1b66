// Stand-in for BaseGameUtils' BaseGameActivity (sign-in is not rebuilt): makes the client in
// onCreate, signs in when the activity starts and on request, and delivers the outcome afterwards
// on the main thread, with the invitation waiting for the player at that moment, if any.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public abstract class BaseGameActivity extends Activity {
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_APPSTATE = 0x04;

    private GoogleApiClient mClient;
    private Invitation mInvitation;
    private int mRequestedClients = CLIENT_GAMES;

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new GoogleApiClient(this, null);
    }

    @Override
    protected void onStart() {
        // No onStop follows, so the client stays connected after the activity stops, whereas
        // BaseGameUtils disconnects it there.
        super.onStart();
        if (!isSignedIn()) beginUserInitiatedSignIn();
    }

    public void beginUserInitiatedSignIn() {
        final boolean ok = mClient.connect();
        new Handler(Looper.getMainLooper()).post(() -> {
            mInvitation = null;
            if (!ok) {
                onSignInFailed();
                return;
            }
            ArrayList<Invitation> waiting = Games.Invitations.getInvitationInboxIntent(mClient)
                    .getParcelableArrayListExtra(Multiplayer.EXTRA_INVITATIONS);
            if (!waiting.isEmpty()) mInvitation = waiting.get(0);
            onSignInSucceeded();
        });
    }

    public void signOut() {
        mClient.disconnect();
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public String getAccountName() {
        return mClient.getAccountName();
    }

    public Invitation getInvitation() {
        return mInvitation;
    }

    public String getInvitationId() {
        return mInvitation == null ? null : mInvitation.getInvitationId();
    }

    public void setRequestedClients(int clients) {
        // Only stored. The client is built the same way whatever is asked, while BaseGameUtils
        // adds the APIs these flags select.
        mRequestedClients = clients;
    }
}
