package com.duapps.ad.cache;

/** The states of the video player. */
public enum PlayerState {
    /**
     * Both arguments of StateChangeListener.onStateChanged take these values.
     */
    IDLE, PREPARING, PREPARED, STARTED, BUFFERING, PAUSED, PLAYBACK_COMPLETED, ERROR
}
