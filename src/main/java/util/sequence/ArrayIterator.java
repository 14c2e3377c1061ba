/*
 * Iterates in one of three modes set by the constructor. Kind 2 walks an object array, kind 1
 * walks an AbstractList by position, and kind 0 wraps a DropSequence's source iterator and lazily
 * discards its first count elements. For kinds 1 and 2, index is the next position to read; for
 * kind 0, it is how many elements remain to skip.
 */
package util.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.AbstractList;

public class ArrayIterator implements Iterator {
    public int index;
    public final Object source;
    public final int kind;

    @Override
    public final void remove() {
        switch (this.kind) {
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // Skips the leading elements before reporting.
                while (true) {
                    // For example, with count 2 over a, b, c, the first call consumes a and b,
                    // index falls to 0, and it reports true for c; a source shorter than count
                    // simply ends reporting false.
                    int i = this.index;
                    Iterator<?> iter = (Iterator<?>) this.source;
                    if (i > 0 && iter.hasNext()) {
                        iter.next();
                        this.index--;
                    } else return iter.hasNext();
                }
            case 1:
                return this.index < ((AbstractList) this.source).getSize();
            default:
                return this.index < ((Object[]) this.source).length;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                while (true) {
                    int i = this.index;
                    Iterator<?> iter = (Iterator<?>) this.source;
                    if (i > 0 && iter.hasNext()) {
                        iter.next();
                        this.index--;
                    } else return iter.next();
                }
            case 1:
                // Checks bounds first, so reading past the end throws NoSuchElementException
                // without advancing index.
                if (!this.hasNext()) throw new NoSuchElementException();
                return ((AbstractList) this.source).get(this.index++);
            default:
                try {
                    return ((Object[]) this.source)[this.index++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoes the increment so index stays at the array length and repeated calls
                    // keep failing the same way.
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
        }
    }

    public ArrayIterator(Object[] array) {
        super();
        this.kind = 2;
        this.source = array;
    }

    public ArrayIterator(AbstractList source) {
        this.kind = 1;
        this.source = source;
    }

    public ArrayIterator(DropSequence sequence) {
        this.kind = 0;
        this.source = sequence.source.iterator();
        this.index = sequence.count;
    }
}
