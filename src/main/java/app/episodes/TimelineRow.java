package app.episodes;

/** A row of the timeline list: a date header or an episode. */
public abstract class TimelineRow {
}
