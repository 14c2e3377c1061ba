/*
 * Value pair of a podcast and one of its episodes. Equality needs both fields equal, and hashCode
 * combines both, so equal items hash alike as HashMap and HashSet require.
 */
package app.episodes;

import kotlin.jvm.internal.Intrinsics;
import app.podcast.Episode;
import app.podcast.Podcast;

public final class TimelineItem {
    public final Podcast podcast;
    public final Episode episode;

    public TimelineItem(final Podcast podcast, final Episode episode) {
        this.podcast = podcast;
        this.episode = episode;
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean b = true;
        if (this == o) {
            return b;
        }
        if (!(o instanceof TimelineItem)) {
            return false;
        }
        final TimelineItem timelineItem = (TimelineItem)o;
        if (!Intrinsics.areEqual(this.podcast, timelineItem.podcast)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.episode, timelineItem.episode)) {
            return false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        // Follows 31 * podcast + episode, e.g. hashes 2 and 5 give 67. Both fields must be
        // non-null, since their hashCode is called directly.
        return this.episode.hashCode() + this.podcast.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "TimelineItem(podcast=" + this.podcast + ", episode=" + this.episode + ")";
    }
}
