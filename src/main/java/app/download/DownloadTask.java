/*
 * Immutable record of one episode download: the episode's id, titles, feed and image URLs, the
 * audio URL being fetched, the local file path, its status, bytes downloaded and expected, an
 * error text, and creation and completion times. Every field is final, so a changed task is a new
 * object built by copy$default. That copy keeps the identity fields and the creation time and
 * swaps in only the progress fields its mask selects. equals, hashCode and toString each cover all
 * thirteen fields, so two tasks are equal only when every field matches.
 */
package app.download;

import app.util.HashUtils;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadTask {
    public final long completedAt;
    public final long createdAt;
    public final long downloadedBytes;
    public final String episodeTitle;
    public final String error;
    public final String feedUrl;
    public final String filePath;
    public final String id;
    public final String imageUrl;
    public final String podcastTitle;
    public final DownloadStatus status;
    public final long totalBytes;
    public final String audioUrl;

    public DownloadTask(String id, String episodeTitle, String podcastTitle,
                        String feedUrl, String imageUrl, String audioUrl,
                        String filePath, DownloadStatus status,
                        long downloadedBytes, long totalBytes,
                        String error, long createdAt, long completedAt) {
        // Only id, imageUrl, audioUrl and status are checked, and the constructor throws if any of
        // them is null. The titles, feed URL, file path and error may be null; equals compares
        // those with the null-aware areEqual.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.episodeTitle = episodeTitle;
        this.podcastTitle = podcastTitle;
        this.feedUrl = feedUrl;
        this.imageUrl = imageUrl;
        this.audioUrl = audioUrl;
        this.filePath = filePath;
        this.status = status;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.error = error;
        this.createdAt = createdAt;
        this.completedAt = completedAt;
    }

    // Bits set in the mask keep the source's value instead of the given one.
    public static DownloadTask copy$default(DownloadTask source, DownloadStatus status,
                                    long downloadedBytes, long totalBytes,
                                    String error, long completedAt, int mask) {
        // Titles, feed URL and file path are always taken from the source, since no mask bit
        // covers them.
        String episodeTitle = source.episodeTitle;
        String podcastTitle = source.podcastTitle;
        String feedUrl = source.feedUrl;
        String filePath = source.filePath;
        // Each bit guards one argument: 128 status, 256 downloadedBytes, 512 totalBytes, 1024
        // error, 4096 completedAt. For example, mask 4224 (128 + 4096) keeps the source's status
        // and completion time but uses the given byte counts and error.
        if ((mask & 128) != 0) {
            status = source.status;
        }
        if ((mask & 256) != 0) {
            downloadedBytes = source.downloadedBytes;
        }
        if ((mask & 512) != 0) {
            totalBytes = source.totalBytes;
        }
        if ((mask & 1024) != 0) {
            error = source.error;
        }
        if ((mask & 4096) != 0) {
            completedAt = source.completedAt;
        }
        // The source's id, imageUrl and audioUrl are checked again, and so is status. With bit 128
        // clear the caller's status is used, so a null one throws here before any task is built.
        String id = source.id;
        Intrinsics.checkNotNullParameter(id, "id");
        String imageUrl = source.imageUrl;
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        String audioUrl = source.audioUrl;
        Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        Intrinsics.checkNotNullParameter(status, "status");
        // createdAt always comes from the source, so every copy keeps the original creation time.
        return new DownloadTask(id, episodeTitle, podcastTitle, feedUrl,
                imageUrl, audioUrl, filePath, status,
                downloadedBytes, totalBytes, error,
                source.createdAt, completedAt);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadTask)) return false;
        DownloadTask other = (DownloadTask) o;
        // Fields are compared in constructor order. Nullable strings go through areEqual, status
        // is compared by identity (which is enum equality), and longs are compared directly.
        if (!Intrinsics.areEqual(this.id, other.id)) return false;
        if (!Intrinsics.areEqual(this.episodeTitle, other.episodeTitle)) return false;
        if (!Intrinsics.areEqual(this.podcastTitle, other.podcastTitle)) return false;
        if (!Intrinsics.areEqual(this.feedUrl, other.feedUrl)) return false;
        if (!Intrinsics.areEqual(this.imageUrl, other.imageUrl)) return false;
        if (!Intrinsics.areEqual(this.audioUrl, other.audioUrl)) return false;
        if (!Intrinsics.areEqual(this.filePath, other.filePath)) return false;
        if (this.status != other.status) return false;
        if (this.downloadedBytes != other.downloadedBytes) return false;
        if (this.totalBytes != other.totalBytes) return false;
        if (!Intrinsics.areEqual(this.error, other.error)) return false;
        if (this.createdAt != other.createdAt) return false;
        return this.completedAt == other.completedAt;
    }

    @Override
    public int hashCode() {
        // id is hashed directly because the constructor rejects a null id. The other strings are
        // folded in through HashUtils.combine in the same order equals compares them, so equal
        // tasks get equal hashes.
        int result = this.id.hashCode();
        int result2 = HashUtils.combine(this.episodeTitle, result * 31, 31);
        int result3 = HashUtils.combine(this.podcastTitle, result2, 31);
        int result4 = HashUtils.combine(this.feedUrl, result3, 31);
        int result5 = HashUtils.combine(this.imageUrl, result4, 31);
        int result6 = HashUtils.combine(this.audioUrl, result5, 31);
        int result7 = HashUtils.combine(this.filePath, result6, 31);
        // Each long is reduced to an int by XORing its high and low halves, the same fold
        // Long.hashCode uses. For example, 4294967301 (2^32 + 5) gives 1 ^ 5 = 4.
        int result8 = ((result7 + this.status.hashCode()) * 31) +
                ((int) (this.downloadedBytes ^ (this.downloadedBytes >>> 32)));
        int result9 = ((result8 * 31) +
                ((int) (this.totalBytes ^ (this.totalBytes >>> 32)))) * 31;
        String error = this.error;
        int result10 = HashUtils.combine(error, result9, 31);
        int result11 = ((result10 + ((int) (this.createdAt ^ (this.createdAt >>> 32)))) * 31) +
                ((int) (this.completedAt ^ (this.completedAt >>> 32)));
        return result11;
    }

    @Override
    public String toString() {
        // Lists every field in constructor order, including the file path and the error text.
        return "DownloadTask(id=" + this.id + ", episodeTitle=" + this.episodeTitle +
                ", podcastTitle=" + this.podcastTitle + ", feedUrl=" + this.feedUrl +
                ", imageUrl=" + this.imageUrl + ", audioUrl=" + this.audioUrl +
                ", filePath=" + this.filePath + ", status=" + this.status +
                ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes +
                ", error=" + this.error + ", createdAt=" + this.createdAt + ", completedAt=" + this.completedAt + ")";
    }
}
