/*
 * Holds one podcast's download totals for the grouped list: completed and active counts, summed
 * size in bytes and summed duration in seconds, plus the feed URL, title and cover URL. equals and
 * hashCode use all seven fields, so two groups built from the same data compare equal.
 */
package app.download.ui;

import app.util.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadGroup {

    public final String feedUrl;
    public final String title;
    public final String imageUrl;
    public final int completed;
    public final int active;
    public final long totalBytes;
    public final int totalSeconds;

    public DownloadGroup(String feedUrl, String title, String imageUrl, int completed, int active, long totalBytes, int totalSeconds) {
        // Only imageUrl is checked here; a null value fails at construction instead of later when
        // the cover is loaded.
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.feedUrl = feedUrl;
        this.title = title;
        this.imageUrl = imageUrl;
        this.completed = completed;
        this.active = active;
        this.totalBytes = totalBytes;
        this.totalSeconds = totalSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadGroup other)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.feedUrl, other.feedUrl) || !Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.imageUrl, other.imageUrl) || this.completed != other.completed || this.active != other.active || this.totalBytes != other.totalBytes || this.totalSeconds != other.totalSeconds) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int combine = HashUtils.combine(this.imageUrl, HashUtils.combine(this.title, this.feedUrl.hashCode() * 31, 31), 31);
        long bytes = this.totalBytes;
        // The long is folded into an int the way Long.hashCode does, XOR of its high and low
        // halves: totalBytes 4294967297 (2^32 + 1) has both halves equal to 1 and folds to 0.
        return ((((((combine + this.completed) * 31) + this.active) * 31) + ((int) (bytes ^ (bytes >>> 32)))) * 31) + this.totalSeconds;
    }

    @Override
    public final String toString() {
        return "DownloadGroup(feedUrl=" + this.feedUrl + ", title=" + this.title + ", imageUrl=" + this.imageUrl
                + ", completed=" + this.completed + ", active=" + this.active + ", totalBytes=" + this.totalBytes
                + ", totalSeconds=" + this.totalSeconds + ")";
    }
}
