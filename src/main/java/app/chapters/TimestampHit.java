/*
 * Immutable record of one timestamp match, holding its start and end offsets plus the parsed start
 * time, with value equality over all three fields.
 */
package app.chapters;

/** 时间戳一次命中的范围和解析出的起始毫秒。 */
public final class TimestampHit {
    public final int start;
    public final int end;
    public final long startMs;

    public TimestampHit(int start, int end, long startMs) { this.start = start; this.end = end; this.startMs = startMs; }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimestampHit)) return false;
        TimestampHit hit = (TimestampHit) o;
        if (start != hit.start) return false;
        if (end != hit.end) return false;
        return startMs == hit.startMs;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold; the long is reduced to an int by xoring its high and low
        // halves, as Long.hashCode does.
        int hash = (start * 31 + end) * 31;
        return hash + (int) (startMs ^ (startMs >>> 32));
    }

    @Override
    public final String toString() {
        return "Hit(start=" + start + ", end=" + end + ", startMs=" + startMs + ")";
    }
}
