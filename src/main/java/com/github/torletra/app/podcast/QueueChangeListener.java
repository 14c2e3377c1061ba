package com.github.torletra.app.podcast;

/** Told after the play queue changed (PlayQueue.notifyListeners). */
public interface QueueChangeListener {
    void refresh();
}
