package app.playback;

/**
 * Told of playback changes on the main thread: onProgress from seekTo and the 500 ms ticker,
 * onChange from notifyListeners and stop.
 */
public interface PlaybackListener {
    void onProgress();

    void onChange();
}
