/*
 * Yields its source sequence minus the first count elements. A negative count is rejected at
 * construction, and each iterator() call asks the source for a new iterator, so separate
 * iterations don't share skip progress.
 */
package util.sequence;

import java.util.Iterator;

public final class DropSequence implements Sequence {
    public final Sequence source;
    public final int count;

    public DropSequence(Sequence source, int count) {
        this.source = source;
        this.count = count;
        if (count >= 0) return;
        throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this);
    }
}
