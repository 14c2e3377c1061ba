package app.player.ui;

import app.podcast.PlayQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Moves the queue entry at index by one slot. Direction 0 moves it toward the front, and any other
 * value moves it toward the back. OptionsMenuListener only offers moves that stay inside the
 * queue.
 */
public final class SeekStepAction implements Function0 {
    public final int direction;
    public final int index;

    /**
     * The arguments are (index, direction), which is the reverse of the field order.
     */
    public SeekStepAction(int i, int i2) {
        this.direction = i2;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.index;
        int i2 = this.direction;
        Object obj = PlayQueue.lock;
        switch (i2) {
            case 0:
                PlayQueue.move(i, i - 1);
                break;
            default:
                PlayQueue.move(i, i + 1);
                break;
        }
        return unit;
    }
}
