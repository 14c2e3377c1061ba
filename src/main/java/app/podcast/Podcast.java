/*
 * Immutable value type for one subscribed feed: its URL, title, author, description, image, site
 * link and its list of episodes. equals and hashCode cover all seven fields, so comparing two
 * podcasts also compares their episode lists element by element.
 */
package app.podcast;

import java.util.List;

import app.util.HashUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 一个订阅源（podcast）。
 */
public final class Podcast {
    public final String feedUrl;
    public final String title;
    public final String author;
    public final String description;
    public final String imageUrl;
    public final String link;
    public final List episodes;

    public Podcast(String feedUrl, String title, String author, String description,
                   String imageUrl, String link, List episodes) {
        // Only imageUrl is required non-null; the other six references are not checked.
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.feedUrl = feedUrl;
        this.title = title;
        this.author = author;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Podcast)) return false;
        Podcast podcast = (Podcast) o;
        if (!Intrinsics.areEqual(feedUrl, podcast.feedUrl)) return false;
        if (!Intrinsics.areEqual(title, podcast.title)) return false;
        if (!Intrinsics.areEqual(author, podcast.author)) return false;
        if (!Intrinsics.areEqual(description, podcast.description)) return false;
        if (!Intrinsics.areEqual(imageUrl, podcast.imageUrl)) return false;
        if (!Intrinsics.areEqual(link, podcast.link)) return false;
        if (!Intrinsics.areEqual(episodes, podcast.episodes)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The nested combines read from the inside out: feedUrl's hash times 31 seeds the chain,
        // then title, author, description, imageUrl and link are folded in that order, and the
        // episode list's hash is added at the end without a further multiply.
        return HashUtils.combine(link,
                HashUtils.combine(imageUrl,
                        HashUtils.combine(description,
                                HashUtils.combine(author,
                                        HashUtils.combine(title, feedUrl.hashCode() * 31, 31),
                                        31),
                                31),
                        31),
                31) + episodes.hashCode();
    }

    @Override
    public final String toString() {
        return "Podcast(feedUrl=" + feedUrl + ", title=" + title + ", author=" + author
                + ", description=" + description + ", imageUrl=" + imageUrl + ", link=" + link
                + ", episodes=" + episodes + ")";
    }
}
