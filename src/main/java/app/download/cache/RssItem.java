/*
 * Holds one feed item's fields as parsed text, each starting empty rather than null, and turns
 * item links into absolute addresses against the feed's address.
 */
package app.download.cache;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/** 解析 RSS 时一个 item 元素的原始字段，随后转成 Episode。 */
public final class RssItem {
    public String contentEncoded = "";
    public String description = "";
    public String summary = "";
    public String guid = "";
    public String enclosureUrl = "";
    public String title = "";
    public String pubDate = "";
    public String updated = "";
    public String duration = "";
    public String link = "";
    public String chaptersUrl = "";
    public String transcriptUrl = "";
    public String imageUrl = "";
    public long enclosureLength;
    public List chapters = new ArrayList();

    /** Resolves a relative address against the feed's address; a blank one gives "". */
    public static String resolveUrl(String base, String url) {
        // Whitespace is trimmed before the emptiness check, so an all-space link also gives "".
        String trimmed = StringsKt.trim(url).toString();
        if (trimmed.length() == 0) {
            return "";
        }
        try {
            return new URI(base).resolve(trimmed).toString();
        } catch (Exception e) {
            return trimmed;
        }
    }
}
