package app.playback;

/**
 * PREPARING lasts until the prepared callback sets PLAYING.
 */
public enum PlaybackState2 {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    ERROR
}
