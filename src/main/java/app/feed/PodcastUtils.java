/*
 * Static helpers for a podcast player: normalizing and fetching feed addresses over OkHttp,
 * importing OPML outlines, reading embedded chapter markers from Ogg comment packets, ID3v2 CHAP
 * frames and MP4 chpl boxes, and rebuilding the play-queue bottom dialog from PlayQueue,
 * PlaybackController and DownloadManager state. The chapter readers share readBytesAt and the
 * fixed-width integer readers, which return a shorter array or 0 when the requested bytes lie past
 * the data, so each format check treats those results as the end of valid input. Alongside sit
 * helpers on OkHttp and okio types (header and status-line checks, cookie-style date parsing,
 * duration formatting, trie building) and Android compatibility shims. The shims look up hidden
 * framework members by reflection once and cache the result, found or not, in pairs of static
 * fields and flags. The class is abstract only because of the instance hooks at the end; the
 * static helpers need no instance.
 */
package app.feed;

import androidx.core.view.KeyEventDispatcher;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import app.content.CoverLookup;
import app.content.ImageLoader;

import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;

import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.cache.HttpClientHolder;

import app.download.ui.TaskClickListener;

import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;

import app.player.ui.ActionClickListener;
import app.player.ui.DialogRefresher;
import app.player.ui.PromptAction;
import app.player.ui.RenderAction;
import app.player.ui.OptionsMenuListener;
import app.player.ui.DialogPlaybackListener;

import app.podcast.Chapter;
import app.podcast.ChapterSource;
import app.podcast.EpisodeState;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;
import app.podcast.Podcast;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import update.CompatUtils;

import app.chapters.SortComparator;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.widget.PlayingBarsView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ProtocolException;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.emoji2.text.flatbuffer.MetadataList;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import okhttp3.Headers;
import okhttp3.internal.Util;
import okio.AsyncTimeout;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Apart from the instance hooks at the end, every member is static. Because the class is abstract,
 * those hooks run only on a subclass that implements all eight abstract methods.
 */
public abstract class PodcastUtils {
    /**
     * Wherever a *Fetched flag below is read, it is set to true after the first lookup attempt,
     * whether or not that attempt found the member. A member missing on this platform therefore
     * leaves its Field, Method or Class slot null, and the lookup is not tried again.
     */
    public static boolean actionBarMethodFetched;
    public static Method actionBarOnMenuKeyEventMethod;
    public static boolean dialogKeyListenerFetched;
    public static Field dialogKeyListenerField;
    public static Field reflectedField;
    public static boolean reflectedFieldFetched;
    public static Method setWindowLayoutTypeMethod;
    public static boolean setWindowLayoutTypeFetched;
    public static Field overlapAnchorField;
    public static boolean overlapAnchorFetched;
    public static Field secondReflectedField;
    public static boolean secondReflectedFieldFetched;
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheFetched;
    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesFetched;
    public static Field thirdReflectedField;
    public static boolean thirdReflectedFieldFetched;

    public static boolean isEnabled() {
        return GlobalFlags.enabled;
    }

    /**
     * 校验并规范化订阅地址：补默认 https、只放行 http/https。
     * 返回 null 表示不是可订阅的地址。
     */
    @Nullable
    public static String normalizeFeedUrl(@NotNull String raw) {
        String candidate = StringsKt.trim(raw).toString();
        if (candidate.length() == 0) {
            return null;
        }
        if (!StringsKt.contains(candidate, "://", false)) {
            candidate = "https://" + candidate;
        }
        URI uri;
        // java.net.URI throws URISyntaxException for malformed text, such as a space in the path,
        // and that failure becomes a null result instead of an exception.
        try {
            uri = new URI(candidate);
        } catch (Exception e) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        String lowerScheme = scheme.toLowerCase(Locale.ROOT);
        if (!lowerScheme.equals("http") && !lowerScheme.equals("https")) {
            return null;
        }
        String host = uri.getHost();
        if (host == null || StringsKt.isBlank(host)) {
            return null;
        }
        return uri.toString();
    }

    /**
     * A character counts as a space if either test accepts it, so a no-break space returns true:
     * Character.isWhitespace rejects it but Character.isSpaceChar accepts it.
     */
    public static boolean isWhitespaceOrSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * 拉取并解析 feed。
     * 服务器无内容、返回非成功状态或内容无法解析时抛 IOException。
     */
    @NotNull
    public static Podcast fetchFeed(@NotNull String feedUrl) throws IOException {
        // execute() makes a blocking GET, so this must run off the main thread, where Android
        // throws NetworkOnMainThreadException for network calls. The Accept header ranks RSS and
        // Atom first and still admits any type at the lowest weight, so the request does not turn
        // away servers that label feeds with other types.
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(feedUrl);
            requestBuilder.header("User-Agent", "Torletra/1.0");
            requestBuilder.header("Accept",
                    "application/rss+xml, application/atom+xml, application/xml;q=0.9, text/xml;q=0.8, */*;q=0.5");
            okhttp3.Request request = requestBuilder.build();
            okhttp3.OkHttpClient shortTimeoutClient = (okhttp3.OkHttpClient) HttpClientHolder.shortTimeoutClient.getValue();
            okhttp3.Response response = shortTimeoutClient.newCall(request).execute();
            Podcast podcast;
            try {
                okhttp3.ResponseBody body = response.body();
                // The missing-body check comes before the status check, so a response without a
                // body reports the no-content message even when its status code is an error.
                if (body == null) {
                    throw new IOException("服务器未返回内容");
                }
                // Any status outside 200..299 fails here, before any parsing, with the code in the
                // message; a 404, for example, gives HTTP 404.
                if (!response.isSuccessful()) {
                    throw new IOException("服务器返回 HTTP " + response.code() + "，请检查订阅地址");
                }
                try {
                    InputStream stream = body.byteStream();
                    // The base URL passed to the parser is the URL of the request that produced
                    // this response. After OkHttp follows redirects, this can differ from feedUrl.
                    podcast = AppUtils.parseRssFeed(stream, response.request().url().toString());
                } catch (XmlPullParserException e) {
                    // Only XML syntax errors are rewrapped with a user-facing message, and an
                    // IOException from reading the stream propagates unchanged.
                    throw new IOException("无法解析该地址的内容，请确认是播客 RSS 地址", e);
                }
            } catch (Throwable e) {
                // The response goes to closeFinally on every path, with the failure or with null,
                // before the method returns or rethrows.
                kotlin.io.CloseableKt.closeFinally(response, e);
                throw e;
            }
            kotlin.io.CloseableKt.closeFinally(response, null);
            return podcast;
        } catch (Throwable thrown) {
            // Any failure leaves through sneakyThrow unchanged; IOException is the declared one.
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public static Headers headersOf(@NotNull String... namesAndValues) {
        // The input is a flat array of name, value, name, value. An odd length can't be paired and
        // is rejected before anything else, so ("Accept") alone throws.
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        // The method works on a clone, so trimming never writes back into the caller's varargs
        // array.
        String[] trimmed = namesAndValues.clone();
        int length = trimmed.length;
        for (int i = 0; i < length; i++) {
            String item = trimmed[i];
            // A null element, whether a name or a value, stops the call before any pair is
            // validated.
            if (item == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            trimmed[i] = StringsKt.trim(item).toString();
        }
        // This is the index of the last name in the array. For 4 elements it is 2, so the loop
        // checks the pairs starting at 0 and 2. For an empty array it is -1, the loop is skipped
        // and the result is empty Headers.
        int lastPairIndex = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, trimmed.length - 1, 2);
        int pairIndex = 0;
        if (lastPairIndex >= 0) {
            while (true) {
                String name = trimmed[pairIndex];
                String value = trimmed[pairIndex + 1];
                checkHeaderName(name);
                // Values are checked after trimming, so leading or trailing spaces and tabs never
                // reach the check, while an inner line feed still throws.
                checkHeaderValue(value, name);
                if (pairIndex == lastPairIndex) {
                    break;
                }
                pairIndex += 2;
            }
        }
        return Headers.of(trimmed);
    }

    public static void checkHeaderName(@NotNull String name) {
        // An empty name throws before the loop. After that, each character must lie in 33..126, so
        // a space, a tab or any non-ASCII letter is rejected.
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if ('!' > c || c >= 127) {
                // %#04x prints the character code in hex with its 0x prefix; a space inside a
                // name, for example, is reported as 0x20 together with its index.
                String message = Util.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(c), i, name);
                throw new IllegalArgumentException(message.toString());
            }
        }
    }

    public static void checkHeaderValue(@NotNull String value, @NotNull String name) {
        // Values allow tab and 32–126. The value itself is added to the message only when
        // Util.isSensitiveHeader(name) is false.
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c != '\t' && (' ' > c || c >= 127)) {
                String message = Util.format("Unexpected char %#04x at %d in %s value", Integer.valueOf(c), Integer.valueOf(i), name);
                if (!Util.isSensitiveHeader(name)) {
                    message = message + ": " + value;
                }
                throw new IllegalArgumentException(message.toString());
            }
        }
    }

    public static void checkRadix(int radix) {
        // Accepts 2 through 36 inclusive. The message prints the allowed range in IntRange's text
        // form, 2..36.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new kotlin.ranges.IntRange(2, 36));
        }
    }

    // 输入框 hint 为空时逐级查看父视图
    public static void applyHint(EditorInfo info, InputConnection connection, TextView view) {
        if (connection != null && info.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {}
        }
    }

    @NotNull
    public static okhttp3.internal.http.StatusLine parseStatusLine(@NotNull String line) throws ProtocolException {
        // Accepts "HTTP/1.x CODE[ REASON]" and the "ICY CODE[ REASON]" form, which is treated as
        // HTTP/1.0. codeStart is where the three-digit code starts: 9 for "HTTP/1.1 200 OK" and 4 for "ICY
        // 200 OK".
        Protocol protocol;
        int codeStart;
        // Only the "HTTP/1." prefix is matched literally. The minor digit is read from index 7
        // only after the length and separator checks below.
        if (StringsKt.startsWith(line, "HTTP/1.", false)) {
            // Index 8 must hold the space after the version, and 9 characters are the fewest that
            // can form "HTTP/1.x ".
            if (line.length() < 9 || line.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }
            // Subtracting '0' turns the digit into its value. Only 0 and 1 are accepted, so
            // HTTP/1.2, or a letter in that position, throws.
            int minorVersion = line.charAt(7) - '0';
            if (minorVersion == 0) {
                protocol = Protocol.HTTP_1_0;
            } else if (minorVersion == 1) {
                protocol = Protocol.HTTP_1_1;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }
            codeStart = 9;
        } else if (StringsKt.startsWith(line, "ICY ", false)) {
            protocol = Protocol.HTTP_1_0;
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
        // codeEnd is one past the code. A line that ends right there, such as "HTTP/1.1 204", yields an
        // empty reason.
        int codeEnd = codeStart + 3;
        // Fewer than three characters after codeStart throws, as in "HTTP/1.1 20" or "ICY 2".
        if (line.length() < codeEnd) {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
        int code = 0;
        try {
            String codeText = line.substring(codeStart, codeEnd);
            // parseInt reads exactly the three characters. A non-numeric slice such as "abc"
            // raises NumberFormatException, which the catch turns into the same ProtocolException.
            code = Integer.parseInt(codeText);
            if (line.length() <= codeEnd) {
                return new okhttp3.internal.http.StatusLine(protocol, code, "");
            }
            // Only a space may follow the code, so "HTTP/1.1 2000" is rejected rather than read as
            // code 200.
            if (line.charAt(codeEnd) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(line));
            }
            // codeStart + 4 skips the code and its separating space: "HTTP/1.1 200 OK" gives the
            // reason "OK", and "HTTP/1.1 200 " gives an empty reason.
            String reason = line.substring(codeStart + 4);
            return new okhttp3.internal.http.StatusLine(protocol, code, reason);
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(line));
        }
    }

    @NotNull
    public static String formatDuration(long ns) {
        String time;
        // Values are rounded to the nearest whole unit, halves away from zero, by adding or
        // subtracting half a unit before Java's truncating division. Each cut-off sits half a unit
        // below 1000 of the smaller unit: 999_499 ns prints 999 µs, while 999_500 ns would round
        // to 1000 µs and is printed as 1 ms instead. Negative values mirror the same bands.
        if (ns <= -999500000) {
            time = ((ns - 500000000) / 1000000000) + " s ";
        } else if (ns <= -999500) {
            time = ((ns - 500000) / 1000000) + " ms";
        } else if (ns <= 0) {
            // Zero lands here: (0 - 500) / 1000 truncates to 0, giving "0 µs".
            time = ((ns - 500) / 1000) + " µs";
        } else if (ns < 999500) {
            time = ((ns + 500) / 1000) + " µs";
        } else if (ns < 999500000) {
            // Example: 1_500_000 ns gives (1_500_000 + 500_000) / 1_000_000 = 2, printed as "2
            // ms".
            time = ((ns + 500000) / 1000000) + " ms";
        } else {
            // Seconds carry a trailing space so that "s " is as wide as "ms" and "µs", which keeps
            // the unit column aligned after padding.
            time = ((ns + 500000000) / 1000000000) + " s ";
        }
        // %6s pads on the left to six characters, so "2 ms" becomes "  2 ms"; longer text is not
        // cut.
        return String.format("%6s", Arrays.copyOf(new Object[]{time}, 1));
    }

    /**
     * Writes one line at level FINE to the TaskRunner logger: the queue name, a space, the type
     * left-aligned in a 22-character field, ": " and the task name. The string is built even when
     * FINE is not enabled.
     */
    public static final void logDebug(@NotNull okhttp3.internal.concurrent.Task task, @NotNull okhttp3.internal.concurrent.TaskQueue queue, @NotNull String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(queue.getName$okhttp());
        sb.append(' ');
        String paddedType = String.format("%-22s", Arrays.copyOf(new Object[]{type}, 1));
        sb.append(paddedType);
        sb.append(": ");
        sb.append(task.getName());
        okhttp3.internal.concurrent.TaskRunner.Companion.getLogger().fine(sb.toString());
    }

    // ---------------------------------------------------------------
    // OPML 导入：outline 的 xmlUrl 属性即订阅地址
    // ---------------------------------------------------------------

    @NotNull
    public static List parseOpml(@NotNull InputStream input) {
        // Every start tag in the document is visited, nested ones included, but xmlUrl is taken
        // only from elements named exactly outline; both names are compared case-sensitively
        // because the ignoreCase argument is false. Each address goes through normalizeFeedUrl,
        // and any it rejects is dropped without an error.
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(false);
            XmlPullParser pullParser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the pull parser choose the encoding from the XML declaration or
            // the byte order mark.
            pullParser.setInput(input, null);
            LinkedHashSet urls = new LinkedHashSet();
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && StringsKt.equals(pullParser.getName(), "outline", false)) {
                    int attributeCount = pullParser.getAttributeCount();
                    String attr = null;
                    // Only the first xmlUrl attribute of an element is used.
                    for (int index = 0; index < attributeCount; index++) {
                        if (StringsKt.equals(pullParser.getAttributeName(index), "xmlUrl", false)) {
                            attr = pullParser.getAttributeValue(index);
                            break;
                        }
                    }
                    if (attr != null) {
                        String url = normalizeFeedUrl(attr);
                        if (url != null) {
                            urls.add(url);
                        }
                    }
                }
                eventType = pullParser.next();
            }
            return kotlin.collections.CollectionsKt.toList(urls);
        } catch (Throwable thrown) {
            // Parser and stream errors leave with their own types, including
            // XmlPullParserException and IOException, even though the method declares no
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // ---------------------------------------------------------------
    // HTTP 日期解析
    // ---------------------------------------------------------------

    public static int indexOfToken(int startIndex, int endIndex, String input, boolean lenient) {
        // Returns the first index in [startIndex, endIndex) whose class differs from the one being
        // skipped. With lenient false, delimiters are skipped and the scan stops on a date
        // character; with lenient true, date characters are skipped and the scan stops on a
        // delimiter. If no such index exists, the result is endIndex.
        int index = startIndex;
        while (index < endIndex) {
            char c = input.charAt(index);
            boolean dateCharacter = (c < ' ' && c != '\t' || c >= 127 || '0' <= c && c < ':'
                    || 'a' <= c && c < '{' || 'A' <= c && c < '[' || c == ':');
            // Date characters are digits, ASCII letters, ':', control characters other than tab,
            // and codes 127 and up. Tab, space and the other ASCII punctuation are delimiters. In
            // "Wed, 09", a search from 0 with false returns 0, and one from 1 with true returns 3.
            if (dateCharacter == !lenient) {
                return index;
            }
            index++;
        }
        return endIndex;
    }

    // okhttp3.Cookie's date token patterns, which it keeps private.
    static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
    /**
     * The month is found by where its name sits in this pattern's own text. The order of the
     * alternatives and the five-character "(?i)(" prefix must therefore stay as they are.
     */
    static final Pattern MONTH_PATTERN = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    static final Pattern DAY_OF_MONTH_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");

    /**
     * Splits value[0, endIndex) into tokens with indexOfToken and tries each token against the
     * time, day-of-month, month and year patterns in that order. Each field is filled only from
     * the first token that matches it, so the first one- or two-digit token becomes the day and a
     * later one becomes the year. Any field that is still missing or out of range fails a
     * requirement with IllegalArgumentException.
     */
    public static long parseHttpDate(int endIndex, @NotNull String value) {
        int year = -1;
        int hour = -1;
        int day = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        int pos = indexOfToken(0, endIndex, value, false);
        Matcher matcher = TIME_PATTERN.matcher(value);
        while (pos < endIndex) {
            // The search starts one past pos, which is already a date character, and stops at the
            // next delimiter, so the token is [pos, end).
            int end = indexOfToken(pos + 1, endIndex, value, true);
            // region confines matches() to the current token, so each pattern must cover the whole
            // token. The trailing [^\d]* parts allow letters after the digits, as in "09th".
            matcher.region(pos, end);
            if (hour == -1 && matcher.usePattern(TIME_PATTERN).matches()) {
                String hourText = matcher.group(1);
                hour = Integer.parseInt(hourText);
                String minuteText = matcher.group(2);
                minute = Integer.parseInt(minuteText);
                String secondText = matcher.group(3);
                second = Integer.parseInt(secondText);
            } else if (day == -1 && matcher.usePattern(DAY_OF_MONTH_PATTERN).matches()) {
                String dayText = matcher.group(1);
                day = Integer.parseInt(dayText);
            } else if (month == -1 && matcher.usePattern(MONTH_PATTERN).matches()) {
                String monthName = matcher.group(1);
                String lowerMonth = monthName.toLowerCase(Locale.US);
                String monthNames = MONTH_PATTERN.pattern();
                // The position of the lower-cased name in the pattern text, divided by 4, is the
                // month number: "jan" sits at index 5 and 5 / 4 = 1, "feb" at 9 gives 2, and "dec"
                // at 49 gives 12.
                month = StringsKt.indexOf(monthNames, lowerMonth, 0, false) / 4;
            } else if (year == -1 && matcher.usePattern(YEAR_PATTERN).matches()) {
                String yearText = matcher.group(1);
                year = Integer.parseInt(yearText);
            }
            // Skips the delimiter at end, and any further delimiters, to the start of the next
            // token or to endIndex.
            pos = indexOfToken(end + 1, endIndex, value, false);
        }
        // Two-digit years are widened: a value in 70..99 gets 1900 added and a value in 0..69 gets
        // 2000 added, so 69 and 70 end up a century apart.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (0 <= year && year < 70) {
            year += 2000;
        }
        // After widening, a year before 1601 fails; so does a missing year, which is still -1.
        if (!(year >= 1601)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(month != -1)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(1 <= day && day < 32)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(hour >= 0 && hour < 24)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(minute >= 0 && minute < 60)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(second >= 0 && second < 60)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The calendar uses UTC and is non-lenient, so a day the month doesn't have, such as 31 in
        // a 30-day month, throws IllegalArgumentException when the time is computed instead of
        // rolling into the next month.
        Calendar gregorianCalendar = new GregorianCalendar(Util.UTC);
        gregorianCalendar.setLenient(false);
        gregorianCalendar.set(Calendar.YEAR, year);
        // Calendar months count from 0, so the 1-based month from the lookup is lowered by one.
        gregorianCalendar.set(Calendar.MONTH, month - 1);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, day);
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hour);
        gregorianCalendar.set(Calendar.MINUTE, minute);
        gregorianCalendar.set(Calendar.SECOND, second);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    /**
     * Walks Ogg pages from the start of the file, rebuilding packets from their lacing segments,
     * and returns chapters from the first comment packet it meets, either OpusTags or a Vorbis
     * comment header. It reads at most the first 4 MiB and at most 8 packets. A page without the
     * OggS capture pattern, a page with no segments, or a page running past the limit ends the
     * scan with an empty list.
     */
    @NotNull
    public static List readVorbisTags(@NotNull RandomAccessFile file) throws IOException {
        long fileSize = file.length();

        long limit;

        if (fileSize <= 4194304L) {
            limit = fileSize;
        } else {
            limit = 4194304L;
        }
        long offset = 0;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int packetCount = 0;
        EmptyList emptyList = EmptyList.INSTANCE;
        while (offset + 27 <= limit && packetCount < 8) {
            // The fixed page header is 27 bytes, and byte 26 holds the number of entries in the
            // segment table that follows it.
            byte[] header = readBytesAt(file, offset, 27);
            if (!startsWithAscii(header, "OggS")) {
                return emptyList;
            }
            int pageSegments = header[26] & 255;
            if (pageSegments <= 0) {
                return emptyList;
            }
            // The body length is the sum of the segment sizes, each read as unsigned; a table of
            // 255, 255, 10 gives 520 bytes.
            byte[] table = readBytesAt(file, 27 + offset, pageSegments);
            int bodyLen = 0;
            for (byte segment : table) {
                bodyLen += segment & 255;
            }
            long bodyStart = 27 + offset + pageSegments;
            offset = bodyStart + bodyLen;
            // offset now points at the next page, and a body that would cross the read limit ends
            // the scan.
            if (offset > limit) {
                return emptyList;
            }
            byte[] body = readBytesAt(file, bodyStart, bodyLen);
            int bodyPos = 0;
            for (byte segment : table) {
                int segLen = segment & 255;
                if (segLen > 0) {
                    // packet isn't cleared between pages, so a packet whose last segment on one
                    // page is 255 continues on the next page.
                    packet.write(body, bodyPos, segLen);
                }
                bodyPos += segLen;
                // A segment shorter than 255 ends a packet. So 255, 255, 10 forms one 520-byte
                // packet, and a 0 after a 255 ends a packet of exactly 255 bytes.
                if (segLen < 255) {
                    byte[] packetBytes = packet.toByteArray();
                    packet.reset();
                    packetCount++;
                    List chapters;
                    // The comment layout starts right after the 8-byte OpusTags magic, or after
                    // the 7-byte Vorbis header made of packet type 3 and the word vorbis.
                    if (startsWithAscii(packetBytes, "OpusTags")) {
                        chapters = parseVorbisChapters(packetBytes, 8);
                    } else {
                        chapters = null;
                        if (packetBytes.length > 7 && (packetBytes[0] & 255) == 3 && new String(packetBytes, 1, 6, Charsets.US_ASCII).equals("vorbis")) {
                            chapters = parseVorbisChapters(packetBytes, 7);
                        }
                    }
                    // Any comment packet returns here, even one that holds no chapters, so later
                    // packets are never examined.
                    if (chapters != null) {
                        return chapters;
                    }
                }
            }
        }
        return emptyList;
    }

    /**
     * header is the offset of the vendor length field. The layout is a 4-byte little-endian vendor
     * length, the vendor string, and a 4-byte little-endian comment count. Each comment is then a
     * 4-byte little-endian length followed by UTF-8 KEY=value text. Keys are trimmed and
     * upper-cased: CHAPTERxxxNAME supplies the title of chapter xxx, and any other key starting
     * with CHAPTER supplies its start time.
     */
    @NotNull
    public static List parseVorbisChapters(@NotNull byte[] packet, int header) {
        EmptyList emptyList = EmptyList.INSTANCE;
        int commentStart = header + 4;
        if (commentStart > packet.length) {
            return emptyList;
        }
        int vendorLen = readIntLittleEndian(packet, header);
        // A vendor length that reads as negative because its top bit is set, or one that leaves no
        // room for the count, returns the empty list.
        if (vendorLen >= 0 && commentStart + vendorLen + 4 <= packet.length) {
            int countPos = commentStart + vendorLen;
            int commentCount = readIntLittleEndian(packet, countPos);
            // Zero comments, or a count that reads as negative, returns empty; larger counts are
            // capped at 2000 by the loop below.
            if (commentCount <= 0) {
                return emptyList;
            }
            LinkedHashMap<String, Long> timesById = new LinkedHashMap<>();
            HashMap<String, String> titlesById = new HashMap<>();
            int limit = commentCount > 2000 ? 2000 : commentCount;
            int itemPos = countPos + 4;
            for (int i = 0; i < limit; i++) {
                if (itemPos + 4 <= packet.length) {
                    int length = readIntLittleEndian(packet, itemPos);
                    // A zero, negative or overrunning length moves only past the 4-byte length
                    // field, so the next entry is read from the bytes right after it.
                    if (length > 0 && itemPos + 4 + length <= packet.length) {
                        String entry = new String(packet, itemPos + 4, length, Charsets.UTF_8);
                        int eq = StringsKt.indexOf(entry, '=', 0, false);
                        // eq > 0 skips entries with no '=' and entries whose key is empty.
                        if (eq > 0) {
                            String rawKey = entry.substring(0, eq);
                            String upperKey = StringsKt.trim(rawKey).toString().toUpperCase(Locale.ROOT);
                            String rawValue = entry.substring(eq + 1);
                            String value = StringsKt.trim(rawValue).toString();
                            // Example: CHAPTER001NAME=Intro stores the title Intro under id 001,
                            // and CHAPTER001=00:01:30.500 stores 90500 ms under the same id.
                            if (StringsKt.startsWith(upperKey, "CHAPTER", false) && upperKey.endsWith("NAME")) {
                                String afterPrefix = StringsKt.substringAfter(upperKey, "CHAPTER", upperKey);
                                String chapterId = StringsKt.substringBefore(afterPrefix, "NAME", afterPrefix);
                                titlesById.put(chapterId, value);
                            } else if (StringsKt.startsWith(upperKey, "CHAPTER", false)) {
                                // A key such as CHAPTER001URL also reaches this branch; its value
                                // isn't a time, so parseChapterDuration yields null and the entry
                                // is ignored.
                                Long parsedTime = parseChapterDuration(value);
                                if (parsedTime != null) {
                                    long timeMs = parsedTime.longValue();
                                    String chapterId = StringsKt.substringAfter(upperKey, "CHAPTER", upperKey);
                                    timesById.put(chapterId, Long.valueOf(timeMs));
                                }
                            }
                        }
                        itemPos += 4 + length;
                    } else {
                        itemPos += 4;
                    }
                }
            }
            // Only ids with a parsed start time become chapters: a title without a time is
            // dropped, and a time without a title gets an empty title.
            Set entries = timesById.entrySet();
            List sorted = CollectionsKt.sortedWith(entries, new SortComparator(1));
            ArrayList chapters = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
            for (Object item : sorted) {
                Map.Entry timeEntry = (Map.Entry) item;
                String key = (String) timeEntry.getKey();
                long timeMs = ((Long) timeEntry.getValue()).longValue();
                String title = titlesById.get(key);
                if (title == null) {
                    title = "";
                }
                chapters.add(new Chapter(timeMs, title, ChapterSource.EMBEDDED));
            }

            return chapters;
        } else {
            return emptyList;
        }
    }

    /** ID3v2 CHAP 章节 */
    @NotNull
    public static List readId3Chapters(@NotNull RandomAccessFile file) throws IOException {
        // Reads the 10-byte tag header. Byte 3 must be 3 or 4, and bytes 6..9 hold the tag size as
        // a sync-safe integer that excludes this header. Frames are then walked in order, and each
        // usable CHAP frame becomes a chapter at its start time, titled from its first TIT2
        // subframe.
        byte[] header = readBytesAt(file, 0, 10);
        int minor = header[3] & 255;
        EmptyList emptyList = EmptyList.INSTANCE;
        if (minor < 3 || minor >= 5) {
            return emptyList;
        }
        int tagSize = readSyncSafeInt(header, 6);
        if (tagSize <= 0) {
            return emptyList;
        }
        // The body is read from offset 10 up to the smaller of the declared end and the file
        // length, capped at 4 MiB from the file start; a tag size of 1000 in a large file reads
        // bytes 10..1009.
        long tagEnd = Math.min(tagSize + 10L, file.length());
        byte[] tag = readBytesAt(file, 10, (int) ((tagEnd > 4194304L ? 4194304L : tagEnd) - 10));
        ArrayList chapters = new ArrayList();
        int pos = 0;
        while (true) {
            // A zero byte where a frame ID should start marks padding and ends the walk, as does
            // having fewer than 10 bytes left for a frame header.
            if (pos + 10 <= tag.length && tag[pos] != 0) {
                String id = new String(tag, pos, 4, Charsets.US_ASCII);
                boolean printable = true;
                // A frame ID must be four printable ASCII characters. Anything else ends the walk,
                // keeping the chapters found so far.
                for (int i = 0; i < id.length(); i++) {
                    char ch = id.charAt(i);
                    if (' ' > ch || ch >= 127) {
                        printable = false;
                        break;
                    }
                }
                if (printable) {
                    // Version 4 frame sizes are sync-safe and version 3 sizes are plain
                    // big-endian. The 10-byte frame header is made of 4 ID bytes, 4 size bytes and
                    // 2 flag bytes.
                    int size = minor == 4 ? readSyncSafeInt(tag, pos + 4) : readIntBigEndian(tag, pos + 4);
                    int bodyPos = pos + 10;
                    // A frame whose size is zero or runs past the tag ends the whole walk, rather
                    // than skipping just that frame.
                    if (size <= 0 || bodyPos + size > tag.length) {
                        break;
                    }
                    if (id.equals("CHAP")) {
                        int tail = bodyPos;
                        // A CHAP body starts with a zero-terminated element ID, and tail stops on
                        // that terminator.
                        while (tail < bodyPos + size && tag[tail] != 0) {
                            tail++;
                        }
                        Chapter chapter = null;
                        // After the terminator there must be 16 bytes holding four 4-byte times,
                        // of which only the first, the start, is used.
                        if (tail < bodyPos + size && tail + 1 + 16 <= bodyPos + size) {
                            // readIntBigEndian is signed, so a start above Integer.MAX_VALUE reads
                            // as negative and that chapter is dropped below.
                            long startMs = readIntBigEndian(tag, tail + 1);
                            String title = "";
                            int innerPos = tail + 1 + 16;
                            while (innerPos + 10 <= bodyPos + size) {
                                String innerId = new String(tag, innerPos, 4, Charsets.US_ASCII);
                                // A version 4 subframe size is read as sync-safe first; version 3 sizes, and a
                                // sync-safe reading of zero or less, are plain big-endian.
                                int innerSize = minor == 4 ? readSyncSafeInt(tag, innerPos + 4) : 0;
                                if (innerSize <= 0) {
                                    innerSize = readIntBigEndian(tag, innerPos + 4);
                                }
                                int innerBody = innerPos + 10;
                                // A bad subframe size stops the subframe scan, and the title stays
                                // empty unless a TIT2 was already read.
                                if (innerSize <= 0 || innerBody + innerSize > bodyPos + size) {
                                    break;
                                }
                                if (innerId.equals("TIT2")) {
                                    String raw;
                                    if (innerBody < innerBody + innerSize) {
                                        // 首字节为文本编码
                                        int encoding = tag[innerBody] & 255;
                                        // Encoding 0 is ISO-8859-1, 2 is UTF-16BE without a BOM,
                                        // and 3 or any other value is read as UTF-8. The text runs
                                        // from after the encoding byte to the end of the subframe.
                                        if (encoding == 0) {
                                            raw = new String(tag, innerBody + 1, (innerBody + innerSize) - innerBody - 1, Charsets.ISO_8859_1);
                                        } else if (encoding == 1) {
                                            // For UTF-16 with a BOM, bytes FF FE select
                                            // little-endian and FE FF select big-endian, and the
                                            // two BOM bytes are dropped; with no BOM,
                                            // little-endian is assumed.
                                            int textStart = innerBody + 1;
                                            int textLen = (innerBody + innerSize) - textStart;
                                            if (textLen >= 2 && (tag[textStart] & 255) == 255 && (tag[textStart + 1] & 255) == 254) {
                                                raw = new String(tag, innerBody + 1 + 2, textLen - 2, Charsets.UTF_16LE);
                                            } else if (textLen >= 2 && (tag[textStart] & 255) == 254 && (tag[textStart + 1] & 255) == 255) {
                                                raw = new String(tag, innerBody + 1 + 2, textLen - 2, Charsets.UTF_16BE);
                                            } else {
                                                raw = new String(tag, textStart, textLen, Charsets.UTF_16LE);
                                            }
                                        } else if (encoding != 2) {
                                            raw = new String(tag, innerBody + 1, (innerBody + innerSize) - innerBody - 1, Charsets.UTF_8);
                                        } else {
                                            raw = new String(tag, innerBody + 1, (innerBody + innerSize) - innerBody - 1, Charsets.UTF_16BE);
                                        }
                                        title = StringsKt.trim(raw).toString();
                                    }
                                    // Only the first TIT2 subframe counts, and the scan stops
                                    // after it.
                                    break;
                                }
                                innerPos = innerBody + innerSize;
                            }
                            chapter = startMs >= 0 ? new Chapter(startMs, title, ChapterSource.EMBEDDED) : null;
                        }
                        if (chapter != null) {
                            chapters.add(chapter);
                        }
                    }
                    // Frames other than CHAP are skipped whole by jumping past their body.
                    pos = bodyPos + size;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return CollectionsKt.sortedWith(chapters, new SortComparator(3));
    }

    /** MP4 章节（chpl） */
    @NotNull
    public static List readMp4Chapters(@NotNull RandomAccessFile file) throws IOException {
        // Finds the chpl box inside moov/udta and reads at most 4 MiB of its payload. Each entry
        // is an 8-byte big-endian time, a 1-byte title length and a UTF-8 title, and the time is
        // divided by 10000 to give milliseconds.
        Pair range = findChplAtom(file, 0, file.length(), 0);
        List result = EmptyList.INSTANCE;

        if (range == null) {
            return result;
        }

        // The Pair holds the payload start, just after the box header, and the box end.
        long chplEnd = ((Number) range.getSecond()).longValue();
        long chplStart = ((Number) range.getFirst()).longValue();

        int chplSize = (int) (chplEnd - chplStart);

        if (chplSize > 4194304) {
            chplSize = 4194304;
        }

        // Four bytes or fewer can't hold version, flags and a count, so the result is empty.
        if (chplSize <= 4) {
            return result;
        }

        byte[] box = readBytesAt(file, chplStart, chplSize);
        if (box.length < 5) {
            return result;
        }

        int count;
        int pos;
        // Version 1 has 4 reserved bytes after version and flags, then a 1-byte count at byte 8, with
        // entries starting at 9. Any other version has the count in byte 4 and entries from byte 5.
        if ((box[0] & 255) == 1) {
            if (box.length < 12) {
                return result;
            }
            // The count is a single unsigned byte, so at most 255 entries are read.
            count = box[8] & 255;
            pos = 9;
        } else {
            count = box[4] & 255;
            pos = 5;
        }

        if (count <= 0) {
            return result;
        }

        ArrayList chapters = new ArrayList(count <= 1000 ? count : 1000);
        for (int i = 0; i < count; i++) {
            // Each entry needs at least 9 bytes: 8 for the time and 1 for the title length. A
            // shorter tail ends the loop.
            if (pos + 9 > box.length) {
                break;
            }
            long timeUnits = readLongBigEndian(box, pos);
            pos += 8;
            int titleLength = box[pos] & 255;
            pos += 1;
            if (pos + titleLength > box.length) {
                continue;
            }
            String title = new String(box, pos, titleLength, Charsets.UTF_8);
            pos += titleLength;
            // Dividing by 10000 turns 100-nanosecond units into milliseconds; 300_000_000 units,
            // for example, gives a start of 30_000 ms.
            chapters.add(new Chapter(timeUnits / 10000, StringsKt.trim(title).toString(), ChapterSource.EMBEDDED));
        }
        return CollectionsKt.sortedWith(chapters, new SortComparator(2));
    }

    /**
     * Accepts MM:SS or HH:MM:SS with every part made only of digits, plus an optional fraction of
     * one to three digits after the last dot. Any other shape, empty input or null returns null.
     * Example: "01:02:03.25" gives ms 250 and (3600 + 3 + 120) * 1000 + 250 = 3_723_250.
     */
    @Nullable
    public static Long parseChapterDuration(@Nullable String raw) {
        String full;
        if (raw != null) {
            full = StringsKt.trim(raw).toString();
        } else {
            full = null;
        }
        if (full == null) {
            full = "";
        }
        if (full.length() == 0) {
            return null;
        }
        int dot = full.lastIndexOf('.');
        int ms = 0;
        // A dot at index 0 or in last place is left in place, so the part holding it fails the
        // digit check and the result is null. The same happens with four or more fraction digits,
        // as in "00:03.2500".
        if (1 <= dot && dot < full.length() - 1) {
            String fraction = full.substring(dot + 1);
            int length = fraction.length();
            if (1 <= length && length < 4) {
                boolean allDigits = true;
                int index = 0;
                while (true) {
                    if (index >= fraction.length()) {
                        break;
                    }
                    if (!Character.isDigit(fraction.charAt(index))) {
                        allDigits = false;
                        break;
                    }
                    index++;
                }
                if (allDigits) {
                    // 小数部分右补 0 到三位，即毫秒
                    StringBuilder padded = new StringBuilder(3);
                    padded.append((CharSequence) fraction);
                    // Right-padding keeps the fraction's place value: ".5" becomes 500 ms and
                    // ".05" becomes 50 ms.
                    int missing = 3 - fraction.length();
                    if (1 <= missing) {
                        int zeroCount = 1;
                        while (true) {
                            padded.append('0');
                            if (zeroCount == missing) {
                                break;
                            }
                            zeroCount++;
                        }
                    }
                    ms = Integer.parseInt(padded.toString());
                    full = full.substring(0, dot);
                }
            }
        }
        List<String> parts = StringsKt.split(full, new char[]{':'}, false, 0);
        int partCount = parts.size();
        // Exactly two or three colon-separated parts are allowed, so a bare "90" or "1:2:3:4"
        // returns null.
        if (2 <= partCount && partCount < 4) {
            boolean digits = true;
            // Every part must be non-empty and all digits. A failed toLongOrNull conversion also
            // yields null.
            if (!parts.isEmpty()) {
                for (String part : parts) {
                    if (part.length() != 0) {
                        int j = 0;
                        while (true) {
                            if (j >= part.length()) {
                                break;
                            }
                            if (!Character.isDigit(part.charAt(j))) {
                                digits = false;
                                break;
                            }
                            j++;
                        }
                        if (!digits) {
                            break;
                        }
                    } else {
                        digits = false;
                        break;
                    }
                }
            }
            if (!digits) {
                return null;
            }
            ArrayList<Long> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String part : parts) {
                Long v = StringsKt.toLongOrNull(part);
                if (v == null) {
                    return null;
                }
                numbers.add(v);
            }
            long hours;
            long minutes;
            long seconds;
            if (numbers.size() == 2) {
                minutes = numbers.get(0).longValue();
                seconds = numbers.get(1).longValue();
                // With two parts, minutes may go past 59 up to 600, so "125:30" is accepted as
                // 7_530_000 ms; seconds still have to stay below 60.
                if (minutes > 600) {
                    return null;
                }
                hours = 0;
            } else {
                hours = numbers.get(0).longValue();
                minutes = numbers.get(1).longValue();
                seconds = numbers.get(2).longValue();
                // With three parts, minutes must be below 60 and hours at most 23.
                if (minutes >= 60) {
                    return null;
                }
                if (hours > 23) {
                    return null;
                }
            }
            if (!(seconds >= 60)) {
                long total = (hours * 3600 + seconds + minutes * 60) * 1000 + ms;
                // The total must land in 0..86_400_000 ms.
                boolean valid = 0 <= total && total < 86400001;
                return valid ? Long.valueOf(total) : null;
            }
            return null;
        }
        return null;
    }

    // EmojiCompat 字体里的 'meta' 表，取出其中的元数据 flatbuffer
    public static MetadataList readMetadata(MappedByteBuffer buffer) throws IOException {
        // Reads an OpenType font from a duplicate, so position and byte-order changes stay off the
        // caller's buffer. It skips the 4-byte version, reads the table count, skips the remaining
        // 6 header bytes, and scans the 16-byte table records (tag, checksum, offset, length) for
        // the tag equal to the constant below. More than 100 tables, no matching record, or no
        // matching group inside it throws IOException.
        ByteBuffer copy = buffer.duplicate();
        copy.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) copy).position(copy.position() + 4);
        int tableCount = copy.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) copy).position(copy.position() + 6);
        int groupIndex = 0;
        int tableIndex = 0;
        long metaOffset;
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            int tableTag = copy.getInt();
            ((Buffer) copy).position(copy.position() + 4);
            // The offset is an unsigned 32-bit value, masked into a long so that an offset of 2
            // GiB or more doesn't turn negative.
            metaOffset = copy.getInt() & 0xffffffffL;
            ((Buffer) copy).position(copy.position() + 4);
            if (1835365473 == tableTag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // The relative skip lands on the absolute position metaOffset; the 12 bytes after it
            // are then skipped to reach the table's group count.
            int skip = (int) (metaOffset - copy.position());
            ((Buffer) copy).position(copy.position() + skip);
            ((Buffer) copy).position(copy.position() + 12);
            long groupCount = copy.getInt() & 0xffffffffL;
            // Each group record is 12 bytes: a tag, an offset relative to the table start, and a
            // length that is read and ignored. Records whose tag matches neither constant are
            // passed over.
            while (groupIndex < groupCount) {
                int groupTag = copy.getInt();
                long groupOffset = copy.getInt() & 0xffffffffL;
                copy.getInt();
                if (1164798569 != groupTag && 1701669481 != groupTag) {
                    groupIndex++;
                    continue;
                }
                ((Buffer) copy).position((int) (groupOffset + metaOffset));
                // The payload is a little-endian flatbuffer. Its first int is the offset to the
                // root table, whose first int is the backward offset to its vtable. The vtable's
                // first short is stored in vtable_size.
                copy.order(ByteOrder.LITTLE_ENDIAN);
                return MetadataList.getRootAsMetadataList(copy);
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * From API 23 the public setter is used. Below that, the hidden mOverlapAnchor field is set by
     * reflection; a missing or inaccessible field is logged at info level, and the call then has
     * no effect.
     */
    public static void setOverlapAnchor(PopupWindow popup, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setOverlapAnchor(overlapAnchor);
        } else {
            if (!overlapAnchorFetched) {
                try {
                    (overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor")).setAccessible(true);
                } catch (NoSuchFieldException ex) {
                    Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", ex);
                }
                overlapAnchorFetched = true;
            }
            Field field = overlapAnchorField;
            if (field != null) {
                try {
                    field.set(popup, overlapAnchor);
                } catch (IllegalAccessException ex) {
                    Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", ex);
                }
            }
        }
    }

    /**
     * Follows the same pattern as setOverlapAnchor, except that lookup and invocation failures are
     * dropped without logging.
     */
    public static void setWindowLayoutType(PopupWindow window, int layoutType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setWindowLayoutType(layoutType);
        } else {
            if (!setWindowLayoutTypeFetched) {
                try {
                    (setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class)).setAccessible(true);
                } catch (Exception ex) {}
                setWindowLayoutTypeFetched = true;
            }
            Method method = setWindowLayoutTypeMethod;
            if (method != null) {
                try {
                    method.invoke(window, layoutType);
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Builds the queue bottom sheet from the queue_dialog layout and registers two listeners, one
     * on PlayQueue and one on PlaybackController. Both are built from the same views, dialog and
     * inflater that populatePlayingList takes. Both listeners are also handed to the decor view's
     * attach-state listener, and the content is filled once before show().
     */
    public static void showPlayingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.queue_dialog, null);
        LinearLayout nowPlayingContainer = (LinearLayout) view.findViewById(R.id.queue_now_playing);
        TextView countView = (TextView) view.findViewById(R.id.queue_count);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.queue_scroll);
        LinearLayout listContainer = (LinearLayout) view.findViewById(R.id.queue_list);
        TextView emptyView = (TextView) view.findViewById(R.id.queue_empty);
        BottomDialog dialog = DialogBuilder.build(context, context.getString(R.string.queue_title), view, context.getString(R.string.queue_clear), null,
                new PromptAction(context, 0), 48);
        DialogRefresher queueListener = new DialogRefresher(countView, context, scrollView, emptyView,
                nowPlayingContainer, dialog, listContainer, inflater);
        DialogPlaybackListener playbackListener = new DialogPlaybackListener(countView, context, scrollView, emptyView,
                nowPlayingContainer, dialog, listContainer, inflater);
        // addIfAbsent adds this listener object only if it is not already in PlayQueue.listeners;
        // each call to this method builds new listener objects.
        PlayQueue.listeners.addIfAbsent(queueListener);
        PlaybackController.addListener(playbackListener);
        Dialog platformDialog = dialog.dialog;
        Window window = platformDialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.addOnAttachStateChangeListener(new app.player.ui.DialogDetachListener(queueListener, playbackListener));
            }
        }
        // This first population runs before show(), so the dialog opens with its rows already in
        // place.
        populatePlayingList(countView, context, scrollView, emptyView, nowPlayingContainer, dialog, listContainer, inflater);
        dialog.fullWidth = true;
        dialog.binding.root.setBackgroundResource(R.drawable.queue_dialog_background);
        Window animationWindow = platformDialog.getWindow();
        if (animationWindow != null) {
            animationWindow.setWindowAnimations(R.style.DialogAnimation);
        }
        dialog.show();
        Window shownWindow = platformDialog.getWindow();
        if (shownWindow != null) {
            WindowManager.LayoutParams attributes = shownWindow.getAttributes();
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            shownWindow.setAttributes(attributes);
        }
    }

    public static final void populatePlayingList(TextView countView, Context context, ScrollView scrollView, TextView emptyView,
            LinearLayout nowPlayingContainer, BottomDialog dialog, LinearLayout listContainer, LayoutInflater inflater) {
        // Rebuilds every row on each call, so it can be rerun after any change. The current track
        // gets its own row only when it is not in the queue.
        List queue = PlayQueue.snapshot();
        Track current = PlaybackController.currentTrack;
        if (current == null || queue.contains(current.trackId)) {
            current = null;
        }
        boolean empty = queue.isEmpty();
        // The count text is always set, then hidden together with the list when the queue is
        // empty, leaving only the empty-state view visible.
        countView.setText(context.getString(R.string.queue_count, Integer.valueOf(queue.size())));
        countView.setVisibility(empty ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        nowPlayingContainer.removeAllViews();
        nowPlayingContainer.setVisibility(current != null ? View.VISIBLE : View.GONE);
        if (current != null) {
            View row = inflater.inflate(R.layout.queue_row, nowPlayingContainer, false);
            TextView titleView = (TextView) row.findViewById(R.id.queue_row_title);
            String title = current.episodeTitle;
            if (StringsKt.isBlank(title)) {
                title = context.getString(R.string.untitled_episode);
            }
            titleView.setText(title);
            TypedValue value = new TypedValue();
            int color;
            // The accent comes from the theme's themeAccent attribute: the color resource it
            // points to if there is one, otherwise its raw data, and 0 if the attribute doesn't
            // resolve. The button tint and the playing queue row use the same rule.
            if (!context.getTheme().resolveAttribute(R.attr.themeAccent, value, true)) {
                color = 0;
            } else {
                int resourceId = value.resourceId;
                color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : value.data;
            }
            titleView.setTextColor(color);
            String subtitle = current.podcastTitle;
            if (StringsKt.isBlank(subtitle)) {
                subtitle = context.getString(R.string.unknown_podcast);
            }
            ((TextView) row.findViewById(R.id.queue_row_subtitle)).setText(subtitle + " · " + context.getString(R.string.queue_now_playing_note));
            // The now-playing row looks up its cover by trackId, while the queue rows below use
            // the task's audioUrl.
            String coverUrl = CoverLookup.resolveCover(context, current.trackId, current.imageUrl);
            View coverView = row.findViewById(R.id.queue_row_cover);
            ImageLoader.loadInto(coverUrl, (ImageView) coverView, 512);
            PlayingBarsView bars = (PlayingBarsView) row.findViewById(R.id.queue_row_bars);
            bars.setVisibility(View.VISIBLE);
            bars.setPlaying(PlaybackController.playbackState == PlayerState.PLAYING);
            row.setOnClickListener(new ActionClickListener(current, 0));
            ImageButton button = (ImageButton) row.findViewById(R.id.queue_row_button);
            button.setImageResource(R.drawable.ic_queue_add);
            button.setContentDescription(context.getString(R.string.queue_add));
            TypedValue tintValue = new TypedValue();
            int tint;
            if (!context.getTheme().resolveAttribute(R.attr.themeAccent, tintValue, true)) {
                tint = 0;
            } else {
                int resourceId = tintValue.resourceId;
                tint = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : tintValue.data;
            }
            button.setImageTintList(ColorStateList.valueOf(tint));
            button.setOnClickListener(new ActionClickListener(current, 1));
            nowPlayingContainer.addView(row);
        }
        // The positive button follows the queue: with no items it gets the dlg_close label and a
        // null action, and otherwise it becomes the clear button wired to PromptAction(context,
        // 1).
        if (empty) {
            String label = context.getString(R.string.dlg_close);
            dialog.setPositiveButton(label, null);
        } else {
            String label = context.getString(R.string.queue_clear);
            dialog.setPositiveButton(label, new PromptAction(context, 1));
        }
        listContainer.removeAllViews();
        Iterator iterator = queue.iterator();
        int index = 0;
        // index counts every id in the snapshot, including ids with no DownloadTask, which produce
        // no row. The index passed to OptionsMenuListener is therefore the id's position in the
        // queue, and size is the full queue size.
        while (iterator.hasNext()) {
            Object id = iterator.next();
            int nextIndex = index + 1;
            DownloadTask task = DownloadManager.getTask((String) id);
            if (task != null) {
                int size = queue.size();
                // Each row gets a RenderAction built from the same views as this method, and it is
                // handed to the row's options-menu listener.
                RenderAction refresher = new RenderAction(countView, context, scrollView, emptyView,
                        nowPlayingContainer, dialog, listContainer, inflater);
                View row = inflater.inflate(R.layout.queue_row, listContainer, false);
                Track playingTrack = PlaybackController.currentTrack;
                // The comparison is null-safe, so a missing current track causes no error.
                boolean isCurrent = Objects.equals(playingTrack != null ? playingTrack.trackId : null, task.id);
                TextView titleView = (TextView) row.findViewById(R.id.queue_row_title);
                String title = task.episodeTitle;
                if (StringsKt.isBlank(title)) {
                    title = context.getString(R.string.untitled_episode);
                }
                titleView.setText(title);
                if (isCurrent) {
                    TypedValue value = new TypedValue();
                    int color;
                    if (!context.getTheme().resolveAttribute(R.attr.themeAccent, value, true)) {
                        color = 0;
                    } else {
                        int resourceId = value.resourceId;
                        color = resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : value.data;
                    }
                    titleView.setTextColor(color);
                }
                String subtitle = task.podcastTitle;
                if (StringsKt.isBlank(subtitle)) {
                    subtitle = context.getString(R.string.unknown_podcast);
                }
                String status;
                // Status precedence: playing comes first, then a download that isn't COMPLETED,
                // then the stored episode state. With no stored state the status is empty, and the
                // " · " separator is left off.
                if (isCurrent) {
                    status = context.getString(R.string.queue_status_playing);
                } else if (task.status != DownloadStatus.COMPLETED) {
                    status = context.getString(R.string.download_toast_not_ready);
                } else {
                    EpisodeState state = EpisodeStateStore.instance.getState(task.id);
                    status = "";
                    if (state != null) {
                        if (state.played) {
                            status = context.getString(R.string.episode_played);
                        } else {
                            long position = state.positionMs;
                            // Percent appears only after 3 s of play and with a known duration.
                            // For example, 1_800_000 of 3_600_000 ms gives 50, which then goes
                            // through coerceIn with bounds 1 and 99.
                            if (position >= 3000L) {
                                long duration = state.durationMs;
                                if (duration > 0L) {
                                    status = context.getString(R.string.episode_played_percent,
                                            Integer.valueOf(RangesKt.coerceIn((int) (position * 100 / duration), 1, 99)));
                                }
                            }
                        }
                    }
                }
                TextView subtitleView = (TextView) row.findViewById(R.id.queue_row_subtitle);
                if (status.length() != 0) {
                    subtitle = subtitle + " · " + status;
                }
                subtitleView.setText(subtitle);
                String coverUrl = CoverLookup.resolveCover(context, task.audioUrl, task.imageUrl);
                View coverView = row.findViewById(R.id.queue_row_cover);
                ImageLoader.loadInto(coverUrl, (ImageView) coverView, 512);
                PlayingBarsView bars = (PlayingBarsView) row.findViewById(R.id.queue_row_bars);
                // The bars show only on the playing row, and animate only while the player state
                // is PLAYING.
                bars.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
                bars.setPlaying(isCurrent && PlaybackController.playbackState == PlayerState.PLAYING);
                row.setOnClickListener(new TaskClickListener(task, 0));
                ((ImageButton) row.findViewById(R.id.queue_row_button)).setOnClickListener(
                        new OptionsMenuListener(context, task, index, size, refresher));
                listContainer.addView(row);
            }
            index = nextIndex;
        }
        dialog.limitScrollHeight(scrollView);
    }

    /**
     * Compares each byte, read unsigned, with the character code at the same position; data
     * shorter than the text returns false, so a 3-byte array never starts with "OggS".
     */
    public static boolean startsWithAscii(byte[] data, String ascii) {
        if (data.length < ascii.length()) {
            return false;
        }
        int length = ascii.length();
        for (int i = 0; i < length; i++) {
            if ((data[i] & 255) != ascii.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    // 取出 AsyncTimeout 队列中已到期的节点
    public static AsyncTimeout awaitTimeout() throws InterruptedException {
        // With nothing after the head, waits once for IDLE_TIMEOUT_MILLIS ms. It returns the head itself only
        // if the list is still empty and at least IDLE_TIMEOUT_NANOS ns have passed; otherwise it returns
        // null. With a node waiting, it sleeps until that node's deadline timeoutAt and returns null so
        // the caller checks again. Only a node whose deadline has passed is unlinked and returned.
        return AsyncTimeout.Companion.awaitTimeout$okio();
    }

    /** ID3 同步安全整数：每字节只用低 7 位 */
    public static int readSyncSafeInt(byte[] data, int offset) {
        // Returns 0 when fewer than 4 bytes remain, and the ID3 callers treat that as an invalid
        // size. Example: bytes 00 00 02 01 give (2 << 7) | 1 = 257.
        if (offset + 4 > data.length) {
            return 0;
        }
        return ((data[offset] & 127) << 21) | ((data[offset + 1] & 127) << 14) | ((data[offset + 2] & 127) << 7) | (data[offset + 3] & 127);
    }

    // 把已排序的 ByteString 列表写成前缀树
    public static void buildTrie(long nodeOffset, okio.Buffer node, int byteStringOffset, ArrayList byteStrings,
            int fromIndex, int toIndex, ArrayList indexes) throws IOException {
        // Encodes byteStrings[fromIndex, toIndex) as a trie of ints appended to node. The strings
        // must be sorted and each at least byteStringOffset long. Offsets count ints from the
        // start of the whole trie, and nodeOffset is where node itself begins. A select node holds
        // the choice count, the prefix index, the distinct next bytes and one target per byte. A
        // scan node holds minus the run length, the prefix index, the run bytes and one target. A
        // target of 0 or more is an index, and a negative one is minus a child's offset.
        if (fromIndex >= toIndex) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        for (int i = fromIndex; i < toIndex; i++) {
            if (((ByteString) byteStrings.get(i)).size() < byteStringOffset) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        ByteString from = (ByteString) byteStrings.get(fromIndex);
        ByteString to = (ByteString) byteStrings.get(toIndex - 1);
        int prefixIndex;
        // A string that ends exactly at this offset matches the whole prefix so far, so its index
        // becomes prefixIndex and it leaves the range. In sorted order such a string can only come
        // first, so checking fromIndex is enough, and at least one more string must follow it.
        if (byteStringOffset == from.size()) {
            prefixIndex = ((Number) indexes.get(fromIndex)).intValue();
            fromIndex++;
            from = (ByteString) byteStrings.get(fromIndex);
        } else {
            prefixIndex = -1;
        }
        // Differing bytes at this offset in the first and last strings mean the range branches
        // here and needs a select node. Equal bytes mean, given the sort, that every string shares
        // this byte, and a scan node covers the run.
        if (from.getByte(byteStringOffset) != to.getByte(byteStringOffset)) {
            int selectChoiceCount = 1;
            for (int i = fromIndex + 1; i < toIndex; i++) {
                if (((ByteString) byteStrings.get(i - 1)).getByte(byteStringOffset) != ((ByteString) byteStrings.get(i)).getByte(byteStringOffset)) {
                    selectChoiceCount++;
                }
            }
            // node.size() / 4 is used as the number of ints already written, so offsets count ints,
            // not bytes. The child block starts after 2 header ints, selectChoiceCount bytes and
            // selectChoiceCount targets. For example, 3 choices on an empty node at nodeOffset 0
            // put the child block at 0 + 2 + 6 = 8.
            long childNodesOffset = node.size() / 4L + nodeOffset + 2 + selectChoiceCount * 2;
            node.writeInt(selectChoiceCount);
            node.writeInt(prefixIndex);
            for (int i = fromIndex; i < toIndex; i++) {
                byte rangeByte = ((ByteString) byteStrings.get(i)).getByte(byteStringOffset);
                // Each distinct byte is written once, in sorted order, matching the targets
                // written below, one per byte group.
                if (i == fromIndex || rangeByte != ((ByteString) byteStrings.get(i - 1)).getByte(byteStringOffset)) {
                    node.writeInt(rangeByte & 0xff);
                }
            }
            okio.Buffer childNodes = new okio.Buffer();
            int rangeEnd;
            for (; fromIndex < toIndex; fromIndex = rangeEnd) {
                byte rangeByte = ((ByteString) byteStrings.get(fromIndex)).getByte(byteStringOffset);
                int next = fromIndex + 1;
                int scan = next;
                while (true) {
                    if (scan >= toIndex) {
                        rangeEnd = toIndex;
                        break;
                    }
                    if (rangeByte != ((ByteString) byteStrings.get(scan)).getByte(byteStringOffset)) {
                        rangeEnd = scan;
                        break;
                    }
                    scan++;
                }
                // A group of one string that ends right after this byte gets its index as a direct
                // result, and any other group gets a child node.
                if (next == rangeEnd && byteStringOffset + 1 == ((ByteString) byteStrings.get(fromIndex)).size()) {
                    node.writeInt(((Number) indexes.get(fromIndex)).intValue());
                } else {
                    // The child will start at childNodesOffset plus whatever earlier siblings
                    // already wrote into childNodes, so its target is that offset negated.
                    node.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
                    buildTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, fromIndex, rangeEnd, indexes);
                }
            }
            // Children are appended after the whole select node, which is why childNodesOffset
            // skips past the header, the byte list and the targets.
            node.writeAll(childNodes);
        } else {
            int min = Math.min(from.size(), to.size());
            int scanByteCount = 0;
            // The shared run stops at the first byte where the first and last strings differ, or
            // at the end of the shorter one; given the sort, that run is common to every string in
            // the range.
            for (int i = byteStringOffset; i < min && from.getByte(i) == to.getByte(i); i++) {
                scanByteCount++;
            }
            // A scan node takes 2 header ints, one int per shared byte and one target, so its
            // child starts that far past the node. Example: "abc" and "abd" at offset 0 share 2
            // bytes and write -2, -1, a, b, -5. A select node at offset 5 then chooses c or d,
            // with targets 0 and 1.
            long childNodesOffset = node.size() / 4L + nodeOffset + 2 + scanByteCount + 1L;
            node.writeInt(-scanByteCount);
            node.writeInt(prefixIndex);
            int scanEnd = scanByteCount + byteStringOffset;
            for (; byteStringOffset < scanEnd; byteStringOffset++) {
                node.writeInt(from.getByte(byteStringOffset) & 0xff);
            }
            // With one string left, the run has to reach that string's end exactly; otherwise
            // IllegalStateException is thrown.
            if (fromIndex + 1 == toIndex) {
                if (scanEnd != ((ByteString) byteStrings.get(fromIndex)).size()) {
                    throw new IllegalStateException("Check failed.");
                }
                node.writeInt(((Number) indexes.get(fromIndex)).intValue());
            } else {
                okio.Buffer childNodes = new okio.Buffer();
                node.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
                buildTrie(childNodesOffset, childNodes, scanEnd, byteStrings, fromIndex, toIndex, indexes);
                node.writeAll(childNodes);
            }
        }
    }

    /**
     * Below API 28 the event goes through KeyEventDispatcher.dispatchBeforeHierarchy; from API 28
     * on, this returns false without dispatching anything.
     */
    public static boolean dispatchUnhandledKeyEvent(View view, KeyEvent event) {
        boolean handled = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            handled = KeyEventDispatcher.dispatchBeforeHierarchy(view, event);
        }
        return handled;
    }

    /**
     * Returns whether the event was consumed. A null component gives false at once. Below API 28,
     * Activity and Dialog callbacks are dispatched by hand, and any other callback is left to
     * component.superDispatchKeyEvent.
     */
    public static boolean dispatchKeyEvent(KeyEventDispatcher.Component component, View view, Window.Callback callback, KeyEvent event) {
        // handled starts as true, so each branch below returns true as soon as some step consumes
        // the event; only the final event.dispatch result can turn it false.
        boolean handled = true;
        boolean menuHandled = false;
        if (component == null) {
            return false;
        }
        // From API 28 the work is left to component.superDispatchKeyEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return component.superDispatchKeyEvent(event);
        }
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            // onUserInteraction is called for every key event sent to an activity, before any
            // handler sees the event.
            activity.onUserInteraction();
            Window window = activity.getWindow();
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                ActionBar actionBar = activity.getActionBar();
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    // The public onMenuKeyEvent method is looked up on the ActionBar's runtime
                    // class the first time a menu key arrives while an action bar exists, and the
                    // lookup is cached even when it fails.
                    if (!actionBarMethodFetched) {
                        try {
                            actionBarOnMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ex) {}
                        actionBarMethodFetched = true;
                    }
                    Method onMenuKeyEvent = actionBarOnMenuKeyEventMethod;
                    if (onMenuKeyEvent != null) {
                        try {
                            // The result is unboxed only when it isn't null. If the action bar
                            // reports the menu key handled, true is returned with no further
                            // dispatch.
                            Object result = onMenuKeyEvent.invoke(actionBar, event);
                            if (result != null) {
                                menuHandled = (Boolean) result;
                            }
                        } catch (IllegalAccessException | InvocationTargetException ex) {}
                    }
                    if (menuHandled) {
                        return handled;
                    }
                }
            }
            // Fallback order: the window, then KeyEvent.dispatch (ViewCompat keeps its unhandled-key step private).
            if (!window.superDispatchKeyEvent(event)) {
                View decorView = window.getDecorView();
                    handled = event.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null,
                            activity);
            }
            return handled;
        }
        if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;
            if (!dialogKeyListenerFetched) {
                try {
                    (dialogKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener")).setAccessible(true);
                } catch (NoSuchFieldException ex) {}
                dialogKeyListenerFetched = true;
            }
            Field field = dialogKeyListenerField;
            DialogInterface.OnKeyListener listener;
            if (field != null) {
                try {
                    // The dialog's own key listener, read from the hidden mOnKeyListener field,
                    // gets the first chance at the event. If it consumes the event, nothing else
                    // runs and true is returned.
                    listener = (DialogInterface.OnKeyListener) field.get(dialog);
                } catch (IllegalAccessException ex) {
                    listener = null;
                }
            } else {
                listener = null;
            }
            if (listener == null || !listener.onKey(dialog, event.getKeyCode(), event)) {
                Window window = dialog.getWindow();
                if (!window.superDispatchKeyEvent(event)) {
                    View decorView = window.getDecorView();
                        handled = event.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null,
                                dialog);
                }
            }
            return handled;
        }
        // For callbacks that are neither an Activity nor a Dialog, the component's result decides.
        return !component.superDispatchKeyEvent(event) ? false : handled;
    }

    /**
     * With ignoreCase, the upper-case forms are compared first and then the lower-case forms of
     * those, which also matches characters whose upper-case forms differ but fold to the same
     * lower case. Without it, only identical characters match.
     */
    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    /**
     * Walks the sibling boxes in [start, end), each starting with a 4-byte big-endian size and a
     * 4-byte type, and descends only into moov and udta, at most 6 levels deep. The result holds
     * the payload start, just after the header, and the end of the first chpl box found; otherwise
     * it is null.
     */
    @Nullable
    public static Pair findChplAtom(@NotNull RandomAccessFile file, long start, long end, int depth) throws IOException {
        if (depth > 6) {
            return null;
        }
        long pos = start;
        while (true) {
            if (pos + 8 <= end) {
                byte[] header = readBytesAt(file, pos, 8);
                // The size is read as a signed int, so a 32-bit size with its top bit set becomes
                // negative and fails the header-length check below.
                long boxSize = readIntBigEndian(header, 0);
                String type = new String(header, 4, 4, Charsets.US_ASCII);
                long dataStart = pos + 8;
                int headerLen = 8;
                long size = boxSize;
                if (size == 1) {
                    // size 为 1 时实际长度在随后的 64 位字段里
                    if (dataStart + 8 > end) {
                        return null;
                    }
                    byte[] extendedSize = readBytesAt(file, dataStart, 8);
                    size = readLongBigEndian(extendedSize, 0);
                    headerLen = 16;
                } else if (size == 0) {
                    // A size of 0 stretches the box to the end of the enclosing range.
                    size = end - pos;
                }
                // A box smaller than its own header, or one that overruns the enclosing range,
                // stops the search at this level with null, even if later siblings could hold a
                // chpl box.
                if (size < headerLen) {
                    return null;
                }
                long boxEnd = pos + size;
                if (boxEnd > end) {
                    return null;
                }
                if (type.equals("chpl")) {
                    return new Pair(Long.valueOf(pos + headerLen), Long.valueOf(boxEnd));
                }
                if (type.equals("moov") || type.equals("udta")) {
                    // If the nested search finds nothing, the walk continues with the next
                    // sibling.
                    Pair found = findChplAtom(file, pos + headerLen, boxEnd, depth + 1);
                    if (found != null) {
                        return found;
                    }
                }
                pos = boxEnd;
            } else {
                return null;
            }
        }
    }

    /**
     * Searches only the children of view, in child order, using each child's own findViewById,
     * which also checks that child. view itself is never matched, and a view that is not a
     * ViewGroup returns null.
     */
    public static View findChildViewById(View view, int id) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clears the unthemed-entries map of the given ThemedResourceCache object by reflection. The
     * class and the field are each looked up only once. Any failure to find them or read the field
     * is logged under ResourcesFlusher, and the method returns without clearing anything.
     */
    public static void flushThemedResourcesCache(Object cache) {
        if (!themedResourceCacheFetched) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ex) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", ex);
            }
            themedResourceCacheFetched = true;
        }
        Class cacheClass = themedResourceCacheClass;
        if (cacheClass == null) {
            return;
        }
        if (!unthemedEntriesFetched) {
            try {
                (unthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries")).setAccessible(true);
            } catch (NoSuchFieldException ex) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", ex);
            }
            unthemedEntriesFetched = true;
        }
        Field field = unthemedEntriesField;
        if (field == null) {
            return;
        }
        LongSparseArray array;
        try {
            array = (LongSparseArray) field.get(cache);
        } catch (IllegalAccessException ex) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", ex);
            array = null;
        }
        if (array != null) {
            array.clear();
        }
    }

    /**
     * Matches exact Java protocol names, case-sensitively. Any other string, TLSv1.0 included,
     * throws IllegalArgumentException.
     */
    public static TlsVersion tlsVersionForJavaName(@NotNull String javaName) {
        switch (javaName) {
            case "TLSv1.3":
                return TlsVersion.TLS_1_3;
            case "TLSv1.2":
                return TlsVersion.TLS_1_2;
            case "TLSv1.1":
                return TlsVersion.TLS_1_1;
            case "TLSv1":
                return TlsVersion.TLS_1_0;
            case "SSLv3":
                return TlsVersion.SSL_3_0;
            default:
                throw new IllegalArgumentException("Unexpected TLS version: ".concat(javaName));
        }
    }

    /**
     * Matches exact lower-case identifiers. Anything else, such as HTTP/1.1 in upper case, throws
     * a checked IOException.
     */
    public static Protocol protocolFromString(String protocol) throws IOException {
        Protocol result;
        if (protocol.equals("http/1.0")) {
            result = Protocol.HTTP_1_0;
        } else if (protocol.equals("http/1.1")) {
            result = Protocol.HTTP_1_1;
        } else if (protocol.equals("h2_prior_knowledge")) {
            result = Protocol.H2_PRIOR_KNOWLEDGE;
        } else if (protocol.equals("h2")) {
            result = Protocol.HTTP_2;
        } else if (protocol.equals("spdy/3.1")) {
            result = Protocol.SPDY_3;
        } else {
            if (!protocol.equals("quic")) {
                throw new IOException("Unexpected protocol: ".concat(protocol));
            }
            result = Protocol.QUIC;
        }
        return result;
    }

    /**
     * Resolves the resource value first. A plain color int goes straight to the framework;
     * anything else is tried as color-state-list XML inflated with the context theme. If inflation
     * fails or yields nothing, the framework getColorStateList is used, passing the theme from API
     * 23 on.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorStateList inflated = null;
        ColorStateList result = null;
        if (result == null) {
            TypedValue value = new TypedValue();
            resources.getValue(id, value, true);
            int type = value.type;
            // 不是纯颜色值时按 XML 解析
            if (type < TypedValue.TYPE_FIRST_COLOR_INT || type > TypedValue.TYPE_LAST_COLOR_INT) {
                XmlResourceParser xml = resources.getXml(id);
                try {
                    inflated = androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
                } catch (Exception ex) {
                    // A failed inflation is only logged, and the framework call below then
                    // supplies the result.
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", ex);
                }
            }
            if (inflated != null) {
                result = inflated;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = resources.getColorStateList(id, theme);
            } else {
                result = resources.getColorStateList(id);
            }
        }
        return result;
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Seeks to offset, which moves the file pointer, then reads until length bytes are in or the
     * file ends. A short read returns a shorter copy and a negative length returns an empty array,
     * so callers must check the returned length.
     */
    @NotNull
    public static byte[] readBytesAt(@NotNull RandomAccessFile file, long offset, int length) throws IOException {
        int want = length < 0 ? 0 : length;
        byte[] out = new byte[want];
        file.seek(offset);
        int got = 0;
        while (got < want) {
            int read = file.read(out, got, want - got);
            if (read < 0) {
                break;
            }
            got += read;
        }
        if (got == want) {
            return out;
        }
        return Arrays.copyOf(out, got);
    }

    /**
     * Returns a signed big-endian int, or 0 when fewer than 4 bytes remain: 00 00 01 00 gives 256,
     * and FF FF FF FF gives -1.
     */
    public static int readIntBigEndian(byte[] data, int offset) {
        if (offset + 4 > data.length) {
            return 0;
        }
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    /**
     * This is the little-endian form of the reader above: 00 01 00 00 gives 256, and an offset
     * with fewer than 4 bytes left gives 0.
     */
    public static int readIntLittleEndian(byte[] data, int offset) {
        if (offset + 4 > data.length) {
            return 0;
        }
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) | ((data[offset + 3] & 255) << 24);
    }

    /**
     * Shifts in 8 bytes, most significant first. If fewer than 8 bytes remain at offset, the
     * result is 0.
     */
    public static long readLongBigEndian(byte[] data, int offset) {
        if (offset + 8 > data.length) {
            return 0;
        }
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (data[(offset + i)] & 255);
        }
        return v;
    }

    /**
     * Empty by default, unlike the abstract hooks below, which every concrete subclass must
     * implement.
     */
    public void onFocusChanged(boolean focused) {}

    public void onVisibilityChanged(boolean visible) {}

    public androidx.activity.result.contract.ActivityResultContract.SynchronousResult getSynchronousResult(androidx.appcompat.app.AppCompatActivity component, Cloneable input) {
        return null;
    }

    public abstract void onFailure(Throwable error);

    public abstract void configureRequest(Request.Builder builder);

    public abstract Object parseResult(int resultCode, Intent data);

    public abstract void onShown();

    public abstract void onHidden();

    public abstract List filter(List items, String query);

    public abstract Intent createIntent(androidx.appcompat.app.AppCompatActivity component, Cloneable input);

    public abstract void invalidate();

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, even a checked one, is
        // rethrown unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(e), which tells the compiler the path ends there; the method itself never
        // returns.
        throw (T) thrown;
    }
}
