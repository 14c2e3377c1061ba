/*
 * The single contract every sequence class here implements: supply an Iterator on demand.
 */
package util.sequence;

import java.util.Iterator;

public interface Sequence {
   Iterator iterator();
}
