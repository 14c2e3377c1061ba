/*
 * Immutable description of one playable episode, as built by toTrack: its id, episode and podcast
 * titles, artwork URL and local file path.
 */
package app.playback;

import java.util.Objects;

public final class Track {
    public final String trackId;
    public final String episodeTitle;
    public final String podcastTitle;
    public final String imageUrl;
    public final String filePath;

    public Track(String id, String episodeTitle, String podcastTitle, String imageUrl, String filePath) {
        this.trackId = id;
        this.episodeTitle = episodeTitle;
        this.podcastTitle = podcastTitle;
        this.imageUrl = imageUrl;
        this.filePath = filePath;
    }

    /**
     * Equality compares all five fields, so two Tracks with the same id but different titles are
     * unequal; PlaybackController compares trackId directly when only the episode matters.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        Track other = (Track) obj;
        if (!Objects.equals(this.trackId, other.trackId)) {
            return false;
        }
        if (!Objects.equals(this.episodeTitle, other.episodeTitle)) {
            return false;
        }
        if (!Objects.equals(this.podcastTitle, other.podcastTitle)) {
            return false;
        }
        if (!Objects.equals(this.imageUrl, other.imageUrl)) {
            return false;
        }
        return Objects.equals(this.filePath, other.filePath);
    }

    /**
     * Combines the five field hashes with the multiply-by-31 scheme, treating null as 0,
     * consistent with equals.
     */
    @Override
    public final int hashCode() {
        int result = Objects.hashCode(this.trackId);
        return (((((((result * 31) + Objects.hashCode(this.episodeTitle)) * 31) + Objects.hashCode(this.podcastTitle)) * 31) + Objects.hashCode(this.imageUrl)) * 31) + Objects.hashCode(this.filePath);
    }

    /**
     * Debug text naming every field with its value.
     */
    @Override
    public final String toString() {
        return "Track(id=" + this.trackId + ", episodeTitle=" + this.episodeTitle + ", podcastTitle=" + this.podcastTitle + ", imageUrl=" + this.imageUrl + ", filePath=" + this.filePath + ")";
    }
}
