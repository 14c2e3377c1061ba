/*
 * Player lifecycle: IDLE, PREPARING, then PLAYING, PAUSED or ERROR.
 */
package app.playback;

public enum PlayerState {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    ERROR
}
