package app.episodes;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import kotlin.comparisons.ComparisonsKt;
import app.podcast.Podcast;
import app.chapters.SortComparator;

import java.util.Comparator;
import java.util.Locale;

/**
 * One comparator for three orderings chosen by kind. this$0 holds what each ordering needs and is
 * cast according to kind.
 */
public final class SortingComparator implements Comparator {
    public final int kind;
    public final Object this$0;

    public SortingComparator(final int kind, final Object this$0) {
        this.kind = kind;
        this.this$0 = this$0;
    }

    public int compare(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                // Later span starts first
                final SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder)this.this$0;
                return ComparisonsKt.compareValues(spannableStringBuilder.getSpanStart((ImageSpan)o2), spannableStringBuilder.getSpanStart((ImageSpan)o));
            }
            case 1: {
                final Podcast podcast = (Podcast)o2;
                // Arguments are swapped, so podcasts with a more recent latest-episode date come
                // first.
                return ComparisonsKt.compareValues(SubscriptionFragment.latestEpisodeDate(podcast), SubscriptionFragment.latestEpisodeDate((Podcast)o));
            }
            case 0: {
                // Ties from the wrapped comparator are broken by podcast title, ignoring case in
                // the default locale. Titles must not be null.
                int compare = ((SortComparator)this.this$0).compare(o, o2);
                if (compare == 0) {
                    final String title = ((TimelineItem)o).podcast.title;
                    final Locale default1 = Locale.getDefault();
                    final String lowerCase = title.toLowerCase(default1);
                    final String title2 = ((TimelineItem)o2).podcast.title;
                    final Locale default2 = Locale.getDefault();
                    final String lowerCase2 = title2.toLowerCase(default2);
                    compare = ComparisonsKt.compareValues(lowerCase, lowerCase2);
                }
                return compare;
            }
        }
    }
}
