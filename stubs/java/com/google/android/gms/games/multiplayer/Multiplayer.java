// Stand-in for Play Games' Multiplayer constants (the service is not rebuilt): the extras of the
// Play Games screens' intents and of the auto-match criteria.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    /** The invitation picked in the inbox. */
    String EXTRA_INVITATION = "invitation";
    /** The player's waiting invitations, carried by the inbox intent. */
    String EXTRA_INVITATIONS = "invitations";
    String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
    String EXTRA_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";
}
