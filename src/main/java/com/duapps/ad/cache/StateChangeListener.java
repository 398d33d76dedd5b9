package com.duapps.ad.cache;

/** Hears the video player's state change, with the state it is heading for. */
public interface StateChangeListener {
    /**
     * state is where the player is now; targetState is where it is headed.
     */
    void onStateChanged(PlayerState state, PlayerState targetState);
}
