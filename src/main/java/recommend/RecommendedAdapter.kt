/*
 * Adapts the recommendation lists of RecommendedActivity for a list view, and mode chooses the
 * source. Mode 0 reads activity.rows, which mixes header and entry rows across two view types. Any
 * other mode reads activity.cards, which uses a single card layout. Every method reads the
 * activity's lists on each call, so the adapter keeps no copy of its own. Recycled views are
 * rebound field by field. Titles fall back to the feed URL, empty text views are hidden, and the
 * image and download button are filled in through ImageLoader and the activity.
 */
package recommend

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.github.torletra.R
import com.github.torletra.ui.recommend.RecommendedActivity
import app.content.ImageLoader

class RecommendedAdapter(private val activity: RecommendedActivity, private val mode: Int) : BaseAdapter() {
    override fun getCount(): Int {
        return when (mode) {
            0 -> activity.rows.size
            else -> activity.cards.size
        }
    }

    override fun getItem(position: Int): Any {
        return when (mode) {
            0 -> activity.rows[position]
            else -> activity.cards[position]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Mode 0 declares two view types, 0 for headers and 1 for entries, so a recycled
        // convertView is always of the same kind as the row. This keeps the casts in getView
        // valid.
        return when (mode) {
            0 -> 2
            else -> super.getViewTypeCount()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            0 -> if (activity.rows[position] is RecommendedHeader) 0 else 1
            else -> super.getItemViewType(position)
        }
    }

    /**
     * In mode 0 only entry rows can be clicked, and header rows are disabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return when (mode) {
            0 -> activity.rows[position] is RecommendedEntry
            else -> super.isEnabled(position)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        when (mode) {
            0 -> {
                val row = activity.rows[position]
                // The header layout's root view is itself cast to a TextView, so
                // item_recommended_header must have a TextView as its root.
                if (row is RecommendedHeader) {
                    if (convertView == null) {
                        convertView = activity.layoutInflater.inflate(R.layout.item_recommended_header, parent, false)
                    }
                    (convertView as TextView).text = row.title
                    return convertView
                }
                // Any mode 0 row that is not a header is cast to RecommendedEntry, and a row of
                // any other type would throw here.
                val entry = row as RecommendedEntry
                if (convertView == null) {
                    convertView = activity.layoutInflater.inflate(R.layout.item_recommended_entry, parent, false)
                }
                val title = convertView!!.findViewById<View>(R.id.recommendedTitle) as TextView
                val podcast = entry.podcast
                var entryTitle = podcast.title
                var authorText: String
                // When the title is null or empty, the feed URL is shown instead, so the row is
                // never left blank.
                if (entryTitle.isNullOrEmpty()) {
                    entryTitle = podcast.feedUrl
                }
                title.text = entryTitle
                val author = convertView.findViewById<View>(R.id.recommendedAuthor) as TextView
                authorText = podcast.author
                author.text = authorText
                // Visibility is set in both directions because a recycled view may have been
                // hidden for a previous row that had no author. GONE also frees the space the view
                // would take.
                var visibility = if (authorText.isNullOrEmpty()) View.GONE else View.VISIBLE
                author.visibility = visibility
                val description = convertView.findViewById<View>(R.id.recommendedDescription) as TextView
                val descriptionText = podcast.description
                description.text = descriptionText
                // The description follows the same rule as the author: it is shown only when it
                // has text, and it is reset on every bind.
                visibility = if (descriptionText.isNullOrEmpty()) View.GONE else View.VISIBLE
                description.visibility = visibility
                ImageLoader.loadInto(podcast.imageUrl, convertView.findViewById<View>(R.id.recommendedImage) as ImageView, 192)
                activity.bindDownloadButton(convertView.findViewById<View>(R.id.recommendedDownload) as TextView, podcast)
                return convertView
            }
            else -> {
                // In card mode every element of cards is cast to RecommendedCard, and any other
                // type throws a ClassCastException.
                val item = activity.cards[position] as RecommendedCard
                if (convertView == null) {
                    convertView = activity.layoutInflater.inflate(R.layout.item_featured, parent, false)
                }
                val title = convertView!!.findViewById<View>(R.id.featuredTitle) as TextView
                val podcast = item.podcast
                val podcastTitle = podcast.title
                // Cards use the same fallback to the feed URL as the entries in mode 0.
                title.text = if (podcastTitle.isNullOrEmpty()) podcast.feedUrl else podcastTitle
                val subtitle = convertView.findViewById<View>(R.id.featuredSubtitle) as TextView
                val text = item.subtitle
                subtitle.text = text
                subtitle.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                ImageLoader.loadInto(podcast.imageUrl, convertView.findViewById<View>(R.id.featuredImage) as ImageView, 320)
                activity.bindDownloadButton(convertView.findViewById<View>(R.id.featuredDownload) as TextView, podcast)
                return convertView
            }
        }
    }
}
