/*
 * Immutable value type for one episode of a feed, carrying its identity, text, timing, media and
 * chapter links, plus any chapters already embedded in the feed. equals, hashCode and toString
 * cover all thirteen fields, so two episodes are equal only when every field matches, including
 * the inline chapter list.
 */
package app.podcast;

import java.util.List;

import app.util.HashUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 节目中的一期。
 */
public final class Episode {
    public final String guid;
    public final String title;
    public final String description;
    public final long publishedAt;
    public final int durationSeconds;
    public final String audioUrl;
    public final String link;
    public final String descriptionHtml;
    public final String chaptersUrl;
    public final String transcriptUrl;
    /**
     * Raw List, so its element type is not enforced here; equals compares it as a whole list.
     */
    public final List inlineChapters;
    public final long enclosureBytes;
    public final String imageUrl;

    public Episode(String guid, String title, String description, long publishedAt,
                   int durationSeconds, String audioUrl, String link, String descriptionHtml,
                   String chaptersUrl, String transcriptUrl, List inlineChapters,
                   long enclosureBytes, String imageUrl) {
        // Six reference fields are required non-null and fail fast here; title, description, link
        // and inlineChapters are not checked and may arrive null, and equals compares them with
        // areEqual, which treats two nulls as equal.
        Intrinsics.checkNotNullParameter(guid, "guid");
        Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        Intrinsics.checkNotNullParameter(descriptionHtml, "descriptionHtml");
        Intrinsics.checkNotNullParameter(chaptersUrl, "chaptersUrl");
        Intrinsics.checkNotNullParameter(transcriptUrl, "transcriptUrl");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.guid = guid;
        this.title = title;
        this.description = description;
        this.publishedAt = publishedAt;
        this.durationSeconds = durationSeconds;
        this.audioUrl = audioUrl;
        this.link = link;
        this.descriptionHtml = descriptionHtml;
        this.chaptersUrl = chaptersUrl;
        this.transcriptUrl = transcriptUrl;
        this.inlineChapters = inlineChapters;
        this.enclosureBytes = enclosureBytes;
        this.imageUrl = imageUrl;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Episode)) return false;
        Episode episode = (Episode) o;
        // Fields are compared in declaration order and the first mismatch returns false;
        // references go through areEqual and numbers through !=.
        if (!Intrinsics.areEqual(guid, episode.guid)) return false;
        if (!Intrinsics.areEqual(title, episode.title)) return false;
        if (!Intrinsics.areEqual(description, episode.description)) return false;
        if (publishedAt != episode.publishedAt) return false;
        if (durationSeconds != episode.durationSeconds) return false;
        if (!Intrinsics.areEqual(audioUrl, episode.audioUrl)) return false;
        if (!Intrinsics.areEqual(link, episode.link)) return false;
        if (!Intrinsics.areEqual(descriptionHtml, episode.descriptionHtml)) return false;
        if (!Intrinsics.areEqual(chaptersUrl, episode.chaptersUrl)) return false;
        if (!Intrinsics.areEqual(transcriptUrl, episode.transcriptUrl)) return false;
        if (!Intrinsics.areEqual(inlineChapters, episode.inlineChapters)) return false;
        if (enclosureBytes != episode.enclosureBytes) return false;
        if (!Intrinsics.areEqual(imageUrl, episode.imageUrl)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Builds the hash as a running accumulator: each step passes the previous result into
        // HashUtils.combine with multiplier 31, so reordering these steps changes every hash
        // value.
        int guidHash = guid.hashCode() * 31;
        int titleHash = HashUtils.combine(title, guidHash, 31);
        int descriptionHash = HashUtils.combine(description, titleHash, 31);
        // publishedAt is folded to an int by xoring its halves and added, then durationSeconds is
        // mixed in with two more multiplications by 31 before audioUrl is combined.
        int durationHash = ((descriptionHash + ((int) (publishedAt ^ (publishedAt >>> 32)))) * 31
                + durationSeconds) * 31;
        int audioUrlHash = HashUtils.combine(audioUrl, durationHash, 31);
        int linkHash = HashUtils.combine(link, audioUrlHash, 31);
        int descriptionHtmlHash = HashUtils.combine(descriptionHtml, linkHash, 31);
        int chaptersUrlHash = HashUtils.combine(chaptersUrl, descriptionHtmlHash, 31);
        int transcriptUrlHash = HashUtils.combine(transcriptUrl, chaptersUrlHash, 31);
        // imageUrl calls hashCode directly rather than going through HashUtils.combine.
        int inlineChaptersHash = HashUtils.combine(inlineChapters, transcriptUrlHash, 31);
        // The last step adds the folded enclosureBytes to the accumulator, multiplies by 31 and
        // adds imageUrl's hash, which relies on the constructor's non-null check for imageUrl.
        return imageUrl.hashCode()
                + (inlineChaptersHash + ((int) (enclosureBytes ^ (enclosureBytes >>> 32)))) * 31;
    }

    @Override
    public final String toString() {
        // Lists every field; description and descriptionHtml can be long, so the resulting string
        // can be large.
        return "Episode(guid=" + guid + ", title=" + title + ", description=" + description
                + ", publishedAt=" + publishedAt + ", durationSeconds=" + durationSeconds
                + ", audioUrl=" + audioUrl + ", link=" + link + ", descriptionHtml="
                + descriptionHtml + ", chaptersUrl=" + chaptersUrl + ", transcriptUrl="
                + transcriptUrl + ", inlineChapters=" + inlineChapters + ", enclosureBytes="
                + enclosureBytes + ", imageUrl=" + imageUrl + ")";
    }
}
