/*
 * Value type pairing a category id and name with its list of podcasts; equality, hashing and the
 * text form cover all three fields.
 */
package app.download.cache;

import app.util.HashUtils;

import java.util.ArrayList;

public final class Category {
    public final String id;
    public final String name;
    public final ArrayList podcasts;

    public Category(String id, String name, ArrayList podcasts) {
        this.id = id;
        this.name = name;
        this.podcasts = podcasts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category other = (Category) o;
        if (!this.id.equals(other.id)) return false;
        if (!this.name.equals(other.name)) return false;
        // The podcast lists compare through ArrayList.equals, so they must hold pairwise equal
        // elements in the same order.
        if (!this.podcasts.equals(other.podcasts)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int idHash = this.id.hashCode() * 31;
        int withName = HashUtils.combine(this.name, idHash, 31);
        // The list's hash is added last, which keeps hashCode consistent with equals comparing the
        // lists.
        return withName + this.podcasts.hashCode();
    }

    @Override
    public java.lang.String toString() {
        java.lang.String id = this.id;
        java.lang.String name = this.name;
        java.util.ArrayList podcasts = this.podcasts;
        return "Category(id=" + id + ", name=" + name + ", podcasts=" + podcasts + ")";
    }
}
