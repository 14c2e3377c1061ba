/*
 * Names the three places chapter data can come from.
 */
package app.podcast;

/** 章节的来源。 */
public enum ChapterSource {
    RSS,
    EMBEDDED,
    SHOW_NOTES
}
