/*
 * Flattens a TransformSequence: each element of the parent's list is passed to the transform, the
 * result is treated as a Sequence, and its elements are yielded in turn. The state field records
 * whether advance has already found a ready element, so hasNext can be called repeatedly without
 * consuming anything.
 */
package util.sequence;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FlatMapIterator implements Iterator {
    public Iterator<?> innerIterator;
    public final Iterator outerIterator;

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasNext() {
        int i = this.state;
        if (i == 1) return true;
        if (i == 2) return false;
        return this.advance();
    }

    @Override
    public final Object next() {
        int i = this.state;
        if (i == 2) throw new NoSuchElementException();
        if (i == 0 && !this.advance()) throw new NoSuchElementException();
        // Resetting state to 0 makes the following hasNext or next call check again through
        // advance.
        this.state = 0;
        Iterator<?> iter = this.innerIterator;
        Intrinsics.checkNotNull(iter);
        return iter.next();
    }

    /**
     * Keeps the current inner iterator while it still has elements. Otherwise it pulls outer
     * elements until one maps to a non-empty sequence, skipping empty results, and marks the
     * iterator exhausted when the outer list ends.
     */
    public final boolean advance() {
        Iterator<?> iter = this.innerIterator;
        if (iter != null && iter.hasNext()) {
            this.state = 1;
            return true;
        }

        while (this.outerIterator.hasNext()) {
            Object o = this.outerIterator.next();
            final TransformSequence sequence = this.parent;
            iter = (Iterator<?>) IteratorFunction.ITERATOR.invoke(((Function1) sequence.transform).invoke(o));
            if (iter.hasNext()) {
                this.innerIterator = iter;
                this.state = 1;
                return true;
            }
        }

        this.state = 2;
        this.innerIterator = null;
        return false;
    }

    public FlatMapIterator(TransformSequence parent) {
        this.parent = parent;
        // The parent's source must be a list-backed ListSequence; the outer iterator is taken
        // once, at construction.
        this.outerIterator = ((List) ((ListSequence) parent.source).list).iterator();
    }

    // 0: not computed yet, 1: next element ready, 2: exhausted.
    public int state;
    public final TransformSequence parent;
}
