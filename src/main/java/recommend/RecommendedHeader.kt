package recommend

/** A section title row of the recommendations list. */
class RecommendedHeader(val title: String)
