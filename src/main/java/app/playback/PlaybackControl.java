package app.playback;

/** MediaSessionCallback's name for PlaybackController; it inherits its static members. */
abstract class PlaybackControl extends PlaybackController {
}
