/*
 * Bridges a native game core to Google Play Games sign-in, AdMob ads and four-player real-time
 * rooms, with most results reported back through static native callbacks. Requests from outside
 * arrive as messages on handlerUtil or as direct calls, and each one is run on the main thread. A
 * multiplayer round starts in startQuickGame, which resets the shared fields, creates or joins a
 * room and starts a 0.5 s polling thread. That thread moves mGameState from matching through
 * random-number exchange and begin to active and done, while room and message callbacks fill
 * mParticipantsState. Messages travel as int arrays packed little-endian into bytes, and each peer
 * has one bit in a mask for addressing.
 */
package com.evvolia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.evvolia.s1945ii_gg.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Activity that also receives room status, room updates and real-time messages, so it passes
 * itself as every listener when building a RoomConfig.
 */
public class UtilActivity extends BaseGameActivity
        implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    public final static String TAG = "UtilActivity";

    static final boolean ENABLE_DEBUG = true;

    /**
     * Set in onCreate to the most recently created instance and handed out by getJavaActivity.
     */
    static Activity actInstance = null;
    /**
     * Rebuilt in each onCreate; requests posted to it run on the main thread, where the ad views
     * and room fields are touched.
     */
    public static Handler handlerUtil;

    /**
     * Pending-action codes kept in valueKey and replayed by onSignInSucceeded once sign-in
     * completes; codes without a case there are only passed on to nativeLeaveSignIn.
     */
    public static final int SUBMIT_SCORE = 1;
    public static final int UNLOCK_ACHIEVEMENT = 2;
    public static final int INCREMENT_ACHIEVEMENT = 3;
    public static final int SHOW_ACHIEVEMENTS = 4;
    public static final int SHOW_LEADERBOARDS = 5;
    public static final int SHOW_LEADERBOARD = 6;
    public static final int STARTMULTIGAME = 7;
    public static final int ENTERMULTIGAME = 8;
    public static final int LOGINPOPUP = 9;
    public static final int FRIEND_MULTIGAME = 10;
    public static final int INVITATION_MULTIGAME = 11;
    public static final int GIFTS_POPUP = 12;
    /**
     * Zero means no pending action; both sign-in outcomes reset it to zero after reporting.
     */
    public int valueKey = 0;
    public String valueId;   //leaderboard name, achivement id
    public int valueNo;     //score, achievement increase number

    /**
     * Message type codes, carried as the first int of every packed message and used by
     * onRealTimeMessageReceived to dispatch and by sendData to choose reliable or unreliable
     * delivery.
     */
    static final int kMessageTypeRandom = 0;
    static final int kMessageTypeBegin = 1;
    static final int kMessageTypeActive = 2;
    static final int kMessageTypeDone = 3;
    static final int kMessageTypeAlive = 10;
    static final int kMessageTypeParticipantRequest = 11;
    static final int kMessageTypeParticipantReply = 12;
    static final int kMessageType2Active = 12;
    static final int kMessageType2Done = 13;
    static final int kMessageTypeHooking = 13;
    static final int kMessageTypeHooked = 14;
    static final int kMessageTypeStoped = 15;

    /**
     * Per-peer headway stages in increasing order; the code compares them with < and >=, so
     * headway only moves forward except when a disconnect resets it to kParticipantsDead.
     */
    static final int kParticipantsDead = 0;
    static final int kParticipantsMatch = 1;
    static final int kParticipantsRandom = 2;
    static final int kParticipantsBegin = 3;
    static final int kParticipantsActive = 4;
    static final int kParticipantsDone = 5;

    /**
     * Round states 0 to 5 advance in order; the polling tick compares against them, and any value
     * from kGameStateEndNone up ends the polling loop.
     */
    static final int kGameStateWaitingForMatch = 0;
    static final int kGameStateWaitingForRoom = 1;
    static final int kGameStateWaitingForRandom = 2;
    static final int kGameStateWaitingForBegin = 3;
    static final int kGameStateActive = 4;
    static final int kGameStateDone = 5;
    static final int kGameStateEndNone = 10;
    static final int kGameStateEndStop = 11;
    static final int kGameStateEndUnusual = 12;
    static final int kGameStateEndTimeout = 13;
    static final int kGameStateEndNoParticipant = 14;
    static final int kGameStateEndDisconnect = 15;

    // Request codes for the UIs that we show with startActivityForResult:
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_INVITATION_INBOX = 10001;
    final static int RC_WAITING_ROOM = 10002;
    /**
     * True only while the waiting-room UI this class started is open, so its result is handled
     * once even if a peer's random message closes it first.
     */
    boolean mShowRoom;

    // tick timer
    boolean mGameStart;
    /**
     * Volatile because the polling thread reads it while the main thread sets it in closeRoom or
     * in the tick.
     */
    volatile boolean mGameExit;
    // the current game's polling thread; one that a newer game has replaced stops
    volatile Thread mGameThread;
    /**
     * Static and set once the room connection drops, so closeRoom skips the leave call for a room
     * that is already gone.
     */
    static boolean mGameLeave;
    /**
     * Start of the current stage in SystemClock.uptimeMillis, used for the 20 s match timeout and
     * the 4 s random and begin windows.
     */
    long mGameTimer;

    // seed
    int mGameSeed;
    /**
     * mMyRandom is this device's random draw; mGameSeed starts equal to it and is only ever
     * lowered to the smallest value heard from any peer.
     */
    int mMySeed;
    int mMyRandom;
    /**
     * Largest participant count any peer has reported in a random message, used to hold the begin
     * stage until that many peers are known.
     */
    int mParticipantsCount;

    // game status
    int mGameState;

    // room id
    String mRoomId = null;

    // my player id
    String mMyId = null;

    // received incoming invitations
    String mIncomingInvitationId = null;

    // player id's
    ArrayList<Participant> mParticipants = null;

    /**
     * Keyed by participant id and holding peers only, never this device; set to a fresh map by
     * startQuickGame and to null when the room is left or closed.
     */
    Map<String, ParticipantState> mParticipantsState = null;

    /**
     * Fetched in startQuickGame, so getConnectivityStatus can only be used after a round has
     * started.
     */
    ConnectivityManager connectivityManager = null;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is built after super.onCreate and before _init, so requests can be posted as
        // soon as this method returns.
        super.onCreate(savedInstanceState);

        // requests posted to handlerUtil
        handlerUtil = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Request codes 1001 to 1007 map to one method each; for 1001, arg1 is the
                // recipient bit mask and obj the int array to send. Unknown codes are ignored.
                switch (msg.what) {
                    case 1001:
                        sendData(msg.arg1, (int[]) msg.obj);
                        break;
                    case 1002:
                        showAd();
                        break;
                    case 1003:
                        hideAd();
                        break;
                    case 1004:
                        preloadInterstitialAd();
                        break;
                    case 1005:
                        showInterstitialAd();
                        break;
                    case 1006:
                        closeRoom();
                        break;
                    case 1007:
                        clearInvite((String) msg.obj);
                        break;
                }
            }
        };

        // Stored before _init so the static accessor already returns this activity while
        // configuration runs.
        actInstance = this;

        _init();
    }

    private void _init() {
        // Configures NativeUtils before the ad views are built.
        NativeUtils.configure(this);
        _initAdMob();
    }

    //
    // md5 function (get hash string)
    //
    final String md5(String string)
    {
        // On any exception the empty string is returned, so callers get "" rather than an error.
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending; a byte of 0x0A gives
                // "a", which the padding loop turns into "0a", so the result is always two hex
                // digits per byte.
                String temp = Integer.toHexString(digest[i] & 0xFF);
                while (temp.length() < 2) temp = "0" + temp;
                hexString.append(temp);
            }
            md5 = hexString.toString();
        }
        catch (Exception e) {}
        return md5;
    }

    //
    // AdMob Controls
    //
    private AdView mAdMiddle = null;
    /**
     * Time of the last banner load request or successful load; hideAd uses it to decide when to
     * fetch a fresh banner.
     */
    private long mAdTime = 0;
    private InterstitialAd mInterstitial = null;

    private AdRequest _getAdRequest() {
        return new AdRequest.Builder().build();
    }

    // initialize AdMob
    private void _initAdMob() {
        mAdMiddle = new AdView(this);
        mAdMiddle.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdMiddle.setAdUnitId(getResources().getString(R.string.AD_UNIT_MIDDLE_ID));
        mAdMiddle.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Resetting the clock on each successful load means the two-minute refresh counts
                // from when content actually arrived.
                mAdTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The banner is hidden when its ad is closed, matching hideAd.
                mAdMiddle.setVisibility(View.GONE);
            }

        });

        // A full-screen vertical layout is laid over the existing content so the medium rectangle
        // sits at its top without changing the game's own views.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(mAdMiddle);

        // The banner is loaded right away but kept hidden until showAd, so it is usually ready
        // when first requested.
        mAdTime = SystemClock.elapsedRealtime();
        mAdMiddle.loadAd(_getAdRequest());
        mAdMiddle.setVisibility(View.GONE);

        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.AD_UNIT_INTERSTITIAL_ID));
        // Closing the interstitial notifies the native side, which is also told directly by
        // showInterstitialAd when nothing can be shown.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                nativeLeaveInterstitial();
            }
        });

        Log.d(TAG, "Init AdMob Android");
    }

    @Override
    public void onSignInFailed() {
        // Clearing the pending action means a later successful sign-in does not replay it.
        valueKey = 0;

        // An empty id with -1 tells the native side that sign-in failed.
        nativeLeaveSignIn("", -1);
    }

    @Override
    public void onSignInSucceeded() {
        try {
            // Failures while reading the account name are swallowed, so the rest of sign-in
            // handling still runs.
            String acc = getAccountName();
            if (acc != null) nativeAccountName(acc);
        } catch (Exception e) {
        }

        // register listener so we are notified if we receive an invitation to play
        // while we are in the game
        Games.Invitations.registerInvitationListener(getApiClient(), new OnInvitationReceivedListener() {
            @Override
            public void onInvitationReceived(Invitation invitation) {
                String alias = "...";
                Participant inviter = invitation.getInviter();
                if (inviter != null) {
                    alias = inviter.getDisplayName();
                }

                multiInvitationReceived(alias, invitation.getInvitationId());
            }

            @Override
            public void onInvitationRemoved(String invitationId) {
                multiInvitationRemoved(invitationId);
            }
        });

        // A pending invitation from sign-in takes priority: it is started instead of the pending
        // action, and that action is dropped without nativeLeaveSignIn being called.
        if (getInvitationId() != null) {
            String alias = "...";
            Participant inviter = getInvitation().getInviter();
            if (inviter != null) {
                alias = inviter.getDisplayName();
            }

            multiInvitationStarted(alias, getInvitationId());

            valueKey = 0;
        } else {
            // Replays the action that was waiting for sign-in; submitting a score also opens that
            // leaderboard.
            switch (valueKey) {
                case SUBMIT_SCORE:
                    NativeUtils.submitScore(valueId, valueNo);
                    NativeUtils.showLeaderboard(valueId);
                    break;
                case UNLOCK_ACHIEVEMENT:
                    NativeUtils.unlockAchievement(valueId);
                    break;
                case INCREMENT_ACHIEVEMENT:
                    NativeUtils.incrementAchievement(valueId, valueNo);
                    break;
                case SHOW_ACHIEVEMENTS:
                    NativeUtils.showAchievements();
                    break;
                case SHOW_LEADERBOARDS:
                    NativeUtils.showLeaderboards();
                    break;
                case SHOW_LEADERBOARD:
                    NativeUtils.showLeaderboard(valueId);
                    break;
                case STARTMULTIGAME:
                    NativeUtils.startQuickGame();
                    break;
            }
            // Reports the current player id with the action that was replayed, then clears it so
            // it runs only once.
            nativeLeaveSignIn(Games.Players.getCurrentPlayerId(getApiClient()), valueKey);
            valueKey = 0;
        }
    }

    /**
     * Declared native, so their bodies live outside Java; they are called from this class to
     * report state, peers and received messages.
     */
    static native void nativeAccountName(String accountName);

    static native void nativeLeaveSignIn(String id, int valueKey);

    static native void nativeLeaveAdMiddle();

    static native void nativeLeaveInterstitial();

    static native void nativeMultiState(int multiState, int multiNo);

    static native void multiSendRandom(int bitone, int random, int count);

    static native void multiRecvRandom(String participant, String alias, int[] data);

    static native void multiSendBegin(int bitone, int seed, int hash);

    static native void multiRecvBegin(String participant, String alias, int[] data);

    static native void multiRemovePlayer(String player);

    static native void multiRecvDone(String player, int[] data);

    static native void multiRecvAlive(String player, int[] data);

    static native void multiInitPlayer(String player, String name);

    static native void multiRecvActive(String player, int[] data);

    static native void multiInvitationClosed();

    static native void multiInvitationReceived(String alias, String invitationId);

    static native void multiInvitationRemoved(String invitationId);

    static native void multiInvitationStarted(String alias, String invitationId);

    /**
     * Thin wrappers that expose BaseGameActivity's sign-in state, API client and sign-in or
     * sign-out to callers.
     */
    public boolean getSignedIn() {
        return isSignedIn();
    }

    public GoogleApiClient getCustomApiClient() {
        return getApiClient();
    }

    public void signInGooglePlay() {
        beginUserInitiatedSignIn();
    }

    public void signOutGooglePlay() {
        signOut();
    }

    public void inCloudSaveOrUpdate(int id, byte[] data) {
    }

    public void inCloudLoad(int id) {
    }

    public void requestGameAndCloudSave() {
        // The client flags are distinct bits, so the sum equals their bitwise OR and requests both
        // the games and app-state clients.
        setRequestedClients(BaseGameActivity.CLIENT_GAMES + BaseGameActivity.CLIENT_APPSTATE);
    }

    public void showAd() {
        if (mAdMiddle != null) {
            mAdMiddle.setVisibility(View.VISIBLE);
            // The banner grows from half to full size around its own centre over 160 ms,
            // accelerating as it goes.
            final ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(scale);
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(160);
            mAdMiddle.startAnimation(set);
        }
    }

    public void hideAd() {
        if (mAdMiddle != null) {
            // A new banner is only requested once more than 120000 ms (two minutes) have passed
            // since the last load, so frequent show and hide calls reuse the same ad.
            if ((SystemClock.elapsedRealtime() - mAdTime) > 120000) {
                mAdTime = SystemClock.elapsedRealtime();
                mAdMiddle.loadAd(_getAdRequest());
            }
            mAdMiddle.setVisibility(View.GONE);
        }
    }

    public void preloadInterstitialAd() {
        if (mInterstitial != null) {
            mInterstitial.loadAd(_getAdRequest());
        }
    }

    public void showInterstitialAd() {
        if (mInterstitial != null) {
            // If no interstitial is loaded, the native side is told at once, so it gets the same
            // leave callback whether or not an ad appeared.
            if (mInterstitial.isLoaded()) {
                mInterstitial.show();
            } else {
                nativeLeaveInterstitial();
            }
        } else {
            nativeLeaveInterstitial();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it runs
        // only while the activity is active.
        if (mAdMiddle != null) {
            mAdMiddle.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdMiddle != null) {
            mAdMiddle.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdMiddle != null) {
            mAdMiddle.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the round stopped; the next polling tick sees an end state and stops the loop
        // without leaving the room.
        mGameState = kGameStateEndStop;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI -- ready to create the room
                if (responseCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Starting game (select players OK).");
                    // Mode 1 builds the room from the players chosen in the selection UI, which
                    // are read from the returned intent.
                    startQuickGame(1, null, intent);
                } else {
                    multiInvitationClosed();
                }
                break;
            case RC_INVITATION_INBOX:
                // we got the result from the "select invitation" UI (invitation inbox). We're
                // ready to accept the selected invitation:
                if (responseCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Starting game (invitation inbox OK).");
                    // Mode 2 joins the room of the invitation picked in the inbox, using only its
                    // id.
                    Invitation invite = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
                    startQuickGame(2, invite.getInvitationId(), null);
                } else {
                    multiInvitationClosed();
                }
                break;
            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (mShowRoom) {
                    // Cleared first so that a later result for the same request, or a forced
                    // close, is not handled twice.
                    mShowRoom = false;
                    if (responseCode == Activity.RESULT_OK) {
                        // ready to start playing
                        Log.d(TAG, "Starting game (waiting room returned OK).");
                        waitingRoomResult();
                    } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                        // player indicated that they want to leave the room
                        Log.d("onActivityResult", "responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM");
                        // Leaving via the UI is an unusual end, while cancelling is a plain end;
                        // both leave the room before the state changes.
                        closeRoom();
                        mGameState = kGameStateEndUnusual;
                    } else if (responseCode == Activity.RESULT_CANCELED) {
                        // Dialog was cancelled (user pressed back key, for instance). In our game,
                        // this means leaving the room too.
                        Log.d("onActivityResult", "responseCode == Activity.RESULT_CANCELED");
                        closeRoom();
                        mGameState = kGameStateEndNone;
                    } else {
                        Log.d("onActivityResult", "responseCode == None");
                        mGameState = kGameStateEndNone;
                    }
                }
                break;
        }
    }

    // waiting room result
    void waitingRoomResult() {
        Log.d(TAG, "waitingRoomResult");

        // send random seed
        mGameState = kGameStateWaitingForRandom;
        // Every peer's timer restarts with the stage, and the polling tick moves on once all live
        // peers report their random number or 4000 ms pass.
        mGameTimer = SystemClock.uptimeMillis();
        for (String id : mParticipantsState.keySet()) {
            ParticipantState player = mParticipantsState.get(id);
            player.timer = mGameTimer;
        }

        // A mask of -1 has every bit set, so the random number and the peer count go to all peers.
        multiSendRandom(-1, mMyRandom, mParticipantsState.size());
    }

    // waiting to begin game
    void waitingToBegin() {
        Log.d(TAG, "waitingToBegin");

        // send begin game
        mGameState = kGameStateWaitingForBegin;
        // The begin message carries the agreed seed and the hash of the room id, sent to all peers
        // with a mask of -1.
        mGameTimer = SystemClock.uptimeMillis();
        for (String id : mParticipantsState.keySet()) {
            ParticipantState player = mParticipantsState.get(id);
            // select the lowest random number
            if (mGameSeed > player.random) {
                // Keeps the smallest random number seen, dead peers included; with own draw 7 and
                // peer draws 3 and 9, the seed becomes 3.
                mGameSeed = player.random;
            }
            player.timer = mGameTimer;
        }

        // begin message
        multiSendBegin(-1, mGameSeed, mRoomId.hashCode());
    }

    boolean getConnectivityStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            // Only Wi-Fi or mobile data count as connected; any other network type, or no active
            // network, returns false.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    // start a game with friends..
    public void startFriendsGame() {
        // The selection UI allows between one and three opponents.
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 3);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    // start a game with invitation..
    public void startInvitationGame() {
        Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        startActivityForResult(intent, RC_INVITATION_INBOX);
    }

    // start a new game
    public void startQuickGame(final int multiState, String multiId, Intent data) {
        mMyId = null;

        // Each round draws a new random number, which seeds mGameSeed until lower peer values
        // replace it.
        mMyRandom = new Random().nextInt();

        ArrayList<String> invited = null;

        mGameState = kGameStateWaitingForMatch;
        // Every shared round field is reset here, and mGameStart begins true so that begin is only
        // held back once a peer reports more players than are known.
        mGameSeed = mMyRandom;
        mGameStart = true;
        mGameExit = false;
        mGameLeave = false;
        mGameTimer = SystemClock.uptimeMillis();
        mParticipants = null;
        mParticipantsState = new HashMap<String, ParticipantState>();
        mParticipantsCount = 0;

        // Needed by getConnectivityStatus, which the polling tick calls during the active stage.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // create auto-match room
        if (multiState == 0) {

            // Mode 0 auto-matches exactly three opponents, giving four players in all.
            final int MIN_OPPONENTS = 3, MAX_OPPONENTS = 3;
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS,
                    MAX_OPPONENTS, 0);
            RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
            rtmConfigBuilder.setMessageReceivedListener(this);
            rtmConfigBuilder.setRoomStatusUpdateListener(this);
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            // Rooms are created with variant 2, so auto-matching only pairs this game with rooms
            // of the same variant.
            rtmConfigBuilder.setVariant(2);
            Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
        }
        // select Players
        else if (multiState == 1) {

            // select auto playes and invited players...
            final int MIN_OPPONENTS = 3, MAX_OPPONENTS = 3;
            invited = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
            // The remaining seats are auto-matched: with one invited player, two more are matched;
            // with three invited, no auto-match criteria are set.
            int autoPlayers = MIN_OPPONENTS - invited.size();
            Bundle autoMatchCriteria = null;
            if (autoPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(autoPlayers, autoPlayers, 0);
            }

            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
            roomConfigBuilder.setMessageReceivedListener(this);
            roomConfigBuilder.setRoomStatusUpdateListener(this);
            roomConfigBuilder.addPlayersToInvite(invited);
            if (autoMatchCriteria!=null) {
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }
            roomConfigBuilder.setVariant(2);
            Games.RealTimeMultiplayer.create(getApiClient(), roomConfigBuilder.build());
        }
        // invitation....
        else if (multiState == 2) {

            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
            roomConfigBuilder.setMessageReceivedListener(this);
            roomConfigBuilder.setRoomStatusUpdateListener(this);
            roomConfigBuilder.setInvitationIdToAccept(multiId);
            roomConfigBuilder.setVariant(2);
            // Mode 2 joins the room of an existing invitation instead of creating one; any other
            // mode creates nothing, and the round then ends by the 20 s match timeout.
            Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
        }

        // Reset here so that a waiting-room result left over from an earlier round is ignored.
        mShowRoom = false;

        // 0.5sec checking thread routine
        mGameThread = new Thread(new Runnable() {
            // Loops every 500 ms until mGameExit is set or a newer round replaces mGameThread;
            // each pass posts one state check to the main thread, where the room fields are
            // changed.
            public void run() {
                do {
                    try {
                        Thread.sleep(500); // make 0.5 sec delay

                        // Skipping the post when this thread is no longer mGameThread keeps an old
                        // round from changing the new round's state.
                        if (!Thread.interrupted() && mGameThread == Thread.currentThread()) {
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    Log.d(TAG, "nativeMultiState send");

                                    // alive participants, and those of them that reached the awaited stage
                                    int readyCount = 0;
                                    int arrivedCount = 0;

                                    // readyCount counts peers not marked dead; arrivedCount counts
                                    // those of them that reached the stage the current state waits
                                    // for.
                                    long time = SystemClock.uptimeMillis();
                                    if (mParticipantsState != null) {
                                        // get disconnect users
                                        if (mParticipants != null && mGameState >= kGameStateWaitingForRandom) {
                                            // From the random stage on, peers that the room
                                            // reports as left or unresponsive are marked dead even
                                            // if no P2P disconnect callback arrived.
                                            for (Participant p : mParticipants) {
                                                String participantId = p.getParticipantId();
                                                if (mMyId==null || !mMyId.equals(participantId)) {
                                                    ParticipantState player = mParticipantsState.get(participantId);
                                                    if (player != null && player.headway != kParticipantsDead) {
                                                        if (p.getStatus()==Participant.STATUS_LEFT
                                                                || p.getStatus()==Participant.STATUS_UNRESPONSIVE) {
                                                            disconnectedParticipant(participantId);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // check app activive state
                                        for (String id : mParticipantsState.keySet()) {
                                            // In the active state a peer only counts as arrived
                                            // once it reaches kParticipantsDone; the waiting
                                            // stages accept any later stage too.
                                            ParticipantState player = mParticipantsState.get(id);
                                            if (player.headway != kParticipantsDead) {
                                                readyCount++;

                                                if (mGameState == kGameStateWaitingForRandom) {
                                                    if (player.headway >= kParticipantsRandom) arrivedCount++;
                                                } else if (mGameState == kGameStateWaitingForBegin) {
                                                    if (player.headway >= kParticipantsBegin) arrivedCount++;
                                                } else if (mGameState == kGameStateActive) {
                                                    if (player.headway == kParticipantsDone) arrivedCount++;
                                                }
                                            }
                                        }
                                    }

                                    // Waiting for a match times out after 20000 ms; in the random
                                    // stage all live peers arriving or 4000 ms passing moves on to
                                    // begin; in the begin stage the game becomes active once every
                                    // live peer has begun and mGameStart is set, or after 4000 ms
                                    // whatever the count.
                                    if (mGameState == kGameStateWaitingForMatch) {
                                        // check disconnect time out
                                        if (time - mGameTimer > 20000) {
                                            Log.d(TAG, "nativeMultiState timeout!!!");
                                            mGameState = kGameStateEndTimeout;
                                        }
                                    } else if (mGameState == kGameStateWaitingForRandom) {
                                        // wait boostrap until waiting 4 seconds
                                        if ((readyCount > 0 && readyCount == arrivedCount) || time - mGameTimer > 4000) {
                                            // wait for begin
                                            waitingToBegin();
                                        }
                                    } else if (mGameState == kGameStateWaitingForBegin) {
                                        // active until waiting 4 seconds
                                        // if max participants is not arrived, wait until arrives...
                                        if ((readyCount > 0 && readyCount == arrivedCount) && mGameStart
                                                || time - mGameTimer > 4000) {
                                            // If no live peer remains when the begin stage ends,
                                            // the round ends with no participant instead of going
                                            // active.
                                            if (readyCount == 0) {
                                                mGameState = kGameStateEndNoParticipant;
                                            } else {
                                                mGameState = kGameStateActive;
                                            }
                                        }
                                    } else if (mGameState == kGameStateActive) {
                                        // When every live peer has sent a done message the round
                                        // is done; with no live peers, both counts are zero and
                                        // this holds at once.
                                        if (readyCount == arrivedCount) {
                                            // game done!!!
                                            mGameState = kGameStateDone;
                                        }
                                    }

                                    // Losing Wi-Fi and mobile data during play ends the round as a
                                    // disconnect on the same tick.
                                    if (mGameState == kGameStateActive && getConnectivityStatus() == false) {
                                        mGameState = kGameStateEndDisconnect;
                                    }

                                    // The native side gets the state and the live peer count on
                                    // every tick, including the tick that ends the round.
                                    nativeMultiState(mGameState, readyCount);

                                    // All end states stop the loop; every one except the stopped
                                    // state also leaves the room.
                                    if (mGameState >= kGameStateEndNone) {
                                        if (mGameState != kGameStateEndStop) closeRoom();
                                        mGameExit = true;
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                } while (mGameExit == false && mGameThread == Thread.currentThread());
            }
        });
        // The previous round's thread, if any, sees mGameThread change and stops after its current
        // sleep.
        mGameThread.start();
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            // display error
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            // A failed join ends the round through showGameError, which also closes any room
            // already recorded.
            showGameError();
        } else {
            // get waiting room intent
            showWaitingRoom(room);
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        // we have left the room
        Log.d(TAG, "onLeftRoom, code " + statusCode);
        // Clears round data only when a room is recorded, so leaving a room that was never adopted
        // changes nothing.
        if (mRoomId != null) {
            mRoomId = null;
            mParticipantsState = null;
            mParticipants = null;
        }
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            // display error
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
        } else {
            // A connected room refreshes participants; peers are only added once mRoomId is set.
            updateRoom(room);
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            // display error
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            showGameError();
        } else {
            // get waiting room intent
            showWaitingRoom(room);
        }
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d(TAG, "onConnectedToRoom.");

        // A room that connects after the match timeout, or after the round data was cleared, is
        // left immediately instead of being adopted.
        if (mGameState == kGameStateEndTimeout || mParticipantsState == null) {
            Games.RealTimeMultiplayer.leave(getApiClient(), this, room.getRoomId());
            return;
        }

        // get room ID, participants and my ID:
        mRoomId = room.getRoomId();
        mParticipants = room.getParticipants();
        // The room-scoped participant id is looked up from the signed-in player id, and is the id
        // used to skip this device in the peer map.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));

        // print out
        Log.d(TAG, "Room ID: " + mRoomId);
        Log.d(TAG, "My ID " + mMyId);
        Log.d(TAG, "<< CONNECTED TO ROOM>>");

        // find my display name
        String myName = "Me~!";
        // Keeps "Me~!" when this device's participant is not in the list.
        for (Participant p : mParticipants) {
            String pid = p.getParticipantId();
            if (pid.equals(mMyId)) {
                myName = p.getDisplayName();
            }
        }
        multiInitPlayer(mMyId, myName);

        // Runs after mRoomId is set, so connectedParticipant can now add every peer already in the
        // room.
        updateRoom(room);
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d("*** onDisconnectedFromRoom", " ");

        // Only flags the disconnect; the room data is cleared by closeRoom or onLeftRoom.
        mGameLeave = true;
    }

    @Override
    public void onP2PConnected(String participant) {
        // A P2P connection registers the peer with sending allowed at once.
        connectedParticipant(participant, true);
    }

    @Override
    public void onP2PDisconnected(String participant) {
        disconnectedParticipant(participant);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participants) {
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participants) {
        // Room update callbacks all refresh through updateRoom, which adds new peers and allows
        // sending to those first seen through a message.
        updateRoom(room);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participants) {
        updateRoom(room);
    }

    @Override
    public void onPeerLeft(Room room, List<String> participants) {
    }

    @Override
    public void onPeersConnected(Room room, List<String> participants) {
        updateRoom(room);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participants) {
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoom(room);
    }

    @Override
    public void onRoomConnecting(Room room) {
        updateRoom(room);
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // handle the message being received...
        if (mRoomId == null) return;

        String participantId = message.getSenderParticipantId();

        // A sender first seen through a message is added with sending disabled; the next
        // updateRoom enables it.
        connectedParticipant(participantId, false);

        ParticipantState player = mParticipantsState.get(participantId);
        // Messages from peers already marked dead are dropped without updating anything.
        if (player.headway == kParticipantsDead) return;

        // Records when this peer was last heard from.
        player.timer = SystemClock.uptimeMillis();

        final int[] data = byte2int(message.getMessageData());
        // An empty payload is ignored; random and begin messages also need at least three ints.
        if (data.length == 0) return;
        if (data[0] == kMessageTypeRandom) {
            if (data.length < 3) return;
            // update random seed
            Log.d(TAG, "Received random number:" + data[1] + ", count:" + data[2]);
            // The second int is the peer's random number and the third the participant count it
            // saw; headway only moves forward.
            player.random = data[1];
            if (player.headway < kParticipantsRandom) {
                player.headway = kParticipantsRandom;
            }
            player.setDisplayName();
            multiRecvRandom(participantId, player.alias, data);
            // Keeps the largest count any peer reported; if that exceeds the peers known here,
            // mGameStart is cleared so the begin stage waits for the missing peers or its 4 s
            // timeout.
            if (mParticipantsCount < data[2]) {
                mParticipantsCount = data[2];
            }
            if (mParticipantsCount > wholeParticipantCount()) {
                mGameStart = false;
            }

            // A peer that already left the waiting room pulls this device along: the UI is closed
            // and the random stage starts as if the waiting room had returned OK.
            if (mShowRoom) {
                Log.d(TAG, "Starting game (force close).");

                // Cleared before finishActivity so the cancelled result delivered to
                // onActivityResult is ignored.
                mShowRoom = false;
                finishActivity(RC_WAITING_ROOM);

                waitingRoomResult();
            }
        } else if (data[0] == kMessageTypeBegin) {
            if (data.length < 3) return;
            // game start (from seed)
            Log.d(TAG, "Begin message received - seed:" + data[2]);
            // The third int of a begin message is a seed candidate, and only a lower value
            // replaces mGameSeed.
            if (mGameSeed > data[2]) {
                mGameSeed = data[2];
            }
            if (player.headway < kParticipantsBegin) {
                player.headway = kParticipantsBegin;
            }
            player.setDisplayName();
            multiRecvBegin(participantId, player.alias, data);
        } else if (data[0] == kMessageTypeActive || data[0] == kMessageType2Active) {
            // Active messages are posted to the main thread instead of handled inline; player and
            // data are captured as they are now.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "Move message received");
                    if (player.headway < kParticipantsActive) {
                        player.headway = kParticipantsActive;
                    }
                    multiRecvActive(participantId, data);
                }
            });
        } else if (data[0] == kMessageTypeDone || data[0] == kMessageType2Done) {
            // game over
            Log.d(TAG, "Game over message received");
            // Marking a peer done is what lets the polling tick finish the round once all live
            // peers are done.
            if (player.headway < kParticipantsDone) {
                player.headway = kParticipantsDone;
            }
            multiRecvDone(participantId, data);
        } else if (data[0] == kMessageTypeAlive) {
            // alive...
            Log.d(TAG, "Alive message received");
            multiRecvAlive(participantId, data);
        }
    }

    // ends the game on a room error
    void showGameError() {

        // Only states up to active become a disconnect; an end state already set is kept.
        if(mGameState <= kGameStateActive) {
            mGameState = kGameStateEndDisconnect;
        }
        closeRoom();
    }

    // shows the waiting room UI, or leaves the room if the game is no longer waiting for it
    void showWaitingRoom(Room room) {

        // Leaves instead of showing the UI if the round timed out, its data was cleared, or a
        // different room is already recorded.
        if (mGameState == kGameStateEndTimeout || mParticipantsState == null || (mRoomId != null && !mRoomId.equals(room.getRoomId()))) {
            Log.d(TAG, "showWaitingRoom failed!!!");
            Games.RealTimeMultiplayer.leave(getApiClient(), this, room.getRoomId());
            return;
        }

        Log.d(TAG, "showWaitingRoom success...");
        // Integer.MAX_VALUE as the minimum keeps the waiting room from returning early on a
        // partial count of players.
        final int MIN_PLAYERS = Integer.MAX_VALUE;
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, MIN_PLAYERS);

        // show waiting room UI
        startActivityForResult(i, RC_WAITING_ROOM);

        // Moving out of the matching state stops the 20 s match timeout; the tick then waits for
        // the waiting-room result.
        mGameState = kGameStateWaitingForRoom;
        mShowRoom = true;

        updateRoom(room);
    }

    // updates the game status according to room status
    void updateRoom(Room room) {
        if (room != null) {
            // Participants are refreshed on every update, even before mRoomId is set, so
            // display-name lookups see the newest list.
            mParticipants = room.getParticipants();

            if (mMyId == null) {
                mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
            }

            for (Participant p : mParticipants) {
                // A false result means the peer was not newly added; if it is already known and
                // alive, sending to it is enabled.
                if (connectedParticipant(p.getParticipantId(), true) == false) {
                    ParticipantState player = mParticipantsState.get(p.getParticipantId());
                    if (player != null) {
                        if (player.headway > kParticipantsDead) {
                            player.dosend = true;
                        }
                    }
                }
            }
        }
    }

    // active participants
    boolean connectedParticipant(String participantId, boolean dosend) {

        // Adds a peer only when a room is recorded, the id is not this device and the peer is new;
        // returns true only when it was added.
        if (mRoomId != null && (mMyId == null || !mMyId.equals(participantId)) && !mParticipantsState.containsKey(participantId)) {
            ParticipantState player = new ParticipantState(participantId, kParticipantsMatch);
            player.dosend = dosend;
            mParticipantsState.put(participantId, player);

            if (mGameState == kGameStateWaitingForRandom) {
                // A peer added during the random stage is sent this device's random number and
                // live count right away, using its own bit so only it receives them.
                multiSendRandom(player.bitone, mMyRandom, alivedParticipantCount());
            } else if (mGameState == kGameStateWaitingForBegin) {
                // A peer added during the begin stage gets the begin message directly; once the
                // known peers reach the reported count, begin is released.
                multiSendBegin(player.bitone, mGameSeed, mRoomId.hashCode());
                // if max participants connected...
                if (!mGameStart && mParticipantsCount <= mParticipantsState.size()) {
                    mGameStart = true;
                }
            }

            return true;
        }

        return false;
    }

    // passive participants
    void disconnectedParticipant(String participantId) {

        // Marks a known live peer dead once; its entry stays in the map, so its bit stays reserved
        // and it still counts in wholeParticipantCount.
        if (mRoomId != null && (mMyId == null || !mMyId.equals(participantId)) && mParticipantsState.containsKey(participantId)) {
            ParticipantState player = mParticipantsState.get(participantId);
            if (player.headway > kParticipantsDead) {
                player.headway = kParticipantsDead;
                // The native side is told to remove the player only before play starts; during
                // play the peer just stops counting as live.
                if (mGameState < kGameStateActive) {
                    multiRemovePlayer(participantId);
                }
            }
        }
    }

    // count the number of alived participants
    int alivedParticipantCount() {

        // Counts peers whose headway is above dead; a null map gives zero.
        int participationCount = 0;

        if (mParticipantsState != null) {
            for (String id : mParticipantsState.keySet()) {
                ParticipantState player = mParticipantsState.get(id);
                if (player.headway > kParticipantsDead) {
                    participationCount++;
                }
            }
        }

        return participationCount;
    }

    // count all known participants
    int wholeParticipantCount() {

        // Counts every known peer, dead ones included; a null map gives zero.
        int participationCount = 0;

        if (mParticipantsState != null) {
            participationCount = mParticipantsState.size();
        }

        return participationCount;
    }

    /**
     * Per-peer round state; headway is its stage, random its drawn number, dosend whether sendData
     * may address it, bitone its single bit for masks and timer when it was last heard.
     */
    class ParticipantState {
        String pid;
        int headway;
        int random;
        boolean dosend;
        int bitone;
        int hooking;
        int hooked;
        long timer;
        String alias;

        /**
         * Must be built while mParticipantsState is non-null, since the bit search reads it;
         * connectedParticipant creates entries only after checking that map.
         */
        ParticipantState(String id, int status) {
            random = 0;
            dosend = false;
            timer = SystemClock.uptimeMillis();
            bitone = 0;
            hooking = 0;
            hooked = 0;
            pid = id;
            headway = status;

            // calculate bitone: the lowest bit not yet used by another participant
            int bitcheck = 0;
            // ORs together the bits of all existing peers, dead ones included, so a bit is never
            // handed out twice within a round.
            for (String key : mParticipantsState.keySet()) {
                ParticipantState player = mParticipantsState.get(key);
                bitcheck |= player.bitone;
            }

            // Takes the lowest free bit: with peers holding 1 and 2, bitcheck is 3 and the new
            // peer gets 4; if all 32 bits are taken, bitone stays 0.
            int bitmask = 0x01;
            for (int i = 0; i < 32; i++) {
                if ((bitmask & bitcheck) == 0) {
                    bitone = bitmask;
                    break;
                }
                bitmask <<= 1;
            }

            // Falls back to "Unknown" when the id is not in the current participant list.
            alias = "Unknown";
            setDisplayName();
        }

        /**
         * Copies the display name of the matching participant; if there is no list or no match,
         * the current alias is kept.
         */
        void setDisplayName() {
            if (mParticipants != null) {
                for (Participant p : mParticipants) {
                    if (p.getParticipantId().equals(pid)) {
                        alias = p.getDisplayName();
                        break;
                    }
                }
            }
        }
    }


    // the int2byte array (little endian)
    byte[] int2byte(int[] source) {
        // Each int becomes four bytes, lowest byte first: 0x01020304 is written as 04 03 02 01.
        int len = source.length;
        byte[] bytes = new byte[len * 4];
        int i, j, k;
        for (i = 0, k = 0; i < len; i++) {
            int bit32 = source[i];
            for (j = 0; j < 4; j++) {
                int shift = j * 8;
                long mask = 0xFF << shift;
                // The cast keeps only the low eight bits of the shifted value, so each step writes
                // exactly one byte of the int.
                bytes[k] = (byte) ((bit32 & mask) >>> shift);
                k++;
            }
        }
        return bytes;
    }

    // the byte2int array (little endian)
    int[] byte2int(byte[] bytes) {
        int i, j, len;
        len = bytes.length;
        // Trailing bytes that do not fill a whole int are ignored; fewer than four bytes give an
        // empty array.
        int[] target = new int[len / 4];
        j = 0;
        for (i = 0; i + 3 < len; i += 4) {
            int a = (bytes[i] & 0xFF);
            int b = (bytes[i + 1] & 0xFF) << 8;
            int c = (bytes[i + 2] & 0xFF) << 16;
            // The top byte needs no mask, because shifting it left by 24 pushes any sign-extended
            // bits out of the int.
            int d = bytes[i + 3] << 24;

            // Bytes 04 03 02 01 rebuild 0x01020304, the reverse of int2byte.
            target[j] = (a | b | c | d);
            j++;
        }

        return target;
    }

    // the byte2int array, starting at the given byte offset
    int[] byte2int(byte[] bytes, int offset) {
        int i, j, len;
        len = bytes.length;
        // Counts only the bytes from offset onward; an offset past the end yields an empty array.
        int[] target = new int[Math.max(0, len - offset) / 4];
        j = 0;
        // The j bound stops the loop once the target array is full.
        for (i = Math.max(0, offset); i + 3 < len && j < target.length; i += 4) {
            int a = (bytes[i] & 0xFF);
            int b = (bytes[i + 1] & 0xFF) << 8;
            int c = (bytes[i + 2] & 0xFF) << 16;
            int d = bytes[i + 3] << 24;

            target[j] = (a | b | c | d);
            j++;
        }

        return target;
    }

    // send message to the participants selected by the bitone mask
    public void sendData(int bitoneMask, int[] data) {

        // Nothing is sent without a recorded room; data must hold at least one int, since its
        // first entry picks the delivery mode.
        if (mRoomId == null) return;

        // Packed once and reused for every recipient.
        byte[] buf = int2byte(data);

        for (String key : mParticipantsState.keySet()) {
            ParticipantState player = mParticipantsState.get(key);
            // Only live peers with sending enabled are addressed, and only those whose bit is in
            // the mask; -1 reaches all of them.
            if (player.headway > kParticipantsDead && player.dosend) {
                if ((player.bitone & bitoneMask) != 0) {
                    // Active and alive messages go unreliably, since newer ones follow; every
                    // other type is sent reliably.
                    if (data[0] == kMessageTypeActive || data[0] == kMessageTypeAlive || data[0] == kMessageType2Active) {
                        Games.RealTimeMultiplayer.sendUnreliableMessage(getApiClient(), buf, mRoomId,
                                player.pid);
                    } else {

                        // The callback argument is null, so reliable sends get no per-message
                        // delivery report here.
                        Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, buf, mRoomId,
                                player.pid);
                    }
                }
            }
        }
    }

    /**
     * Returns the activity from the most recent onCreate, typed as Object.
     */
    public static Object getJavaActivity() {
        return actInstance;
    }

    public void closeRoom() {

        // Leaves the recorded room and clears all round data; the leave call is skipped when the
        // room has already disconnected.
        if (mRoomId != null) {
            Log.d(TAG, "closeRoom success...");

            if (mGameLeave == false) {
                Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
            }
            mRoomId = null;
            mParticipantsState = null;
            mParticipants = null;
        }

        // Set even when no room is recorded, so the polling thread always stops after its current
        // sleep.
        mGameExit = true;
    }

    /**
     * Declines the invitation with the given id, as posted through handler code 1007.
     */
    public void clearInvite(String invite) {
        Games.RealTimeMultiplayer.declineInvitation(getApiClient(), invite);
    }
}
