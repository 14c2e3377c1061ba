/*
 * Stores a list-backed source and a transform without computing anything. Each iterator() call
 * creates a new FlatMapIterator, which applies the transform element by element during iteration.
 */
package util.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 flat-maps a ListSequence with a single-argument transform.
 */
public final class TransformSequence implements Sequence {
    public final Object source;
    public final Object transform;
    public final int kind;

    @Override
    public final Iterator iterator() {
        return new FlatMapIterator(this);
    }

    public TransformSequence(ListSequence source, Function1 transform) {
        super();
        this.kind = 0;
        this.source = source;
        this.transform = transform;
    }
}
