package com.duapps.ad;

/**
 * How active the user is, as the attribution library reports it.
 */
public enum ActiveLevel {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal().
     */
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6
}
