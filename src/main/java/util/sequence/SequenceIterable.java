package util.sequence;

import java.util.Iterator;

import text.StringIterator;

/**
 * Allows for-each over a TransformSequence, always using StringIterator whatever the sequence's
 * kind.
 */
public final class SequenceIterable implements Iterable {
   public final TransformSequence sequence;

   public SequenceIterable(TransformSequence sequence) {
      this.sequence = sequence;
   }

   @Override
   public final Iterator iterator() {
      return new StringIterator(this.sequence);
   }
}
