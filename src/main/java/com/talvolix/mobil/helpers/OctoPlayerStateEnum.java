/*
 * Lists the playback states a player can be reported in.
 */
package com.talvolix.mobil.helpers;

public enum OctoPlayerStateEnum {
    PREPARED,
    STARTED,
    PAUSED,
    PLAYBACKCOMPLETED,
    STOPPED,
    RESETTED,
    RELEASED
}
