/*
 * Value type holding a feed URL with its title, author, description, image URL and link; all six
 * fields are compared, hashed and printed.
 */
package app.download.cache;

import app.util.HashUtils;

import kotlin.jvm.internal.Intrinsics;

public final class Item {
    public final String author;
    public final String description;
    public final String feedUrl;
    public final String imageUrl;
    public final String link;
    public final String title;

    public Item(String feedUrl, String title, String author, String description, String imageUrl, String link) {
        this.feedUrl = feedUrl;
        this.title = title;
        this.author = author;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Item)) return false;
        Item that = (Item) other;
        // All six fields are compared with the null-aware areEqual in constructor order, and any
        // difference makes the items unequal.
        if (!Intrinsics.areEqual(this.feedUrl, that.feedUrl)) return false;
        if (!Intrinsics.areEqual(this.title, that.title)) return false;
        if (!Intrinsics.areEqual(this.author, that.author)) return false;
        if (!Intrinsics.areEqual(this.description, that.description)) return false;
        if (!Intrinsics.areEqual(this.imageUrl, that.imageUrl)) return false;
        if (!Intrinsics.areEqual(this.link, that.link)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // feedUrl and link are hashed directly, while the middle four fields go through
        // HashUtils.combine. The fields enter in the same order equals checks them, so equal items
        // always hash alike.
        int hash = this.feedUrl.hashCode() * 31;
        int c1 = HashUtils.combine(this.title, hash, 31);
        int c2 = HashUtils.combine(this.author, c1, 31);
        int c3 = HashUtils.combine(this.description, c2, 31);
        int c4 = HashUtils.combine(this.imageUrl, c3, 31);
        int c5 = c4 + this.link.hashCode();
        return c5;
    }

    @Override
    public java.lang.String toString() {
        java.lang.String feedUrl = this.feedUrl;
        java.lang.String title = this.title;
        java.lang.String author = this.author;
        java.lang.String description = this.description;
        java.lang.String imageUrl = this.imageUrl;
        java.lang.String link = this.link;
        // The text includes every field, the full description among them, so an item with a long
        // description prints as a long string.
        java.lang.String text = "Item(feedUrl=" + feedUrl + ", title=" + title + ", author=" + author + ", description=" + description + ", imageUrl=" + imageUrl + ", link=" + link + ")";
        return text;
    }
}
