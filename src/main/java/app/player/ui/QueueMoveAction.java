/*
 * Moves one play-queue entry up or down by a single position.
 */
package app.player.ui;

import app.podcast.PlayQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class QueueMoveAction implements Function0 {
    /**
     * 0 moves toward the start of the queue, and any other value moves toward the end.
     */
    public final int direction;
    public final int index;

    public QueueMoveAction(int index, int direction) {
        this.direction = direction;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int index = this.index;
        int direction = this.direction;
        Object queueLock = PlayQueue.lock;
        switch (direction) {
            case 0:
                // For example, index 2 with direction 0 calls move(2, 1).
                PlayQueue.move(index, index - 1);
                break;
            default:
                PlayQueue.move(index, index + 1);
                break;
        }
        return unit;
    }
}
