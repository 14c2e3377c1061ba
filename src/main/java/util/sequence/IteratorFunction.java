/*
 * A function object that takes a Sequence and returns its iterator(). FlatMapIterator uses the
 * shared ITERATOR instance to open each transformed sequence, so transform results must be
 * Sequences.
 */
package util.sequence;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IteratorFunction extends FunctionReferenceImpl implements Function1 {
   public static final IteratorFunction ITERATOR = new IteratorFunction(1, Sequence.class, "iterator", "iterator()Ljava/util/Iterator;");

   @Override
   public final Object invoke(Object value) {
      Sequence sequence = (Sequence) value;
      return sequence.iterator();
   }

    public IteratorFunction(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature, 0);
    }
}
