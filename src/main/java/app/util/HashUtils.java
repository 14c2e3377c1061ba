package app.util;

/** The hash step of the data classes' hashCode: a null field adds 0. */
public final class HashUtils {
    private HashUtils() {
    }

    public static int combine(Object o, int acc, int multiplier) {
        return (acc + (o == null ? 0 : o.hashCode())) * multiplier;
    }
}
