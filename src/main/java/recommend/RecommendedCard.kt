package recommend

import app.download.cache.Item

/** A grid tile: the podcast and the title of the section it came from. */
class RecommendedCard(val podcast: Item, val subtitle: String)
