/*
 * Wraps one TimelineItem as a TimelineRow with value equality: two rows are equal exactly when
 * their items are equal, and the hash comes from the item. item must be non-null, since hashCode
 * calls item.hashCode() directly.
 */
package app.episodes;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeRow extends TimelineRow
{
    public final TimelineItem item;

    public EpisodeRow(final TimelineItem item) {
        this.item = item;
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        if (this == o) {
            return b;
        }
        if (!(o instanceof EpisodeRow)) {
            return false;
        }
        final EpisodeRow episodeRow = (EpisodeRow)o;
        if (!Intrinsics.areEqual(this.item, episodeRow.item)) {
            return false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        return this.item.hashCode();
    }

    @Override
    public final String toString() {
        return "EpisodeRow(item=" + this.item + ")";
    }
}
