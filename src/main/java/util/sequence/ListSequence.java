/*
 * Adapts either a java.util.List (kind 1), whose own iterator is returned, or a Kotlin sequence of
 * matches (kind 0), which is iterated through a new MatchIterator built from this object.
 */
package util.sequence;

import java.util.Iterator;
import java.util.List;

public final class ListSequence implements Sequence {
    public final Object list;
    public final int kind;

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 1:
                return ((List<?>) this.list).iterator();
            default:
                return new MatchIterator(this);
        }
    }

    public ListSequence(List<?> list) {
        super();
        this.kind = 1;
        this.list = list;
    }

    public ListSequence(kotlin.sequences.Sequence matches) {
        super();
        this.kind = 0;
        this.list = matches;
    }
}
