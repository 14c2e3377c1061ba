package util.sequence;

import java.util.Iterator;

/**
 * Allows for-each over a TransformSequence through the sequence's own iterator.
 */
public final class SequenceIterable implements Iterable {
   public final TransformSequence sequence;

   public SequenceIterable(TransformSequence sequence) {
      this.sequence = sequence;
   }

   @Override
   public final Iterator iterator() {
      return this.sequence.iterator();
   }
}
