package util.sequence;

import java.util.Iterator;

import functions.BinaryFunction;
import functions.TaskListener;
import text.StringIterator;

/**
 * Kind 0 flat-maps a ListSequence with a single-argument transform. Kind 1 pairs a string with a
 * binary function.
 */
public final class TransformSequence implements Sequence {
    public final Object source;
    public final Object transform;
    public final int kind;

    @Override
    public final Iterator iterator() {
        // Every kind other than 0 is iterated by StringIterator.
        switch (this.kind) {
            case 0:
                return new FlatMapIterator(this);
            default:
                return new StringIterator(this);
        }
    }

    public TransformSequence(String input, BinaryFunction function) {
        super();
        this.kind = 1;
        this.source = input;
        this.transform = function;
    }

    public TransformSequence(ListSequence source, TaskListener transform) {
        super();
        this.kind = 0;
        this.source = source;
        this.transform = transform;
    }
}
