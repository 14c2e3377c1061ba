package recommend

import app.download.cache.Item

/** A podcast row of the recommendations list. */
class RecommendedEntry(val podcast: Item)
