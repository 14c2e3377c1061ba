/*
 * Gathers the static helpers of a podcast app. They parse RSS feeds, JSON chapter and
 * recommendation lists and WebVTT cues into model objects, fetch text and recommendations over the
 * shared OkHttp client, format download status, and build the download action menu and chapter
 * list views. Lower-level pieces handle host canonicalization, IPv6 decoding, media-type checks,
 * TLS handshake capture and certificate pins. The parsers work only on their input, while the
 * playback and menu helpers read and drive the shared state in PlaybackController, PlayQueue and
 * DownloadManager. parseRssFeed depends on readText consuming a whole element, canonicalizeHost
 * depends on decodeIpv6, and the class's own mutable static state is just the two cached
 * reflection fields used by isTraceEnabled.
 */
package app.feed;

import com.github.torletra.R;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import okhttp3.internal.Util;

import androidx.core.widget.EdgeEffectCompat;
import androidx.core.widget.TextViewCompat;

import app.dialog.DialogBuilder;

import okio.Buffer;
import okio.ByteString;
import okio.Okio;
import okio.Sink;
import okio.Source;

import kotlin.NoWhenBranchMatchedException;

import app.chapters.SortComparator;
import app.podcast.Chapter;
import app.podcast.ChapterSource;
import app.podcast.Episode;
import app.podcast.PlayQueue;
import app.podcast.Podcast;
import app.podcast.RecommendActions;
import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.cache.Category;
import app.download.cache.HttpClientHolder;
import app.download.cache.Item;
import app.download.cache.RssItem;
import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;
import app.ui.listeners.ChapterClickListener;
import app.player.ui.ActionMenuListener;
import app.dialog.BottomDialog;
import update.CompatUtils;
import kotlin.io.CloseableKt;
import app.content.TextFormats;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.ranges.RangesKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.text.PrecomputedTextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.os.Trace;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.IDN;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import androidx.appcompat.widget.TooltipCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract only because of the instance hooks at the end; every other member is static and is
 * called without an instance.
 */
public abstract class AppUtils {
    /**
     * Value of the app trace tag, read by reflection the first time isTraceEnabled falls back to
     * isTagEnabled and reused afterwards; it only means something once isTagEnabledMethod is
     * non-null.
     */
    public static long traceTagApp;
    /**
     * Cached reflective handle to the isTagEnabled method. It stays null until the fallback in
     * isTraceEnabled runs; once set, isTraceEnabled skips the direct Trace.isEnabled call and goes
     * straight to reflection. Both static fields are written without locking.
     */
    public static Method isTagEnabledMethod;

    /**
     * Turns a task's byte counters into a 0 to 100 percentage, used by getTaskStatusText for the
     * progress strings.
     */
    public static int getTaskProgressPercent(DownloadTask task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // An unknown or non-positive total yields 0 instead of dividing by zero.
        if (task.totalBytes <= 0) {
            return 0;
        }
        // Multiplies before dividing so small fractions are not lost to integer division: 512 of
        // 2048 bytes gives 51200 / 2048 = 25. The clamp keeps a downloaded count above the total
        // at 100 and a negative count at 0.
        return RangesKt.coerceIn((int) ((task.downloadedBytes * 100) / task.totalBytes), 0, 100);
    }

    /**
     * Collects the text content of the element whose START_TAG the parser is on, including text
     * inside nested elements, and returns once the matching END_TAG is read. Call it right after a
     * START_TAG; the parser is then left on that element's end tag, so the caller's next() moves
     * past the whole element. For <title>A<b>B</b>C</title> it returns ABC.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        // Starts at one because the opening tag has already been read; the loop ends when the
        // count falls back to zero.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            // Truncated input ends the loop early and returns whatever text was gathered so far.
            if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (event != XmlPullParser.START_TAG) {
                if (event != XmlPullParser.END_TAG) {
                    if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                        sb.append(parser.getText());
                    }
                } else {
                    // Reaching zero here means this was the element's own end tag.
                    depth--;
                }
            } else {
                // A nested start tag raises the depth so that its end tag does not end the read.
                depth++;
            }
        }
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    /**
     * Starts or repositions playback of an episode from its downloaded file, showing a toast
     * instead when no completed download exists or the position lies beyond the episode's end.
     */
    public static void playDownloadedEpisodeAt(Context context, Episode episode, long positionMs) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        // Download tasks are looked up by the trimmed audio URL, so this key must match how the
        // task was registered.
        DownloadTask task = DownloadManager.getTask(StringsKt.trim(episode.audioUrl).toString());
        if (task == null) {
            Toast.makeText(context, R.string.error_not_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // A task that exists but has not finished gets the same not-downloaded toast as a missing
        // one.
        if (task.status != DownloadStatus.COMPLETED) {
            Toast.makeText(context, R.string.error_not_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // Episode length in milliseconds; zero or negative means the length is unknown, and then
        // any position is accepted.
        long durationMs = ((long) episode.durationSeconds) * 1000;
        // One second of slack past the end is allowed. With a 600 s episode, 600900 ms is played
        // and 601500 ms falls through to the out-of-range toast.
        if (durationMs <= 0 || positionMs <= durationMs + 1000) {
            Track track = PlaybackController.toTrack(task);
            // A negative position is clamped to the start of the track.
            long nonNegative = RangesKt.coerceAtLeast(positionMs, 0L);
            Track currentTrack = PlaybackController.currentTrack;
            // Playback is started afresh only when a different track is current, when a current
            // track exists without a player, or when the player is in the error state; otherwise
            // the running track is kept and just repositioned.
            if (!Intrinsics.areEqual(currentTrack != null ? currentTrack.trackId : null, track.trackId) || (PlaybackController.currentTrack != null && PlaybackController.player == null) || PlaybackController.playbackState == PlayerState.ERROR) {
                PlaybackController.playTrack(track);
            }
            // Seeks in every accepted case, including right after playTrack, so a newly started
            // track begins at the requested position.
            PlaybackController.seekTo(nonNegative);
            return;
        }
        Toast.makeText(context, R.string.error_download_position_out_of_range, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the distance from the top of the view to the first baseline, throwing
     * IllegalArgumentException for a negative value.
     */
    public static void setFontTopPadding(TextView textView, int firstBaselineToTopHeight) {
        if (firstBaselineToTopHeight < 0) {
            throw new IllegalArgumentException();
        }
        // From API 28 the platform supports this directly; below that it is emulated with top
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TextViewCompat.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        // Uses the metric that matches where drawn text begins: top when font padding is included,
        // ascent otherwise. Both are negative, measured upward from the baseline.
        int fontMetricsTop = textView.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;
        // Padding is only raised, never lowered: a target the font already reaches leaves the
        // padding as it is. For a target of 20 px and an ascent of -14 px the top padding becomes
        // 20 + (-14) = 6 px.
        if (firstBaselineToTopHeight > Math.abs(fontMetricsTop)) {
            textView.setPadding(textView.getPaddingLeft(), firstBaselineToTopHeight + fontMetricsTop, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    /**
     * Counterpart for the last baseline, always done with bottom padding since there is no
     * platform branch; a negative target throws.
     */
    public static void setFontBottomPadding(TextView textView, int lastBaselineToBottomHeight) {
        if (lastBaselineToBottomHeight < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        // bottom and descent are positive, measured downward from the baseline.
        int fontMetricsBottom = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        // For a target of 10 px and a descent of 4 px the bottom padding becomes 6 px; a target at
        // or below the descent changes nothing.
        if (lastBaselineToBottomHeight > Math.abs(fontMetricsBottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), lastBaselineToBottomHeight - fontMetricsBottom);
        }
    }

    /**
     * Makes lines exactly lineHeight pixels apart by adding the difference from the font's natural
     * line height as extra spacing; a negative height throws.
     */
    public static void setFontLineSpacing(TextView textView, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        // getFontMetricsInt(null) returns the recommended line spacing of the current paint in
        // pixels.
        int fontHeight = textView.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontHeight) {
            // A 24 px target on a 19 px font adds 5 px; the multiplier stays 1 so the extra is
            // purely additive. A smaller target yields negative extra spacing.
            textView.setLineSpacing(lineHeight - fontHeight, 1.0f);
        }
    }

    /**
     * Uses the platform tooltip API from API 26 and the compat helper on older releases.
     */
    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(tooltipText);
            return;
        }
        TooltipCompat.setTooltipText(view, tooltipText);
    }

    /**
     * Shows the action sheet for a download; a download that has not completed gets a short notice
     * instead of a menu.
     */
    public static void showTaskMenu(Context context, DownloadTask downloadTask) {
        // The notice is shown for 2600 ms through DialogBuilder.make and nothing else happens.
        if (downloadTask.status != DownloadStatus.COMPLETED) {
            String notReadyMessage = context.getString(R.string.download_toast_not_ready);
            Intrinsics.checkNotNullExpressionValue(notReadyMessage, "getString(...)");
            DialogBuilder.make(context, null, notReadyMessage, 2600L).show();
            return;
        }
        String taskId = downloadTask.id;
        Intrinsics.checkNotNullParameter(taskId, "id");
        boolean queued = false;
        // Queue membership is read under the PlayQueue lock so the check sees a consistent id set;
        // the menu entries are then chosen from this one snapshot.
        synchronized (PlayQueue.lock) {
            if (PlayQueue.ids.contains(taskId)) {
                queued = true;
            }
        }
        // Labels, icons and actions are parallel lists: entry i of each belongs to the same menu
        // item, so any addition must be made to all three in the same order.
        ArrayList labels = new ArrayList();
        ArrayList icons = new ArrayList();
        ArrayList actions = new ArrayList();
        // A queued task offers only removal from the queue; otherwise play-next and add-to-queue
        // are offered. The integer passed to ActionMenuListener is what ties each listener to the
        // label added beside it.
        if (queued) {
            String removeLabel = context.getString(R.string.dialog_action_remove_queue);
            Intrinsics.checkNotNullExpressionValue(removeLabel, "getString(...)");
            labels.add(removeLabel);
            icons.add(Integer.valueOf(R.drawable.ic_remove));
            actions.add(new ActionMenuListener(downloadTask, context, 0));
        } else {
            String playNextLabel = context.getString(R.string.dialog_action_play_next);
            Intrinsics.checkNotNullExpressionValue(playNextLabel, "getString(...)");
            labels.add(playNextLabel);
            icons.add(Integer.valueOf(R.drawable.ic_play_arrow));
            actions.add(new ActionMenuListener(downloadTask, context, 1));
            String addLabel = context.getString(R.string.dialog_action_add_queue);
            Intrinsics.checkNotNullExpressionValue(addLabel, "getString(...)");
            labels.add(addLabel);
            icons.add(Integer.valueOf(R.drawable.ic_playlist_add));
            actions.add(new ActionMenuListener(downloadTask, context, 2));
        }
        String deleteLabel = context.getString(R.string.dialog_action_delete);
        Intrinsics.checkNotNullExpressionValue(deleteLabel, "getString(...)");
        labels.add(deleteLabel);
        icons.add(Integer.valueOf(R.drawable.ic_delete));
        // Delete is offered in every case and always comes last in the menu.
        actions.add(new app.download.DownloadAction(1, downloadTask));
        String title = downloadTask.episodeTitle;
        // A missing or blank episode title falls back to a generic title string for the sheet's
        // heading.
        if (title == null || StringsKt.isBlank(title)) {
            title = context.getString(R.string.feed_default_ep_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        // All actions are handed over together in one RecommendActions object, alongside the
        // labels and icons at the same positions.
        DialogBuilder.showChoices(context, title, labels, icons, new RecommendActions(2, actions)).show();
    }

    /**
     * Fills the chapter sheet from a chapter list in which null means still loading and an empty
     * list means there are no chapters. For a non-empty list each chapter becomes a clickable row
     * of start time and title, and in every state the dialog then caps the scroll view's height.
     */
    public static final void renderChapterList(BottomDialog bottomDialog, ScrollView scrollView, TextView statusView, LinearLayout chapterList, Context context, Episode episode, List chapters) {
        int pastEnd;
        // Null shows the loading text and hides the list; rows left over from an earlier call are
        // removed so stale chapters do not linger.
        if (chapters == null) {
            statusView.setText(R.string.feed_chapters_loading);
            statusView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            chapterList.removeAllViews();
        } else if (chapters.isEmpty()) {
            statusView.setText(R.string.feed_chapters_empty);
            statusView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            chapterList.removeAllViews();
        } else {
            boolean hasChapters = !chapters.isEmpty();
            statusView.setVisibility(hasChapters ? View.GONE : View.VISIBLE);
            scrollView.setVisibility(hasChapters ? View.VISIBLE : View.GONE);
            chapterList.removeAllViews();
            if (hasChapters) {
                // Pixel sizes below are dp values times the screen density; at density 2.0 the
                // time column is 104 px wide.
                float density = context.getResources().getDisplayMetrics().density;
                int timeWidth = (int) (52 * density);
                Iterator it = chapters.iterator();
                while (it.hasNext()) {
                    Chapter chapter = (Chapter) it.next();
                    long startMs = chapter.startMs;
                    // Recomputed for each chapter from the episode's length in seconds; with an
                    // unknown length of 0 no chapter counts as past the end, and the rule matches
                    // the one in playDownloadedEpisodeAt.
                    long durationMs = ((long) episode.durationSeconds) * 1000;
                    // Chapters past the end of the episode are highlighted
                    if (durationMs <= 0 || startMs <= durationMs + 1000) {
                        pastEnd = 0;
                    } else {
                        pastEnd = 1;
                    }
                    TextView timeView = new TextView(context);
                    timeView.setText(TextFormats.formatClock(chapter.startMs));
                    timeView.setTextSize(12.0f);
                    timeView.setGravity(Gravity.TOP | Gravity.START);
                    timeView.setMaxLines(1);
                    TypedValue timeTypedValue = new TypedValue();
                    int timeColor;
                    // The theme attribute is resolved with references followed; if it cannot be
                    // resolved the colour falls back to 0.
                    if (!context.getTheme().resolveAttribute(pastEnd != 0 ? R.attr.colorSuccess : R.attr.colorPrimary, timeTypedValue, true)) {
                        timeColor = 0;
                    } else {
                        int timeResourceId = timeTypedValue.resourceId;
                        // A colour resource found behind the attribute is loaded through
                        // CompatUtils; a literal colour value is taken from data directly.
                        timeColor = timeResourceId != 0 ? CompatUtils.getColorCompat(context, timeResourceId) : timeTypedValue.data;
                    }
                    timeView.setTextColor(timeColor);
                    TextView titleView = new TextView(context);
                    titleView.setText(StringsKt.trim(chapter.title).toString());
                    titleView.setTextSize(14.0f);
                    titleView.setGravity(Gravity.TOP | Gravity.START);
                    titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    TypedValue titleTypedValue = new TypedValue();
                    int titleColor;
                    // Past-end chapters use the success colour for the title too, so the whole row
                    // stands out.
                    if (!context.getTheme().resolveAttribute(pastEnd != 0 ? R.attr.colorSuccess : R.attr.colorOnSurface, titleTypedValue, true)) {
                        titleColor = 0;
                    } else {
                        int titleResourceId = titleTypedValue.resourceId;
                        titleColor = titleResourceId != 0 ? CompatUtils.getColorCompat(context, titleResourceId) : titleTypedValue.data;
                    }
                    titleView.setTextColor(titleColor);
                    titleView.setLineSpacing(0.0f, 1.15f);
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.TOP | Gravity.START);
                    // 9 dp of padding above and below each row.
                    int verticalPadding = (int) (9 * density);
                    row.setPadding(0, verticalPadding, 0, verticalPadding);
                    row.setBackground(context.getDrawable(R.drawable.bg_list_item));
                    row.setClickable(true);
                    row.setFocusable(true);
                    // A fixed-width time column keeps titles aligned, followed by 10 dp of end
                    // margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(timeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMarginEnd((int) (density * 10.0f));
                    row.addView(timeView, layoutParams);
                    // Zero width with weight 1 lets the title take all remaining width and wrap
                    // onto further lines.
                    row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    // Each row gets its own listener bound to this episode and chapter.
                    row.setOnClickListener(new ChapterClickListener(context, episode, chapter));
                    chapterList.addView(row);
                }
            }
        }
        Intrinsics.checkNotNull(scrollView);
        // Runs for every state, so the sheet is resized after loading, empty and filled updates
        // alike.
        bottomDialog.limitScrollHeight(scrollView);
    }

    /**
     * Adapts the socket's output stream to an Okio Sink; obtaining the stream can throw
     * IOException, which is passed on.
     */
    public static final Sink newBufferedSink(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    /**
     * Same for reading: an Okio Source over the socket's input stream.
     */
    public static final Source newBufferedSource(Socket socket) throws IOException {
        return Okio.source(socket);
    }

    /**
     * Builds the localized status line for a download task from its status and byte counters.
     */
    public static String getTaskStatusText(Context context, DownloadTask task) {
        String statusText;
        Intrinsics.checkNotNullParameter(task, "task");
        // Branches on the enum's ordinal, so the messages follow the declaration order of
        // DownloadStatus: 0 uses the waiting string, 1 queued, 2 progress, 3 completed and 4
        // failed. Reordering the enum would pair states with the wrong text.
        int ordinal = task.status.ordinal();
        if (ordinal != 0) {
            long totalBytes = task.totalBytes;
            long downloadedBytes = task.downloadedBytes;
            if (ordinal == 1) {
                if (totalBytes > 0) {
                    // With a known total it shows percent plus downloaded and total sizes;
                    // otherwise only the downloaded size.
                    statusText = context.getString(R.string.download_queued_progress, new Object[]{Integer.valueOf(getTaskProgressPercent(task)), TextFormats.formatSize(downloadedBytes), TextFormats.formatSize(totalBytes)});
                } else {
                    statusText = context.getString(R.string.download_queued, new Object[]{TextFormats.formatSize(downloadedBytes)});
                }
                Intrinsics.checkNotNull(statusText);
            } else if (ordinal != 2) {
                if (ordinal == 3) {
                    statusText = context.getString(R.string.download_completed, new Object[]{TextFormats.formatSize(downloadedBytes)});
                    Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                } else if (ordinal != 4) {
                    // Any ordinal past 4 throws NoWhenBranchMatchedException.
                    throw new NoWhenBranchMatchedException();
                } else {
                    String error = task.error;
                    // A missing or blank error message is replaced by a generic unknown-error
                    // string before formatting.
                    if (error == null || StringsKt.isBlank(error)) {
                        error = context.getString(R.string.wifi_error_unknown);
                        Intrinsics.checkNotNullExpressionValue(error, "getString(...)");
                    }
                    statusText = context.getString(R.string.download_failed, new Object[]{error});
                    Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                }
            } else if (totalBytes > 0) {
                // Same known-total versus unknown-total split as for the queued state.
                statusText = context.getString(R.string.download_progress, new Object[]{Integer.valueOf(getTaskProgressPercent(task)), TextFormats.formatSize(downloadedBytes), TextFormats.formatSize(totalBytes)});
                Intrinsics.checkNotNull(statusText);
            } else {
                statusText = context.getString(R.string.download_progress_unknown, new Object[]{TextFormats.formatSize(downloadedBytes)});
                Intrinsics.checkNotNull(statusText);
            }
        } else {
            statusText = context.getString(R.string.download_waiting);
            Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
        }
        return statusText;
    }

    /**
     * Finds which resource a theme attribute points to by reading it through the
     * Animation_Activity style, returning -1 if the attribute holds no resource.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = typedArray.getResourceId(0, -1);
        // The TypedArray must be recycled once read; the id has been copied out first.
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Normalizes a URL host: IP literals become canonical address text and names become lowercase
     * ASCII. Returns null for text that cannot be a valid host, including malformed IPv6, empty
     * names and names with forbidden characters.
     */
    public static final String canonicalizeHost(String host) {
        InetAddress inetAddress;
        Intrinsics.checkNotNullParameter(host, "<this>");
        // Any colon sends the host down the IP-literal path, since a host name cannot contain one.
        boolean hasColon = StringsKt.contains(host, ":", false);
        String result = null;
        if (hasColon) {
            // Brackets are stripped only when present at both ends; otherwise the whole string is
            // decoded.
            if (!StringsKt.startsWith(host, "[", false) || !host.endsWith("]")) {
                inetAddress = decodeIpv6(host, 0, host.length());
            } else {
                inetAddress = decodeIpv6(host, 1, host.length() - 1);
            }
            // Malformed IPv6 text yields null rather than an exception.
            if (inetAddress == null) {
                return null;
            }
            byte[] address = inetAddress.getAddress();
            // A 16-byte result is printed in compressed form. For 2001:db8:0:0:0:0:0:1 the zero
            // run covers bytes 4 to 15, so the output is 2001:db8::1.
            if (address.length == 16) {
                // Find the longest run of zero groups (at least two) to collapse into "::"
                int start = 0;
                // longestRunStart stays -1 when no run qualifies, so no position matches it and
                // every group is printed.
                int longestRunStart = -1;
                int index = 0;
                int longestRunLength = 0;
                while (start < address.length) {
                    int end = start;
                    while (true) {
                        if (end >= 16) {
                            break;
                        } else if (address[end] != 0 || address[end + 1] != 0) {
                            break;
                        } else {
                            end += 2;
                        }
                    }
                    int runLength = end - start;
                    // A run must span at least two groups (four bytes); a single zero group is
                    // written as 0. The strict comparison keeps the first of equally long runs.
                    if (runLength > longestRunLength && runLength >= 4) {
                        longestRunLength = runLength;
                        longestRunStart = start;
                    }
                    // Steps over the nonzero group that ended the run, or past the end of the
                    // array.
                    start = end + 2;
                }
                Buffer buffer = new Buffer();
                while (index < address.length) {
                    // Writes one colon (ASCII 58) for the collapsed run and jumps over it.
                    if (index == longestRunStart) {
                        buffer.writeByte(58);
                        index += longestRunLength;
                        // A run that reaches the end needs a second colon, so 1:0:0:0:0:0:0:0
                        // becomes 1:: rather than 1:.
                        if (index == 16) {
                            buffer.writeByte(58);
                        }
                    } else {
                        // Groups after the first are preceded by a colon; together with the run's
                        // colon this gives :: at the start, as in ::1.
                        if (index > 0) {
                            buffer.writeByte(58);
                        }
                        byte b = address[index];
                        // Each group is two bytes combined big-endian and written in lowercase hex
                        // without leading zeros, so 0x0db8 becomes db8.
                        buffer.writeHexadecimalUnsignedLong(((b & 255) << 8) | (address[index + 1] & 255));
                        index += 2;
                    }
                }
                return buffer.readString(Charsets.UTF_8);
            } else if (address.length == 4) {
                return inetAddress.getHostAddress();
            } else {
                // decodeIpv6 builds its result from a 16-byte array, so only the two lengths above
                // can come back.
                throw new AssertionError("Invalid IPv6 address: '" + host + "'");
            }
        } else {
            try {
                // IDN.toASCII converts internationalized labels to their ASCII form and throws
                // IllegalArgumentException on invalid input, which the catch below turns into
                // null.
                String ascii = IDN.toASCII(host);
                Intrinsics.checkNotNullExpressionValue(ascii, "toASCII(host)");
                Locale locale = Locale.US;
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                // Lowercased with a fixed locale so the result does not depend on the device
                // language; Example.COM becomes example.com.
                String lowerCase = ascii.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                // An empty host is rejected.
                if (lowerCase.length() == 0) {
                    return null;
                }
                int length = lowerCase.length();
                for (int i = 0; i < length; i++) {
                    char c = lowerCase.charAt(i);
                    // A control character, a non-ASCII character, a space or any of # % / : ? @ [
                    // \ ] makes the host invalid; result is still null at this point.
                    if (Intrinsics.compare((int) c, 31) <= 0 || Intrinsics.compare((int) c, 127) >= 0 || StringsKt.indexOf(" #%/:?@[\\]", c, 0, false) != -1) {
                        return result;
                    }
                }
                // Only reached when every character has passed the check.
                result = lowerCase;
            } catch (IllegalArgumentException unused) {
            }
            return result;
        }
    }

    /**
     * Returns the caller's own selection callback from one that the wrapper below produced, by way
     * of TextViewCompat.
     */
    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    /**
     * Wraps a custom text-selection callback for the given view via TextViewCompat, which takes
     * the view as its first argument.
     */
    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    /**
     * Appends one element to a string being joined: a transform, when given, decides the text;
     * otherwise character sequences and characters are appended as they are, and anything else
     * through String.valueOf.
     */
    public static void appendValue(StringBuilder sb, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(element));
        } else if (element == null ? true : element instanceof CharSequence) {
            // With no transform a null element lands here and StringBuilder appends the text null.
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append((CharSequence) String.valueOf(element));
        }
    }

    /**
     * Compares byteCount bytes of a from aOffset with b from bOffset. Nothing checks bounds here;
     * the caller must make sure both ranges fit, or an ArrayIndexOutOfBoundsException follows. A
     * count of 0 returns true.
     */
    public static final boolean rangeEquals(int aOffset, int bOffset, int byteCount, byte[] a, byte[] b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative when either is, catching both in one test.
        // Comparing size - offset with byteCount avoids the overflow offset + byteCount could hit.
        // With size 10, offset 8 and count 3 only 2 bytes remain, so it throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * Builds an emoji config that loads the emoji font from a font provider belonging to a system
     * app, or returns null when no such provider exists or its package cannot be read.
     */
    public static FontRequestEmojiCompatConfig createDefaultEmojiConfig(Context context) {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper helper;
        // The API 28 helper is picked from Android P on and the plain one before; the choice only
        // changes how signing signatures are read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            helper = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28();
        } else {
            helper = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
        }
        PackageManager packageManager = context.getPackageManager();
        CompatUtils.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        // Lists content providers registered for the emoji-font intent action; flags 0 asks for no
        // extra filtering.
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        ProviderInfo providerInfo;
        // Pick the first provider that belongs to a system app
        while (true) {
            if (!it.hasNext()) {
                providerInfo = null;
                break;
            }
            providerInfo = it.next().providerInfo;
            // Entries without provider info, or whose app lacks the system flag, are skipped; if
            // none qualifies, providerInfo is null after the loop.
            if (providerInfo != null) {
                ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    break;
                }
            }
        }
        FontRequest fontRequest = null;
        if (providerInfo != null) {
            try {
                String authority = providerInfo.authority;
                String packageName = providerInfo.packageName;
                // The provider package's signatures become the certificates the font request
                // checks the provider against.
                Signature[] signatures = helper.getSigningSignatures(packageManager, packageName);
                ArrayList certificates = new ArrayList();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                // All signatures go in as one certificate set wrapped in a single-element list,
                // the shape FontRequest takes; the third argument is the query naming the font.
                fontRequest = new FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(certificates));
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is logged as an error that should not happen, and the method
                // then returns null.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                fontRequest = null;
            }
        }
        return fontRequest != null ? new FontRequestEmojiCompatConfig(context, fontRequest) : null;
    }

    /**
     * Parses the IPv6 text input[pos, limit) into a 16-byte address, returning null on any syntax
     * error. It accepts groups of 1 to 4 hex digits, at most one :: and an embedded dotted IPv4
     * tail.
     */
    public static final InetAddress decodeIpv6(String input, int pos, int limit) {
        int i = pos;
        // Starts zeroed, so the bytes that :: stands for are already zero.
        byte[] address = new byte[16];
        // b is the next byte to fill; compress is the byte index just after the group reserved by
        // ::, or -1 if there is none; groupOffset is where the current group's text starts.
        int b = 0;
        int compress = -1;
        int groupOffset = -1;
        while (i < limit) {
            // All 16 bytes are filled yet text remains, so the address is too long.
            if (b == 16) {
                return null;
            }
            int afterDoubleColon = i + 2;
            if (afterDoubleColon <= limit && StringsKt.startsWith(input, "::", i, false)) {
                // :: may appear once; a second one makes the address invalid.
                if (compress != -1) {
                    return null;
                }
                // Reserves one zero group for :: and records the byte index after it; the shift at
                // the end moves whatever follows to the tail of the address.
                b += 2;
                compress = b;
                // Text ending in :: leaves nothing more to read, as in 1::.
                if (afterDoubleColon == limit) {
                    break;
                }
                groupOffset = afterDoubleColon;
            } else {
                // Groups after the first must be preceded by a single colon; the very first group
                // needs none.
                if (b != 0) {
                    if (!StringsKt.startsWith(input, ":", i, false)) {
                        // A dot after a group means that group was really the first IPv4 octet.
                        if (StringsKt.startsWith(input, ".", i, false)) {
                            // An embedded IPv4 address replaces the group that was just read
                            int ipv4Offset = b - 2;
                            // Re-reads from the start of that group's text, writing four octets
                            // over the two bytes just stored plus the next two.
                            int ipv4Index = ipv4Offset;
                            int octetStart = groupOffset;
                            while (octetStart < limit) {
                                // Octets would run past the 16 bytes.
                                if (ipv4Index == 16) {
                                    return null;
                                }
                                // Every octet after the first must be preceded by a dot.
                                if (ipv4Index != ipv4Offset) {
                                    if (input.charAt(octetStart) != '.') {
                                        return null;
                                    }
                                    octetStart++;
                                }
                                int octetEnd = octetStart;
                                int octet = 0;
                                while (octetEnd < limit) {
                                    char c = input.charAt(octetEnd);
                                    if (Intrinsics.compare((int) c, 48) < 0 || Intrinsics.compare((int) c, 57) > 0) {
                                        break;
                                    }
                                    // A digit after a leading 0, as in 01, is a leading zero and
                                    // is rejected.
                                    if (octet == 0 && octetStart != octetEnd) {
                                        return null;
                                    }
                                    octet = (octet * 10) + c - 48;
                                    // Octets above 255 are invalid; checking after each digit
                                    // stops the value from growing further.
                                    if (octet > 255) {
                                        return null;
                                    }
                                    octetEnd++;
                                }
                                // An empty octet, as in 1..2, is invalid.
                                if (octetEnd - octetStart == 0) {
                                    return null;
                                }
                                address[ipv4Index] = (byte) octet;
                                ipv4Index++;
                                octetStart = octetEnd;
                            }
                            if (ipv4Index == b + 2) {
                                b += 2;
                                break;
                            }
                        }
                        // Any other character after a group, or a malformed IPv4 tail, makes the
                        // whole address invalid.
                        return null;
                    }
                    // Steps over the separating colon.
                    i++;
                }
                groupOffset = i;
            }
            // Reads hex digits of the next group until the first non-hex character.
            i = groupOffset;
            int value = 0;
            while (i < limit) {
                int hexDigit = Util.parseHexDigit(input.charAt(i));
                if (hexDigit == -1) {
                    break;
                }
                value = (value << 4) + hexDigit;
                i++;
            }
            int groupLength = i - groupOffset;
            // A group needs 1 to 4 hex digits; 12345 or an empty group fails.
            if (groupLength == 0 || groupLength > 4) {
                return null;
            }
            int lowByteIndex = b + 1;
            // Stores the group big-endian: 0xdb8 becomes the bytes 0x0d and 0xb8.
            address[b] = (byte) ((value >>> 8) & 255);
            b += 2;
            address[lowByteIndex] = (byte) (value & 255);
        }
        // Fewer than 16 bytes is only valid when :: supplies the missing zeros.
        if (b != 16) {
            if (compress == -1) {
                return null;
            }
            // Moves the groups written after :: to the end and zeroes the gap. For ::1, b is 4 and
            // compress is 2: bytes 2 to 3 move to 14 to 15 and bytes 2 to 13 are cleared.
            int tailLength = b - compress;
            System.arraycopy(address, compress, address, 16 - tailLength, tailLength);
            Arrays.fill(address, compress, (16 - b) + compress, (byte) 0);
        }
        try {
            // getByAddress only rejects arrays of illegal length, and this one always has 16
            // bytes.
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            // The checked exception is rethrown unchanged through sneakyThrow, so callers see the
            // UnknownHostException itself.
            throw sneakyThrow(e);
        }
    }

    /**
     * Fetches a small text document over HTTP or HTTPS with a GET and returns it as a string, or
     * null for a blank or non-HTTP URL, an unsuccessful response, a missing body, a body over 1
     * MiB or a failure during the call.
     */
    public static String fetchText(String url) {
        if (url == null) {
            url = null;
        } else {
            url = StringsKt.trim(url).toString();
        }
        // Null and whitespace-only URLs both end up empty and return null.
        if (url == null) {
            url = "";
        }
        if (url.length() == 0) {
            return null;
        }
        // The scheme is the text before the first colon, lowercased; a URL without a colon gives
        // an empty scheme and is rejected.
        String scheme = StringsKt.substringBefore(url, ':', "").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return null;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Every request carries the same fixed User-Agent header naming the app.
        requestBuilder.header("User-Agent", "SampleCast/1.0");
        Request request = requestBuilder.build();
        try {
            OkHttpClient client = HttpClientHolder.getClient();
            client.getClass();
            // execute() runs the call synchronously on the calling thread.
            Response response = client.newCall(request).execute();
            try {
                // The response is closed on every return path through closeFinally, and also when
                // an exception escapes from the block.
                if (!response.isSuccessful()) {
                    CloseableKt.closeFinally(response, null);
                    return null;
                }
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    CloseableKt.closeFinally(response, null);
                    return null;
                } else if (responseBody.contentLength() > 1048576L) {
                    // A declared length over 1 MiB (1048576 bytes) is refused before reading. The
                    // header may be absent, giving -1, so the size is checked again after reading.
                    CloseableKt.closeFinally(response, null);
                    return null;
                } else {
                    byte[] bytes = responseBody.bytes();
                    // Catches oversized bodies that declared no length.
                    if (bytes.length > 1048576) {
                        CloseableKt.closeFinally(response, null);
                        return null;
                    }
                    // Always decoded as UTF-8, whatever charset the response headers name.
                    String text = new String(bytes, Charsets.UTF_8);
                    CloseableKt.closeFinally(response, null);
                    return text;
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(response, th);
                throw th;
            }
        } catch (Exception unused) {
            // Any exception from executing the call or reading the body gives null instead of
            // propagating.
            return null;
        }
    }

    /**
     * Builds an OkHttp Handshake record from a completed SSL session: cipher suite, TLS version,
     * and the peer and local certificate chains.
     */
    public static Handshake handshakeFromSession(SSLSession session) throws IOException {
        List peerCertificateList;
        List emptyList = EmptyList.INSTANCE;
        String cipherSuite = session.getCipherSuite();
        // A session without a cipher suite throws IllegalStateException.
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        } else if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
            // The null cipher suites mean no real handshake took place, reported as an
            // IOException.
            throw new IOException("cipherSuite == ".concat(cipherSuite));
        } else {
            // forJavaName maps the JSSE suite name to OkHttp's CipherSuite value.
            CipherSuite suite = CipherSuite.Companion.forJavaName(cipherSuite);
            String protocol = session.getProtocol();
            if (protocol != null) {
                // NONE as the protocol likewise means no negotiated TLS version.
                if ("NONE".equals(protocol)) {
                    throw new IOException("tlsVersion == NONE");
                }
                TlsVersion tlsVersion = PodcastUtils.tlsVersionForJavaName(protocol);
                try {
                    // Peer certificates are copied into an immutable list; an unverified peer
                    // throws SSLPeerUnverifiedException, which is treated as having no
                    // certificates.
                    Certificate[] peerCertificates = session.getPeerCertificates();
                    if (peerCertificates != null) {
                        peerCertificateList = Util.immutableListOf(Arrays.copyOf(peerCertificates, peerCertificates.length));
                    } else {
                        peerCertificateList = emptyList;
                    }
                } catch (SSLPeerUnverifiedException unused) {
                    peerCertificateList = emptyList;
                }
                Certificate[] localCertificates = session.getLocalCertificates();
                if (localCertificates != null) {
                    // Local certificates are null when none were sent; the empty list is kept
                    // then.
                    emptyList = Util.immutableListOf(Arrays.copyOf(localCertificates, localCertificates.length));
                }
                return Handshake.get(tlsVersion, suite, peerCertificateList, emptyList);
            }
            // A null protocol throws IllegalStateException.
            throw new IllegalStateException("tlsVersion == null");
        }
    }

    /**
     * Checks a Content-Type style string and then builds the MediaType with OkHttp. The
     * type/subtype must open the string and each following parameter must begin with a semicolon;
     * anything else throws IllegalArgumentException naming the offending remainder.
     */
    public static MediaType parseMediaType(String input) {
        Intrinsics.checkNotNullParameter(input, "<this>");
        Matcher typeSubtype = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)").matcher(input);
        // lookingAt anchors the match at the start without requiring it to cover the whole string;
        // the rest is checked as parameters.
        if (typeSubtype.lookingAt()) {
            String type = typeSubtype.group(1);
            Intrinsics.checkNotNullExpressionValue(type, "typeSubtype.group(1)");
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            Intrinsics.checkNotNullExpressionValue(type.toLowerCase(locale), "this as java.lang.String).toLowerCase(locale)");
            String subtype = typeSubtype.group(2);
            Intrinsics.checkNotNullExpressionValue(subtype, "typeSubtype.group(2)");
            Intrinsics.checkNotNullExpressionValue(subtype.toLowerCase(locale), "this as java.lang.String).toLowerCase(locale)");
            ArrayList parameterNamesAndValues = new ArrayList();
            // Matches one parameter at the current position: a semicolon, optional whitespace, and
            // optionally name=value, where value is a token or a double-quoted string.
            Matcher parameter = Pattern.compile(";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|\"([^\"]*)\"))?").matcher(input);
            int end = typeSubtype.end();
            while (end < input.length()) {
                parameter.region(end, input.length());
                if (parameter.lookingAt()) {
                    String name = parameter.group(1);
                    // A bare semicolon with no name, as in text/plain;, is stepped over.
                    if (name == null) {
                        end = parameter.end();
                    } else {
                        String value = parameter.group(2);
                        // Group 2 is the token form; when absent, the quoted form in group 3 is
                        // used.
                        if (value == null) {
                            value = parameter.group(3);
                        } else if (StringsKt.startsWith(value, "'", false) && value.endsWith("'") && value.length() > 2) {
                            // A token wrapped in single quotes and longer than two characters
                            // loses the quotes: 'utf-8' becomes utf-8.
                            value = value.substring(1, value.length() - 1);
                            Intrinsics.checkNotNullExpressionValue(value, "this as java.lang.String…ing(startIndex, endIndex)");
                        }
                        parameterNamesAndValues.add(name);
                        parameterNamesAndValues.add(value);
                        end = parameter.end();
                    }
                } else {
                    // Text that does not begin a parameter is rejected; for text/html; =x the
                    // semicolon and space are consumed and the remaining =x is reported.
                    String substring = input.substring(end);
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                    throw new IllegalArgumentException(("Parameter is not formatted correctly: \"" + substring + "\" for: \"" + input + '\"').toString());
                }
            }
            // OkHttp parses the full string again to build the result.
            return MediaType.get(input);
        }
        throw new IllegalArgumentException(("No subtype found for: \"" + input + '\"').toString());
    }

    /**
     * Returns the overscroll edge's current stretch distance on API 31 and later, where EdgeEffect
     * has one; older releases report 0.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectCompat.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    /**
     * Reads the platform's emoji consistency set by reflection. Any failure, a null result or an
     * element that is not an int[] gives an empty set, so callers only ever get int arrays.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke(null, new Object[0]);
            if (result == null) {
                return Collections.emptySet();
            }
            Set set = (Set) result;
            Iterator it = set.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * Produces the PrecomputedText parameters that match how the view lays out text, so
     * precomputed text fits the view.
     */
    public static PrecomputedTextCompat.Params createTextDirectionParams(TextView textView) {
        TextDirectionHeuristic textDirectionHeuristic;
        int hyphenationFrequency;
        int breakStrategy;
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 28 TextViewCompat reads the params straight from the view.
        if (sdkInt >= Build.VERSION_CODES.P) {
            return TextViewCompat.getTextMetricsParams(textView);
        }
        // A copy of the view's paint, so later changes to the view do not alter the params.
        TextPaint textPaint = new TextPaint(textView.getPaint());
        // Defaults are 1 for break strategy and hyphenation from API 23 and 0 before; from API 23
        // they are then replaced by the view's own values, so the defaults only stand on older
        // releases.
        if (sdkInt >= Build.VERSION_CODES.M) {
            hyphenationFrequency = 1;
            breakStrategy = 1;
        } else {
            breakStrategy = 0;
            hyphenationFrequency = 0;
        }
        TextDirectionHeuristic textDirectionHeuristic2 = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (sdkInt >= Build.VERSION_CODES.M) {
            breakStrategy = textView.getBreakStrategy();
            hyphenationFrequency = textView.getHyphenationFrequency();
        }
        // Password fields are always laid out left to right.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else if (sdkInt >= Build.VERSION_CODES.P && (textView.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            byte directionality = Character.getDirectionality(android.icu.text.DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                textDirectionHeuristic = TextDirectionHeuristics.RTL;
            } else {
                textDirectionHeuristic = TextDirectionHeuristics.LTR;
            }
        } else {
            // Layout direction only matters in the default case, where the view's text direction
            // does not pick a heuristic itself.
            int rtlLayout = textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : 0;
            switch (textView.getTextDirection()) {
                case View.TEXT_DIRECTION_ANY_RTL:
                    textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case View.TEXT_DIRECTION_LTR:
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                    break;
                case View.TEXT_DIRECTION_RTL:
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                case View.TEXT_DIRECTION_LOCALE:
                    textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_LTR:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
                case View.TEXT_DIRECTION_FIRST_STRONG_RTL:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                // Inherit and other values use first-strong detection, falling back to the view's
                // layout direction when no strong character decides.
                default:
                    if (rtlLayout == 0) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    } else {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    }
            }
        }
        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * Identifies an AssertionError that has a cause and whose message mentions a failed
     * getsockname call; if either is missing it returns false.
     */
    public static final boolean isGetsocknameError(AssertionError assertionError) {
        if (assertionError.getCause() == null) {
            return false;
        }
        String message = assertionError.getMessage();
        return message != null && StringsKt.contains(message, "getsockname failed", false);
    }

    /**
     * Reports whether app-level tracing is on, preferring Trace.isEnabled and falling back to
     * reflection on isTagEnabled.
     */
    public static boolean isTraceEnabled() {
        try {
            // The direct call is only tried while no reflective method is cached; when the method
            // or class is missing, the error is caught and reflection is used instead.
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
        }
        boolean enabled = false;
        try {
            // Tag value and method are looked up once and kept in the static fields for later
            // calls.
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
            }
            // A static method, so the receiver is null; the tag is boxed into the argument array.
            Object result = isTagEnabledMethod.invoke(null, new Object[]{Long.valueOf(traceTagApp)});
            return ((Boolean) result).booleanValue();
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled is unwrapped: runtime exceptions are
            // rethrown as they are, anything else is wrapped in a RuntimeException.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            // Other reflection failures are logged at verbose level and reported as tracing off.
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return enabled;
        }
    }

    /**
     * Downloads the recommended-podcasts JSON from a fixed address and parses it with
     * parseCategories. Unlike fetchText it throws: IOException for a non-success status, with the
     * code in the message, or for a missing body, and JSONException for malformed JSON.
     */
    public static List fetchRecommendedPodcasts(Context context) throws IOException, JSONException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://assets.example/samplecast/recommended.json");
        requestBuilder.header("User-Agent", "SampleCast/1.0");
        Request request = requestBuilder.build();
        OkHttpClient client = HttpClientHolder.getClient();
        client.getClass();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("服务器返回 HTTP " + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // string() reads the whole body into memory; no size cap applies here.
                List categories = parseCategories(new JSONObject(responseBody.string()));
                CloseableKt.closeFinally(response, null);
                return categories;
            }
            throw new IOException("服务器未返回内容");
        } catch (Throwable th) {
            // The response is closed before any exception propagates, as it is on the success path
            // above.
            CloseableKt.closeFinally(response, th);
            throw th;
        }
    }

    /**
     * Feeds a pull into the edge effect and returns how much of it was used. From API 31 the
     * effect may consume less than requested; older releases consume all of it, so deltaDistance
     * itself is returned.
     */
    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectCompat.onPullDistance(edgeEffect, deltaDistance, displacement);
        }
        EdgeEffectCompat.onPull(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Parses an RSS podcast feed in one forward pass into a Podcast with its episodes. Channel
     * fields are collected while no item is open; each item's fields go into an RssItem that
     * becomes an Episode at the item's end tag. Relative URLs are resolved against feedUrl. Throws
     * IOException when no channel element appears, or when there is neither a title nor any
     * episode.
     */
    public static Podcast parseRssFeed(InputStream inputStream, String feedUrl) throws IOException, XmlPullParserException {
        Intrinsics.checkNotNullParameter(inputStream, "input");
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace processing is off, so prefixed names such as itunes:duration are matched as
        // literal strings.
        factory.setNamespaceAware(false);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser work it out from the XML declaration or the content.
        parser.setInput(inputStream, null);
        ArrayList episodes = new ArrayList();
        int eventType = parser.getEventType();
        // Non-null exactly while inside an item element; it decides whether a start tag is read as
        // an item field or a channel field.
        RssItem rssItem = null;
        // Channel image, link, title, itunes:author, managingEditor, first item author, description, itunes:summary
        String imageUrl = "";
        String link = "";
        String title = "";
        String itunesAuthor = "";
        String channelAuthor = "";
        String itemAuthor = "";
        String description = "";
        String summary = "";
        // Records whether a channel element was seen; without one the document is rejected at the
        // end.
        boolean hasChannel = false;
        // True between the channel image's start and end tags, so that image's title, link and
        // description are not taken as channel fields.
        boolean inImage = false;
        for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            // Reset for every event. For an item end tag it receives the publication time in
            // milliseconds, for an enclosure start tag its byte length; 0 stands for unknown.
            long parsedLong = 0;
            if (eventType != XmlPullParser.START_TAG) {
                if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (Intrinsics.areEqual(name, "item")) {
                        // An item end tag without an open RssItem is ignored.
                        if (rssItem != null) {
                            String content = rssItem.contentEncoded;
                            // The episode body prefers content:encoded, then description, then
                            // itunes:summary.
                            if (StringsKt.isBlank(content)) {
                                content = rssItem.description;
                                if (StringsKt.isBlank(content)) {
                                    content = rssItem.summary;
                                }
                            }
                            // Plain text goes to the episode description, while the trimmed markup
                            // is kept as descriptionHtml below.
                            String plainDescription = TextFormats.toPlainText(content);
                            String guid = rssItem.guid;
                            // Without a guid the enclosure URL serves as the episode identifier.
                            if (StringsKt.isBlank(guid)) {
                                guid = rssItem.enclosureUrl;
                            }
                            String episodeTitle = TextFormats.toPlainText(rssItem.title);
                            String date = rssItem.pubDate;
                            // An updated or published date is the fallback for a missing pubDate.
                            if (StringsKt.isBlank(date)) {
                                date = rssItem.updated;
                            }
                            String dateText = StringsKt.trim(date).toString();
                            if (dateText.length() != 0) {
                                // Offsets are first rewritten with OFFSET_PATTERN; then ISO
                                // formats are tried in UTC and, if none matches, RFC formats with
                                // no fixed zone. The first format that parses wins; if none does,
                                // the time stays 0.
                                String normalizedDate = TextFormats.OFFSET_PATTERN.replace(dateText, "$1$2");
                                Number publishedAt = null;
                                // The UTC "Z" forms go first, as "yyyy-MM-dd" would take their date and drop the time.
                                Iterator isoFormats = TextFormats.ISO_DATE_FORMATS.iterator();
                                while (publishedAt == null && isoFormats.hasNext()) {
                                    publishedAt = TextFormats.parseDate(normalizedDate, (String) isoFormats.next(), TimeZone.getTimeZone("UTC"));
                                }
                                if (publishedAt == null) {
                                    Iterator rfcFormats = TextFormats.RFC_DATE_FORMATS.iterator();
                                    while (publishedAt == null && rfcFormats.hasNext()) {
                                        publishedAt = TextFormats.parseDate(normalizedDate, (String) rfcFormats.next(), null);
                                    }
                                }
                                if (publishedAt != null) {
                                    parsedLong = publishedAt.longValue();
                                }
                            }
                            // Duration is either plain seconds or "mm:ss" / "hh:mm:ss"
                            String durationText = StringsKt.trim(rssItem.duration).toString();
                            int durationSeconds = 0;
                            if (durationText.length() != 0) {
                                int firstNonDigit = 0;
                                while (firstNonDigit < durationText.length() && Character.isDigit(durationText.charAt(firstNonDigit))) {
                                    firstNonDigit++;
                                }
                                // All digits means whole seconds, so 3600 gives 3600; a value too
                                // large for int gives 0.
                                if (firstNonDigit >= durationText.length()) {
                                    Integer wholeSeconds = StringsKt.toIntOrNull(durationText);
                                    durationSeconds = wholeSeconds != null ? wholeSeconds.intValue() : 0;
                                } else {
                                    // Otherwise the text is split on colons, and every part must
                                    // be an integer after trimming or the duration stays 0.
                                    String[] separators = {":"};
                                    List parts = StringsKt.split(durationText, separators, false, 0);
                                    ArrayList numbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                                    boolean valid = true;
                                    Iterator partIterator = parts.iterator();
                                    while (partIterator.hasNext()) {
                                        Integer number = StringsKt.toIntOrNull(StringsKt.trim((String) partIterator.next()).toString());
                                        if (number == null) {
                                            valid = false;
                                            break;
                                        }
                                        numbers.add(number);
                                    }
                                    if (valid) {
                                        int size = numbers.size();
                                        // Two parts are mm:ss, so 45:30 gives 2730; three are
                                        // hh:mm:ss, so 1:02:03 gives 3723. Any other count, or
                                        // text such as 12.5, gives 0.
                                        if (size == 2) {
                                            durationSeconds = (((Number) numbers.get(0)).intValue() * 60) + ((Number) numbers.get(1)).intValue();
                                        } else if (size == 3) {
                                            durationSeconds = (((Number) numbers.get(0)).intValue() * 3600) + (((Number) numbers.get(1)).intValue() * 60) + ((Number) numbers.get(2)).intValue();
                                        }
                                    }
                                }
                            }
                            // Enclosure, chapters, transcript and image URLs are resolved against
                            // the feed URL by RssItem.resolveUrl.
                            String audioUrl = RssItem.resolveUrl(feedUrl, rssItem.enclosureUrl);
                            String episodeLink = rssItem.link;
                            String descriptionHtml = StringsKt.trim(content).toString();
                            String chaptersUrl = RssItem.resolveUrl(feedUrl, rssItem.chaptersUrl);
                            String transcriptUrl = RssItem.resolveUrl(feedUrl, rssItem.transcriptUrl);
                            // Inline chapters are sorted with the shared comparator before being
                            // stored.
                            List inlineChapters = CollectionsKt.sortedWith(rssItem.chapters, new SortComparator(6));
                            long enclosureBytes = rssItem.enclosureLength;
                            String episodeImageUrl = RssItem.resolveUrl(feedUrl, rssItem.imageUrl);
                            // Episodes are kept in document order.
                            episodes.add(new Episode(guid, episodeTitle, plainDescription, parsedLong, durationSeconds, audioUrl, episodeLink, descriptionHtml, chaptersUrl, transcriptUrl, inlineChapters, enclosureBytes, episodeImageUrl));
                        }
                        // Clearing the item sends later start tags back to the channel branch.
                        rssItem = null;
                    } else if (Intrinsics.areEqual(name, "image")) {
                        inImage = false;
                    }
                }
            } else if (Intrinsics.areEqual(parser.getName(), "item")) {
                // A fresh RssItem starts empty; its fields are filled by the child tags that
                // follow.
                rssItem = new RssItem();
            } else if (rssItem != null) {
                String name = parser.getName();
                if (name != null) {
                    // Dispatches on the name's hashCode and confirms with equals, as different
                    // names can share a hash; elements not listed fall to default and are ignored.
                    switch (name.hashCode()) {
                        case -2003184260:
                            if (name.equals("podcast:chapters")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                // Only the first chapters link counts; podcast:chapters and
                                // podlove:chapters share one slot, and whichever appears first
                                // wins.
                                if (StringsKt.isBlank(rssItem.chaptersUrl)) {
                                    rssItem.chaptersUrl = url;
                                }
                                // Any text inside the element is consumed and discarded so the
                                // parser stands on its end tag; an empty-element tag has none to
                                // read.
                                if (!parser.isEmptyElementTag()) {
                                    readText(parser);
                                }
                            }
                            break;
                        case -1988507599:
                            if (name.equals("dc:creator")) {
                                String author = readText(parser);
                                // dc:creator and itunes:author inside items feed a fallback author
                                // for the whole feed, taken from the first non-blank one.
                                if (StringsKt.isBlank(itemAuthor)) {
                                    itemAuthor = author;
                                }
                            }
                            break;
                        case -1724546052:
                            if (name.equals("description")) {
                                rssItem.description = readText(parser);
                            }
                            break;
                        case -1244570867:
                            if (name.equals("content:encoded")) {
                                rssItem.contentEncoded = readText(parser);
                            }
                            break;
                        case -997075754:
                            if (name.equals("media:thumbnail")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                // media:thumbnail, media:content and itunes:image compete for the
                                // episode image; the first non-blank URL is kept.
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = url;
                                }
                            }
                            break;
                        case -984837463:
                            if (name.equals("podlove:chapters")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                if (StringsKt.isBlank(rssItem.chaptersUrl)) {
                                    rssItem.chaptersUrl = url;
                                }
                                if (!parser.isEmptyElementTag()) {
                                    readText(parser);
                                }
                            }
                            break;
                        case -503403805:
                            if (name.equals("media:content")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = url;
                                }
                            }
                            break;
                        case -325871213:
                            if (name.equals("psc:chapter")) {
                                String start = parser.getAttributeValue(null, "start");
                                if (start == null) {
                                    start = "";
                                }
                                String chapterTitle = parser.getAttributeValue(null, "title");
                                if (chapterTitle == null) {
                                    chapterTitle = "";
                                }
                                // Start is a timestamp, or else whole seconds
                                Long startMs = PodcastUtils.parseChapterDuration(start);
                                if (startMs == null) {
                                    Long seconds = StringsKt.toLongOrNull(StringsKt.trim(start).toString());
                                    // Whole seconds must be non-negative; 90 gives 90000 ms. A
                                    // start that neither form accepts drops the chapter.
                                    if (seconds != null && seconds.longValue() >= 0) {
                                        startMs = Long.valueOf(seconds.longValue() * 1000);
                                    }
                                }
                                if (startMs != null) {
                                    rssItem.chapters.add(new Chapter(startMs.longValue(), StringsKt.trim(chapterTitle).toString(), ChapterSource.RSS));
                                }
                                if (!parser.isEmptyElementTag()) {
                                    readText(parser);
                                }
                            }
                            break;
                        case -236564405:
                            if (name.equals("pubDate")) {
                                rssItem.pubDate = readText(parser);
                            }
                            break;
                        case -234430277:
                            if (name.equals("updated")) {
                                rssItem.updated = readText(parser);
                            }
                            break;
                        case 3184265:
                            if (name.equals("guid")) {
                                rssItem.guid = readText(parser);
                            }
                            break;
                        case 3321850:
                            if (name.equals("link")) {
                                rssItem.link = readText(parser);
                            }
                            break;
                        case 110371416:
                            if (name.equals("title")) {
                                rssItem.title = readText(parser);
                            }
                            break;
                        case 531809116:
                            if (name.equals("itunes:duration")) {
                                rssItem.duration = readText(parser);
                            }
                            break;
                        case 581781651:
                            if (name.equals("itunes:image")) {
                                String href = parser.getAttributeValue(null, "href");
                                if (href == null) {
                                    href = "";
                                }
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = href;
                                }
                            }
                            break;
                        case 634284371:
                            if (name.equals("itunes:author")) {
                                String author = readText(parser);
                                if (StringsKt.isBlank(itemAuthor)) {
                                    itemAuthor = author;
                                }
                            }
                            break;
                        case 1271814366:
                            if (name.equals("itunes:summary")) {
                                rssItem.summary = readText(parser);
                            }
                            break;
                        case 1432853874:
                            if (name.equals("enclosure")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                // Only the first enclosure of an item is used, together with its
                                // length.
                                if (StringsKt.isBlank(rssItem.enclosureUrl)) {
                                    rssItem.enclosureUrl = url;
                                    String length = parser.getAttributeValue(null, "length");
                                    if (length != null) {
                                        String lengthText = StringsKt.trim(length).toString();
                                        if (lengthText != null) {
                                            Long parsedLength = StringsKt.toLongOrNull(lengthText);
                                            // The length attribute counts only as a positive
                                            // integer; otherwise the length stays 0, since
                                            // parsedLong was reset for this event.
                                            if (parsedLength != null && parsedLength.longValue() > 0) {
                                                parsedLong = parsedLength.longValue();
                                            }
                                        }
                                    }
                                    rssItem.enclosureLength = parsedLong;
                                }
                            }
                            break;
                        case 1447404014:
                            // published shares the updated slot, so whichever of the two tags
                            // comes later in the document wins.
                            if (name.equals("published")) {
                                rssItem.updated = readText(parser);
                            }
                            break;
                        case 1634314732:
                            if (name.equals("podcast:transcript")) {
                                String url = parser.getAttributeValue(null, "url");
                                if (url == null) {
                                    url = "";
                                }
                                if (StringsKt.isBlank(rssItem.transcriptUrl)) {
                                    rssItem.transcriptUrl = url;
                                }
                                if (!parser.isEmptyElementTag()) {
                                    readText(parser);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Channel-level fields, read only while no item is open.
                String name = parser.getName();
                if (name != null) {
                    switch (name.hashCode()) {
                        case -1724546052:
                            // Channel title, link, description, summary, author and managing
                            // editor are skipped inside the channel image; as plain assignments, a
                            // later occurrence replaces an earlier one.
                            if (name.equals("description") && !inImage) {
                                description = readText(parser);
                            }
                            break;
                        case -998027025:
                            if (name.equals("managingEditor") && !inImage) {
                                channelAuthor = readText(parser);
                            }
                            break;
                        case 116079:
                            // The image's url child is taken only if no channel image has been
                            // found yet.
                            if (name.equals("url") && inImage && StringsKt.isBlank(imageUrl)) {
                                imageUrl = readText(parser);
                            }
                            break;
                        case 3321850:
                            if (name.equals("link") && !inImage) {
                                link = readText(parser);
                            }
                            break;
                        case 100313435:
                            if (name.equals("image")) {
                                inImage = true;
                            }
                            break;
                        case 110371416:
                            if (name.equals("title") && !inImage) {
                                title = readText(parser);
                            }
                            break;
                        case 581781651:
                            if (name.equals("itunes:image")) {
                                // itunes:image replaces any image found so far; a missing href
                                // clears it to empty, which lets a later image url fill it.
                                imageUrl = parser.getAttributeValue(null, "href");
                                if (imageUrl == null) {
                                    imageUrl = "";
                                }
                            }
                            break;
                        case 634284371:
                            if (name.equals("itunes:author") && !inImage) {
                                itunesAuthor = readText(parser);
                            }
                            break;
                        case 738950403:
                            if (name.equals("channel")) {
                                hasChannel = true;
                            }
                            break;
                        case 1271814366:
                            if (name.equals("itunes:summary") && !inImage) {
                                summary = readText(parser);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // A document without a channel element is not treated as a feed.
        if (!hasChannel) {
            throw new IOException("无法识别该地址的订阅格式");
        }
        // An untitled channel is still accepted when it has episodes.
        if (StringsKt.isBlank(title) && episodes.isEmpty()) {
            throw new IOException("未在订阅内容中找到播客信息");
        }
        String podcastTitle = TextFormats.toPlainText(title);
        // Author priority: channel itunes:author, then managingEditor, then the first item author.
        if (!StringsKt.isBlank(itunesAuthor)) {
            channelAuthor = itunesAuthor;
        }
        String podcastAuthor = TextFormats.toPlainText(!StringsKt.isBlank(channelAuthor) ? channelAuthor : itemAuthor);
        // The channel description falls back to itunes:summary.
        String podcastDescription = TextFormats.toPlainText(StringsKt.isBlank(description) ? summary : description);
        if (StringsKt.isBlank(imageUrl)) {
            imageUrl = "";
        } else {
            try {
                // A relative image path is resolved against the feed URL's location; if the URI
                // cannot be built or resolved, the raw value is kept.
                imageUrl = new URI(feedUrl).resolve(imageUrl).toString();
            } catch (Exception unused) {
            }
        }
        return new Podcast(feedUrl, podcastTitle, podcastAuthor, podcastDescription, imageUrl, link, episodes);
    }

    /**
     * Turns the recommendations JSON into categories of podcast items. A missing categories array
     * gives an empty list; entries that are not objects, podcasts with a blank feedUrl and
     * categories left without podcasts are dropped. Missing string fields become empty through
     * optString.
     */
    public static List parseCategories(JSONObject json) {
        JSONArray categoriesJson = json.optJSONArray("categories");
        if (categoriesJson == null) {
            return EmptyList.INSTANCE;
        }
        int categoryLength = categoriesJson.length();
        ArrayList categories = new ArrayList(categoryLength);
        int categoryCount = categoriesJson.length();
        for (int i = 0; i < categoryCount; i++) {
            // optJSONObject returns null for entries that are not objects, and those are skipped.
            JSONObject categoryJson = categoriesJson.optJSONObject(i);
            if (categoryJson != null) {
                JSONArray podcastsJson = categoryJson.optJSONArray("podcasts");
                if (podcastsJson != null) {
                    int podcastLength = podcastsJson.length();
                    ArrayList items = new ArrayList(podcastLength);
                    int podcastCount = podcastsJson.length();
                    for (int j = 0; j < podcastCount; j++) {
                        JSONObject podcastJson = podcastsJson.optJSONObject(j);
                        if (podcastJson != null) {
                            String feedUrl = podcastJson.optString("feedUrl");
                            Intrinsics.checkNotNull(feedUrl);
                            if (!StringsKt.isBlank(feedUrl)) {
                                String title = podcastJson.optString("title");
                                Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                                String author = podcastJson.optString("author");
                                Intrinsics.checkNotNullExpressionValue(author, "optString(...)");
                                String description = podcastJson.optString("description");
                                Intrinsics.checkNotNullExpressionValue(description, "optString(...)");
                                String imageUrl = podcastJson.optString("imageUrl");
                                Intrinsics.checkNotNullExpressionValue(imageUrl, "optString(...)");
                                String link = podcastJson.optString("link");
                                Intrinsics.checkNotNullExpressionValue(link, "optString(...)");
                                items.add(new Item(feedUrl, title, author, description, imageUrl, link));
                            }
                        }
                    }
                    // A category is kept only if at least one podcast in it survived the
                    // filtering.
                    if (!items.isEmpty()) {
                        String id = categoryJson.optString("id");
                        Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                        String name = categoryJson.optString("name");
                        Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                        categories.add(new Category(id, name, items));
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Reads a JSON chapters document: an object whose chapters array holds entries with startTime
     * in seconds and a title. Throws JSONException if the text is not a JSON object; a missing
     * array gives an empty list.
     */
    public static List parseChapters(String json) throws JSONException {
        JSONArray chaptersJson = new JSONObject(json).optJSONArray("chapters");
        if (chaptersJson == null) {
            return EmptyList.INSTANCE;
        }
        int length = chaptersJson.length();
        // Capacity is capped at 500, matching the limit on accepted chapters.
        ArrayList chapters = new ArrayList(length > 500 ? 500 : length);
        int count = chaptersJson.length();
        // At most 500 chapters are kept, taken in array order before sorting, so later entries
        // beyond the limit are lost even if they would sort earlier.
        for (int i = 0; i < count && chapters.size() < 500; i++) {
            JSONObject chapterJson = chaptersJson.optJSONObject(i);
            if (chapterJson != null) {
                // A missing startTime defaults to -1 and is skipped, like negative or NaN values.
                double startSeconds = chapterJson.optDouble("startTime", -1.0d);
                if (!Double.isNaN(startSeconds) && startSeconds >= 0.0d) {
                    String title = chapterJson.optString("title");
                    Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                    // Seconds become whole milliseconds by truncation: 12.3456 gives 12345 ms.
                    chapters.add(new Chapter((long) (startSeconds * 1000), StringsKt.trim(title).toString(), ChapterSource.RSS));
                }
            }
        }
        // Returned sorted with the shared comparator, whatever the input order.
        return CollectionsKt.sortedWith(chapters, new SortComparator(4));
    }

    /**
     * Extracts cue start times and their first text line from WebVTT or SRT text as chapter
     * entries, at most 500.
     */
    public static ArrayList parseVttCues(String text) {
        // Turns CRLF and lone CR into LF before splitting, so all three line-ending styles split
        // the same way.
        List lines = StringsKt.split(StringsKt.replace(StringsKt.replace(text, "\r\n", "\n", false), '\r', '\n', false), new char[]{'\n'}, false, 0);
        ArrayList cues = new ArrayList(64);
        int i = 0;
        while (i < lines.size() && cues.size() < 500) {
            String line = StringsKt.trim((String) lines.get(i)).toString();
            Long startMs;
            // Only lines containing --> are timing lines; all others are skipped.
            if (!StringsKt.contains(line, "-->", false)) {
                startMs = null;
            } else {
                int arrow = StringsKt.indexOf(line, "-->", 0, false);
                if (arrow != -1) {
                    line = line.substring(0, arrow);
                    Intrinsics.checkNotNullExpressionValue(line, "substring(...)");
                }
                // The start time is the text before the arrow, with a comma turned into a dot so
                // SRT-style 00:00:01,500 parses like 00:00:01.500.
                startMs = PodcastUtils.parseChapterDuration(StringsKt.replace(StringsKt.trim(line).toString(), ',', '.', false));
            }
            if (startMs == null) {
                i++;
                continue;
            }
            // Moves to the line right after the timing line.
            i++;
            // The cue text is the line right after the timing line
            String cueText;
            // Only that one line is used as the cue text; a missing, blank or timing line gives no
            // text.
            if (i >= lines.size() || (cueText = StringsKt.trim((String) lines.get(i)).toString()).length() == 0
                    || StringsKt.contains(cueText, "-->", false)) {
                cueText = "";
            }
            // Cues with no text or longer than 120 characters are dropped. The text line is looked
            // at again on the next pass, where it is skipped unless it holds an arrow.
            if (cueText.length() > 0 && cueText.length() <= 120) {
                cues.add(new Chapter(startMs.longValue(), cueText, ChapterSource.RSS));
            }
        }
        return cues;
    }

    /**
     * Every method except exactly GET and HEAD may carry a request body; the match is
     * case-sensitive, so get counts as allowing one.
     */
    public static final boolean permitsRequestBody(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return (method.equals("GET") || method.equals("HEAD")) ? false : true;
    }

    /**
     * Builds an OkHttp-style certificate pin: sha256/ followed by the padded Base64 of the SHA-256
     * digest of the certificate's encoded public key.
     */
    public static String sha256Pin(X509Certificate certificate) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder("sha256/");
        ByteString byteString = ByteString.EMPTY;
        // getEncoded on an X.509 public key gives its DER SubjectPublicKeyInfo, which is what gets
        // hashed.
        byte[] encoded = certificate.getPublicKey().getEncoded();
        Intrinsics.checkNotNullExpressionValue(encoded, "publicKey.encoded");
        int length = encoded.length;
        checkOffsetAndCount((long) encoded.length, 0, (long) length);
        byte[] copy = Arrays.copyOf(encoded, length);
        ByteString publicKey = new ByteString(copy);
        // getInstance throws NoSuchAlgorithmException when no provider offers SHA-256; the method
        // passes it on.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.update(copy, 0, publicKey.size());
        byte[] digest = messageDigest.digest();
        Intrinsics.checkNotNull(digest);
        new ByteString(digest);
        // Base64-encode the digest with '=' padding
        byte[] map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(Charsets.UTF_8);
        // Four output characters per started three-byte group; a 32-byte digest gives (32 + 2) / 3
        // * 4 = 44 characters.
        byte[] out = new byte[(digest.length + 2) / 3 * 4];
        int i = 0;
        // End of the last full three-byte group: 30 for a 32-byte digest, leaving 2 bytes over.
        int fullGroupsEnd = digest.length - digest.length % 3;
        int outIndex = 0;
        while (i < fullGroupsEnd) {
            byte b = digest[i];
            byte b2 = digest[i + 1];
            byte b3 = digest[i + 2];
            i += 3;
            // Each three bytes split into four 6-bit indices into the standard Base64 alphabet.
            out[outIndex] = map[(b & 255) >> 2];
            out[outIndex + 1] = map[((b & 3) << 4) | ((b2 & 255) >> 4)];
            out[outIndex + 2] = map[((b2 & 15) << 2) | ((b3 & 255) >> 6)];
            out[outIndex + 3] = map[b3 & 63];
            outIndex += 4;
        }
        int remainder = digest.length - fullGroupsEnd;
        // One leftover byte yields two characters and two = signs (ASCII 61).
        if (remainder == 1) {
            byte b = digest[i];
            out[outIndex] = map[(b & 255) >> 2];
            out[outIndex + 1] = map[(b & 3) << 4];
            out[outIndex + 2] = 61;
            out[outIndex + 3] = 61;
        } else if (remainder == 2) {
            // Two leftover bytes yield three characters and one =; a SHA-256 digest always ends
            // this way, so its pin ends in a single =.
            byte b = digest[i];
            byte b2 = digest[i + 1];
            out[outIndex] = map[(b & 255) >> 2];
            out[outIndex + 1] = map[((b & 3) << 4) | ((b2 & 255) >> 4)];
            out[outIndex + 2] = map[(b2 & 15) << 2];
            out[outIndex + 3] = 61;
        }
        // The output bytes are all ASCII, so decoding them as UTF-8 gives the same text.
        return sb.append(new String(out, Charsets.UTF_8)).toString();
    }

    /**
     * Default for subclasses: reports no scrolling unless overridden.
     */
    public boolean canScroll() {
        return false;
    }

    /**
     * Subclasses return the input filter array to use, given the current one.
     */
    public abstract InputFilter[] applyFilters(InputFilter[] filters);

    public abstract void onClear();

    public abstract void onFocusChanged(boolean focused);

    public abstract void onLoaded();

    /**
     * Lifecycle hooks with empty defaults; subclasses override only the ones they need.
     */
    public void onRelease() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void onVisibilityChanged(boolean visible);

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original exception is
        // thrown as it is. The method never returns normally; its RuntimeException return type
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
