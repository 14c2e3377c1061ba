/*
 * Keeps the subscribed podcasts in subscriptions.json under the app's files directory and mirrors
 * the last list loaded or saved in a static cache. loadSubscriptions reads the file once and then
 * serves the cache. addSubscription and replaceSubscriptions write through saveToFile, which
 * builds the JSON in a temporary file, renames it over the real one and only then refreshes the
 * cache. readPodcasts and writePodcasts define the format: an object with a version number and a
 * podcasts array, each podcast holding its episodes and their optional inline chapters. The public
 * instance methods synchronize on INSTANCE, so calls made through them never interleave.
 */
package app.podcast;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * 订阅列表的持久化存储。
 * 简单的 JSON 文件，内置缓存避免重复读取。
 */
public final class SubscriptionStore {
    /**
     * This is the single shared store, and its synchronized methods all lock this object.
     */
    public static final SubscriptionStore INSTANCE = new SubscriptionStore();
    /**
     * The cache is null until the first load or save; after that every load returns it without
     * touching disk. It is volatile so that a list set by saveToFile is visible to other threads.
     */
    public static volatile List<Podcast> cachedSubscriptions;

    /**
     * Returns the cached list when there is one; otherwise it parses the file, caches the result
     * and returns it. A missing file, or any Exception while reading, gives an empty list, and
     * that empty list is cached too, so the file is not read again until a save replaces the
     * cache.
     */
    public final synchronized List<Podcast> loadSubscriptions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<Podcast> list = cachedSubscriptions;
        if (list != null) return list;

        List result;
        // saveToFile writes to this same file name, so a load after a save reads what was saved.
        File file = new File(context.getFilesDir(), "subscriptions.json");
        if (!file.exists()) {
            result = CollectionsKt.emptyList();
        } else {
            try {
                BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file), 8192);
                ArrayList podcasts;
                // The reader and then the stream are each passed to CloseableKt.closeFinally on both the success
                // and the failure path. On failure, the original throwable is rethrown afterwards.
                try {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(stream, Charsets.UTF_8));
                    try {
                        jsonReader.setLenient(true); // 宽松模式解析
                        podcasts = readPodcasts(jsonReader);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(jsonReader, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(jsonReader, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                CloseableKt.closeFinally(stream, null);
                result = podcasts;
            } catch (Exception e) {
                result = CollectionsKt.emptyList();
            }
        }
        cachedSubscriptions = result;
        return result;
    }

    /** 完全替换存储。 */
    public final synchronized void replaceSubscriptions(Context context, List<Podcast> podcasts) {
        Intrinsics.checkNotNullParameter(context, "context");
        // saveToFile also replaces the cache with this list, so the next load returns it without
        // reading the file.
        saveToFile(context, podcasts);
    }

    public final synchronized ArrayList addSubscription(Context context, Podcast podcast) {
        Intrinsics.checkNotNullParameter(context, "context");

        // The method works on a new ArrayList built from the current list, so the cached list is
        // never modified in place.
        ArrayList subscriptions = new ArrayList(loadSubscriptions(context));
        // 先移除 feedUrl 相同的旧条目，再插到最前
        CollectionsKt.removeAll(subscriptions, new RecommendActions(0, podcast));
        // For example, with [A(url1), B(url2)], adding B2 with url2 removes B and gives [B2, A].
        subscriptions.add(0, podcast);
        saveToFile(context, subscriptions);
        // The caller gets the list that was just saved, while saveToFile puts toList of it into
        // the cache.
        return subscriptions;
    }

    /**
     * This method is not synchronized itself; the store's write methods call it while holding
     * their lock. Any failure, including the IOException below, is rethrown unchanged through
     * sneakyThrow. On failure the cache keeps its old value, because it is updated only after the
     * rename succeeds.
     */
    public static void saveToFile(Context context, List<Podcast> list) {
        try {
            File file = new File(context.getFilesDir(), "subscriptions.json");
            File tmpFile = new File(context.getFilesDir(), "subscriptions.json.tmp");

            // Writing goes to subscriptions.json.tmp first, so a failure partway through the write
            // leaves the existing subscriptions.json untouched.
            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
            try {
                JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(bufferedOutputStream, Charsets.UTF_8));
                try {
                    // An empty indent makes JsonWriter emit compact output with no newlines.
                    jsonWriter.setIndent("");
                    writePodcasts(jsonWriter, list);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(jsonWriter, th);
                    throw th;
                }
                CloseableKt.closeFinally(jsonWriter, null);
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedOutputStream, th);
                throw th;
            }
            // The writer and the stream are closed before the rename, so the buffered bytes are
            // already flushed into the temp file when it replaces the real one.
            CloseableKt.closeFinally(bufferedOutputStream, null);

            // 先写临时文件再改名替换
            if (!tmpFile.renameTo(file)) {
                // If the first rename fails, the old file is deleted and the rename is tried once
                // more; if that fails too, an IOException is raised.
                file.delete();
                if (!tmpFile.renameTo(file)) {
                    throw new IOException("无法保存订阅数据");
                }
            }
            // This line is reached only after the new file is in place, so the cache is only ever
            // set to a list that was written successfully.
            cachedSubscriptions = CollectionsKt.toList(list);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Expects a top-level object and reads only its podcasts array; other keys, such as version,
     * are skipped, and a file without a podcasts key gives an empty list. In each podcast, episode
     * and chapter object, a missing key keeps its default (an empty string, 0 or an empty list)
     * and an unknown key is skipped, so files with extra or missing fields still load.
     */
    public static ArrayList readPodcasts(JsonReader jsonReader) throws IOException {
        ArrayList podcasts = new ArrayList();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (Intrinsics.areEqual(jsonReader.nextName(), "podcasts")) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    // One shared empty list is the default for both episodes and inlineChapters,
                    // and a fresh ArrayList replaces it when the key is present.
                    List emptyList = CollectionsKt.emptyList();
                    String feedUrl = "";
                    String title = "";
                    String author = "";
                    String description = "";
                    List<Episode> episodes = emptyList;
                    String imageUrl = "";
                    String link = "";
                    // Each podcast object is parsed into fresh locals, so no value carries over
                    // from the previous podcast.
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String podcastKey = jsonReader.nextName();
                        if (podcastKey != null) {
                            switch (podcastKey) {
                                case "description":
                                    description = readStringOrEmpty(jsonReader);
                                    break;
                                case "author":
                                    author = readStringOrEmpty(jsonReader);
                                    break;
                                case "feedUrl":
                                    feedUrl = readStringOrEmpty(jsonReader);
                                    break;
                                case "imageUrl":
                                    imageUrl = readStringOrEmpty(jsonReader);
                                    break;
                                case "episodes":
                                    episodes = new ArrayList<>();
                                    jsonReader.beginArray();
                                    while (jsonReader.hasNext()) {
                                        String guid = "";
                                        String episodeTitle = "";
                                        String episodeDescription = "";
                                        long publishedAt = 0;
                                        int durationSeconds = 0;
                                        String audioUrl = "";
                                        String episodeLink = "";
                                        String descriptionHtml = "";
                                        long enclosureBytes = 0;
                                        String chaptersUrl = "";
                                        String transcriptUrl = "";
                                        String episodeImageUrl = "";
                                        List<Chapter> inlineChapters = emptyList;
                                        jsonReader.beginObject();
                                        while (jsonReader.hasNext()) {
                                            String episodeKey = jsonReader.nextName();
                                            if (episodeKey != null) {
                                                // A matched key ends with continue, which skips the
                                                // skipValue after the switch; an unmatched key
                                                // breaks out of the switch and its value is skipped
                                                // there.
                                                switch (episodeKey) {
                                                    case "guid":
                                                        guid = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "title":
                                                        episodeTitle = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "description":
                                                        episodeDescription = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "publishedAt":
                                                        publishedAt = readLongOrZero(jsonReader);
                                                        continue;
                                                    case "durationSeconds":
                                                        // The cast keeps only the low 32 bits, so a value
                                                        // outside the int range wraps around instead of
                                                        // failing.
                                                        durationSeconds = (int) readLongOrZero(jsonReader);
                                                        continue;
                                                    case "audioUrl":
                                                        audioUrl = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "link":
                                                        episodeLink = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "descriptionHtml":
                                                        descriptionHtml = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "enclosureBytes":
                                                        enclosureBytes = readLongOrZero(jsonReader);
                                                        continue;
                                                    case "chaptersUrl":
                                                        chaptersUrl = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "transcriptUrl":
                                                        transcriptUrl = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "imageUrl":
                                                        episodeImageUrl = readStringOrEmpty(jsonReader);
                                                        continue;
                                                    case "inlineChapters":
                                                        inlineChapters = new ArrayList<>();
                                                        jsonReader.beginArray();
                                                        while (jsonReader.hasNext()) {
                                                            long startMs = 0;
                                                            String chapterTitle = "";
                                                            jsonReader.beginObject();
                                                            while (jsonReader.hasNext()) {
                                                                String chapterKey = jsonReader.nextName();
                                                                if (Intrinsics.areEqual(chapterKey, "startMs")) {
                                                                    startMs = readLongOrZero(jsonReader);
                                                                } else if (Intrinsics.areEqual(chapterKey, "title")) {
                                                                    chapterTitle = readStringOrEmpty(jsonReader);
                                                                } else {
                                                                    jsonReader.skipValue();
                                                                }
                                                            }
                                                            jsonReader.endObject();
                                                            // The file stores only startMs and title, so every
                                                            // chapter that is read back is tagged
                                                            // ChapterSource.RSS.
                                                            inlineChapters.add(new Chapter(startMs, chapterTitle, ChapterSource.RSS));
                                                        }
                                                        jsonReader.endArray();
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                            }
                                            jsonReader.skipValue();
                                        }
                                        jsonReader.endObject();
                                        episodes.add(new Episode(guid, episodeTitle, episodeDescription, publishedAt, durationSeconds, audioUrl, episodeLink, descriptionHtml, chaptersUrl, transcriptUrl, inlineChapters, enclosureBytes, episodeImageUrl));
                                    }
                                    jsonReader.endArray();
                                    break;
                                case "link":
                                    link = readStringOrEmpty(jsonReader);
                                    break;
                                case "title":
                                    title = readStringOrEmpty(jsonReader);
                                    break;
                                default:
                                    jsonReader.skipValue();
                                    break;
                            }
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                    podcasts.add(new Podcast(feedUrl, title, author, description, imageUrl, link, episodes));
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return podcasts;
    }

    /**
     * Writes version 1 first, which readPodcasts ignores, and then every podcast with all of its
     * episode fields, in the nesting that readPodcasts expects.
     */
    public static void writePodcasts(JsonWriter jsonWriter, List<Podcast> list) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("version").value(1L);
        jsonWriter.name("podcasts").beginArray();
        Iterator podcastIterator = list.iterator();
        while (podcastIterator.hasNext()) {
            Podcast podcast = (Podcast) podcastIterator.next();
            jsonWriter.beginObject();
            jsonWriter.name("feedUrl").value(podcast.feedUrl);
            jsonWriter.name("title").value(podcast.title);
            jsonWriter.name("author").value(podcast.author);
            jsonWriter.name("description").value(podcast.description);
            jsonWriter.name("imageUrl").value(podcast.imageUrl);
            jsonWriter.name("link").value(podcast.link);
            jsonWriter.name("episodes").beginArray();
            Iterator episodeIterator = podcast.episodes.iterator();
            while (episodeIterator.hasNext()) {
                Episode episode = (Episode) episodeIterator.next();
                jsonWriter.beginObject();
                jsonWriter.name("guid").value(episode.guid);
                jsonWriter.name("title").value(episode.title);
                jsonWriter.name("description").value(episode.description);
                jsonWriter.name("publishedAt").value(episode.publishedAt);
                jsonWriter.name("durationSeconds").value(episode.durationSeconds);
                jsonWriter.name("audioUrl").value(episode.audioUrl);
                jsonWriter.name("link").value(episode.link);
                jsonWriter.name("descriptionHtml").value(episode.descriptionHtml);
                jsonWriter.name("chaptersUrl").value(episode.chaptersUrl);
                jsonWriter.name("transcriptUrl").value(episode.transcriptUrl);
                jsonWriter.name("enclosureBytes").value(episode.enclosureBytes);
                jsonWriter.name("imageUrl").value(episode.imageUrl);
                // inlineChapters is written only when the list is not empty; when the key is
                // absent, readPodcasts keeps its empty default, so an empty list round-trips as an
                // empty list.
                if (!episode.inlineChapters.isEmpty()) {
                    jsonWriter.name("inlineChapters").beginArray();
                    Iterator chapterIterator = episode.inlineChapters.iterator();
                    while (chapterIterator.hasNext()) {
                        Chapter chapter = (Chapter) chapterIterator.next();
                        jsonWriter.beginObject();
                        jsonWriter.name("startMs").value(chapter.startMs);
                        jsonWriter.name("title").value(chapter.title);
                        jsonWriter.endObject();
                    }
                    jsonWriter.endArray();
                }
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    /**
     * A JSON null is consumed and mapped to "", so null fields load as empty strings rather than
     * null.
     */
    public static String readStringOrEmpty(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return "";
        }
        String nextString = jsonReader.nextString();
        Intrinsics.checkNotNull(nextString);
        return nextString;
    }

    /**
     * JSON null is handled the same way here, with 0 as the default; any other value goes to
     * nextLong.
     */
    public static long readLongOrZero(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return 0L;
        }
        return jsonReader.nextLong();
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable, checked or not, propagates unchanged. The declared return type only
        // lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
