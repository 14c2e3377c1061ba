package util.sequence;

import java.util.Iterator;

/**
 * Walks the regex matches held by a kind-0 ListSequence (the sequence Regex.findAll returns), one
 * MatchResult per call, in the order they occur in the text.
 */
public final class MatchIterator implements Iterator {
    public final Iterator matches;

    public MatchIterator(ListSequence sequence) {
        this.matches = ((kotlin.sequences.Sequence) sequence.list).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.matches.hasNext();
    }

    @Override
    public final Object next() {
        return this.matches.next();
    }
}
