package app.episodes;

/** The timeline row that starts a day; timestamp is the first episode's publishedAt. */
public final class DateHeaderRow extends TimelineRow {
    public final long timestamp;

    public DateHeaderRow(long timestamp) {
        this.timestamp = timestamp;
    }
}
