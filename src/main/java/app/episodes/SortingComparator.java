/*
 * Packs three orderings into one Comparator chosen by kind. Kind 0 orders TimelineItems with the
 * SortComparator held in target and breaks ties by case-insensitive podcast title. Kind 1 orders
 * podcasts by their latest episode date, newest first. Any other kind orders ImageSpans by start
 * offset within the SpannableStringBuilder in target.
 */
package app.episodes;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import kotlin.comparisons.ComparisonsKt;
import app.podcast.Podcast;
import app.chapters.SortComparator;

import java.util.Comparator;
import java.util.Locale;

/**
 * One comparator for three orderings chosen by kind. target holds what each ordering needs and is
 * cast according to kind.
 */
public final class SortingComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SortingComparator(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    public int compare(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Later span starts first
                final SpannableStringBuilder text = (SpannableStringBuilder)this.target;
                // Arguments are swapped, so spans starting at 10 and 4 come out 10 then 4.
                return ComparisonsKt.compareValues(text.getSpanStart((ImageSpan)o2), text.getSpanStart((ImageSpan)o));
            }
            case 1: {
                final Podcast podcast = (Podcast)o2;
                // o2 is compared against o for descending dates. compareValues ranks null lowest,
                // so if latestEpisodeDate returns null, that podcast sorts after every dated one.
                return ComparisonsKt.compareValues(SubscriptionFragment.latestEpisodeDate(podcast), SubscriptionFragment.latestEpisodeDate((Podcast)o));
            }
            case 0: {
                // A tie falls back to titles lowercased in the default locale, so "Alpha" and
                // "alpha" still tie and the order can vary with the device locale.
                int compare = ((SortComparator)this.target).compare(o, o2);
                if (compare == 0) {
                    final String firstTitle = ((TimelineItem)o).podcast.title;
                    final Locale firstLocale = Locale.getDefault();
                    final String firstKey = firstTitle.toLowerCase(firstLocale);
                    final String secondTitle = ((TimelineItem)o2).podcast.title;
                    final Locale secondLocale = Locale.getDefault();
                    final String secondKey = secondTitle.toLowerCase(secondLocale);
                    compare = ComparisonsKt.compareValues(firstKey, secondKey);
                }
                return compare;
            }
        }
    }
}
