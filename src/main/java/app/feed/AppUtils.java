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
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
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

public abstract class AppUtils {
    public static long traceTagApp;
    public static Method isTagEnabledMethod;

    public static int getTaskProgressPercent(DownloadTask task) {
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.totalBytes <= 0) {
            return 0;
        }
        return RangesKt.coerceIn((int) ((task.downloadedBytes * 100) / task.totalBytes), 0, 100);
    }

    public static String readText(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = xmlPullParser.next();
            if (event == 1) {
                break;
            }
            if (event != 2) {
                if (event != 3) {
                    if (event == 4 || event == 5) {
                        sb.append(xmlPullParser.getText());
                    }
                } else {
                    depth--;
                }
            } else {
                depth++;
            }
        }
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    public static void downloadEpisode(Context context, Episode episode, long positionMs) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        DownloadTask task = DownloadManager.getTask(StringsKt.trim(episode.audioUrl).toString());
        if (task == null) {
            Toast.makeText(context, R.string.error_not_downloaded, 0).show();
            return;
        }
        if (task.status != DownloadStatus.COMPLETED) {
            Toast.makeText(context, R.string.error_not_downloaded, 0).show();
            return;
        }
        long durationMs = ((long) episode.durationSeconds) * 1000;
        if (durationMs <= 0 || positionMs <= durationMs + 1000) {
            Track track = PlaybackController.toTrack(task);
            long nonNegative = RangesKt.coerceAtLeast(positionMs, 0L);
            Track currentTrack = PlaybackController.currentTrack;
            if (!Intrinsics.areEqual(currentTrack != null ? currentTrack.trackId : null, track.trackId) || (PlaybackController.currentTrack != null && PlaybackController.player == null) || PlaybackController.playbackState == PlayerState.ERROR) {
                PlaybackController.playTrack(track);
            }
            PlaybackController.seekTo(nonNegative);
            return;
        }
        Toast.makeText(context, R.string.error_download_position_out_of_range, 0).show();
    }

    public static void setFontTopPadding(TextView textView, int firstBaselineToTopHeight) {
        if (firstBaselineToTopHeight < 0) {
            throw new IllegalArgumentException();
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 28) {
            TextViewCompat.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int fontMetricsTop = textView.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;
        if (firstBaselineToTopHeight > Math.abs(fontMetricsTop)) {
            textView.setPadding(textView.getPaddingLeft(), firstBaselineToTopHeight + fontMetricsTop, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }

    public static void setFontBottomPadding(TextView textView, int lastBaselineToBottomHeight) {
        if (lastBaselineToBottomHeight < 0) {
            throw new IllegalArgumentException();
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int fontMetricsBottom = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        if (lastBaselineToBottomHeight > Math.abs(fontMetricsBottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), lastBaselineToBottomHeight - fontMetricsBottom);
        }
    }

    public static void setFontLineSpacing(TextView textView, int lineHeight) {
        if (lineHeight < 0) {
            throw new IllegalArgumentException();
        }
        int fontHeight = textView.getPaint().getFontMetricsInt((Paint.FontMetricsInt) null);
        if (lineHeight != fontHeight) {
            textView.setLineSpacing(lineHeight - fontHeight, 1.0f);
        }
    }

    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
            return;
        }
        TooltipCompat.setTooltipText(view, tooltipText);
    }

    public static void showTaskMenu(Context context, DownloadTask downloadTask) {
        if (downloadTask.status != DownloadStatus.COMPLETED) {
            String notReadyMessage = context.getString(R.string.download_toast_not_ready);
            Intrinsics.checkNotNullExpressionValue(notReadyMessage, "getString(...)");
            DialogBuilder.make(context, (String) null, notReadyMessage, 2600L).show();
            return;
        }
        String taskId = downloadTask.id;
        Intrinsics.checkNotNullParameter(taskId, "id");
        boolean queued = false;
        synchronized (PlayQueue.lock) {
            if (PlayQueue.ids.contains(taskId)) {
                queued = true;
            }
        }
        ArrayList labels = new ArrayList();
        ArrayList icons = new ArrayList();
        ArrayList actions = new ArrayList();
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
        actions.add(new app.download.DownloadAction(1, downloadTask));
        String title = downloadTask.episodeTitle;
        if (title == null || StringsKt.isBlank(title)) {
            title = context.getString(R.string.feed_default_ep_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        DialogBuilder.showChoices(context, title, labels, icons, new RecommendActions(2, actions)).show();
    }

    public static final void renderChapterList(BottomDialog bottomDialog, ScrollView scrollView, TextView statusView, LinearLayout chapterList, Context context, Episode episode, List chapters) {
        int pastEnd;
        if (chapters == null) {
            statusView.setText(R.string.feed_chapters_loading);
            statusView.setVisibility(0);
            scrollView.setVisibility(8);
            chapterList.removeAllViews();
        } else if (chapters.isEmpty()) {
            statusView.setText(R.string.feed_chapters_empty);
            statusView.setVisibility(0);
            scrollView.setVisibility(8);
            chapterList.removeAllViews();
        } else {
            boolean hasChapters = !chapters.isEmpty();
            statusView.setVisibility(hasChapters ? 8 : 0);
            scrollView.setVisibility(hasChapters ? 0 : 8);
            chapterList.removeAllViews();
            if (hasChapters) {
                float density = context.getResources().getDisplayMetrics().density;
                int timeWidth = (int) (52 * density);
                Iterator it = chapters.iterator();
                while (it.hasNext()) {
                    Chapter chapter = (Chapter) it.next();
                    long startMs = chapter.startMs;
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
                    timeView.setGravity(8388659);
                    timeView.setMaxLines(1);
                    TypedValue timeTypedValue = new TypedValue();
                    int timeColor;
                    if (!context.getTheme().resolveAttribute(pastEnd != 0 ? R.attr.colorSuccess : R.attr.colorPrimary, timeTypedValue, true)) {
                        timeColor = 0;
                    } else {
                        int timeResourceId = timeTypedValue.resourceId;
                        timeColor = timeResourceId != 0 ? CompatUtils.getColorCompat(context, timeResourceId) : timeTypedValue.data;
                    }
                    timeView.setTextColor(timeColor);
                    TextView titleView = new TextView(context);
                    titleView.setText(StringsKt.trim(chapter.title).toString());
                    titleView.setTextSize(14.0f);
                    titleView.setGravity(8388659);
                    titleView.setTextAlignment(2);
                    TypedValue titleTypedValue = new TypedValue();
                    int titleColor;
                    if (!context.getTheme().resolveAttribute(pastEnd != 0 ? R.attr.colorSuccess : R.attr.colorOnSurface, titleTypedValue, true)) {
                        titleColor = 0;
                    } else {
                        int titleResourceId = titleTypedValue.resourceId;
                        titleColor = titleResourceId != 0 ? CompatUtils.getColorCompat(context, titleResourceId) : titleTypedValue.data;
                    }
                    titleView.setTextColor(titleColor);
                    titleView.setLineSpacing(0.0f, 1.15f);
                    LinearLayout row = new LinearLayout(context);
                    row.setOrientation(0);
                    row.setGravity(8388659);
                    int verticalPadding = (int) (9 * density);
                    row.setPadding(0, verticalPadding, 0, verticalPadding);
                    row.setBackground(context.getDrawable(R.drawable.bg_list_item));
                    row.setClickable(true);
                    row.setFocusable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(timeWidth, -2);
                    layoutParams.setMarginEnd((int) (density * 10.0f));
                    row.addView(timeView, layoutParams);
                    row.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    row.setOnClickListener(new ChapterClickListener(context, episode, chapter));
                    chapterList.addView(row);
                }
            }
        }
        Intrinsics.checkNotNull(scrollView);
        bottomDialog.limitScrollHeight(scrollView);
    }

    public static final Sink newBufferedSink(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    public static final Source newBufferedSource(Socket socket) throws IOException {
        return Okio.source(socket);
    }

    public static String getTaskStatusText(Context context, DownloadTask task) {
        String statusText;
        Intrinsics.checkNotNullParameter(task, "task");
        int ordinal = task.status.ordinal();
        if (ordinal != 0) {
            long totalBytes = task.totalBytes;
            long downloadedBytes = task.downloadedBytes;
            if (ordinal == 1) {
                if (totalBytes > 0) {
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
                    throw new NoWhenBranchMatchedException();
                } else {
                    String error = task.error;
                    if (error == null || StringsKt.isBlank(error)) {
                        error = context.getString(R.string.wifi_error_unknown);
                        Intrinsics.checkNotNullExpressionValue(error, "getString(...)");
                    }
                    statusText = context.getString(R.string.download_failed, new Object[]{error});
                    Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                }
            } else if (totalBytes > 0) {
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

    public static int getThemeResourceId(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        return resourceId;
    }

    public static final String canonicalizeHost(String str) {
        InetAddress decodeIpv6;
        Intrinsics.checkNotNullParameter(str, "<this>");
        boolean contains = StringsKt.contains(str, ":", false);
        String str3 = null;
        if (contains) {
            if (!StringsKt.startsWith(str, "[", false) || !str.endsWith("]")) {
                decodeIpv6 = decodeIpv6(str, 0, str.length());
            } else {
                decodeIpv6 = decodeIpv6(str, 1, str.length() - 1);
            }
            if (decodeIpv6 == null) {
                return null;
            }
            byte[] address = decodeIpv6.getAddress();
            if (address.length == 16) {
                // Find the longest run of zero groups (at least two) to collapse into "::"
                int i2 = 0;
                int i3 = -1;
                int i4 = 0;
                int i5 = 0;
                while (i2 < address.length) {
                    int i6 = i2;
                    while (true) {
                        if (i6 >= 16) {
                            break;
                        } else if (address[i6] != 0 || address[i6 + 1] != 0) {
                            break;
                        } else {
                            i6 += 2;
                        }
                    }
                    int i7 = i6 - i2;
                    if (i7 > i5 && i7 >= 4) {
                        i5 = i7;
                        i3 = i2;
                    }
                    i2 = i6 + 2;
                }
                Buffer buffer2 = new Buffer();
                while (i4 < address.length) {
                    if (i4 == i3) {
                        buffer2.writeByte(58);
                        i4 += i5;
                        if (i4 == 16) {
                            buffer2.writeByte(58);
                        }
                    } else {
                        if (i4 > 0) {
                            buffer2.writeByte(58);
                        }
                        byte b = address[i4];
                        buffer2.writeHexadecimalUnsignedLong(((b & 255) << 8) | (address[i4 + 1] & 255));
                        i4 += 2;
                    }
                }
                return buffer2.readString(Charsets.UTF_8);
            } else if (address.length == 4) {
                return decodeIpv6.getHostAddress();
            } else {
                throw new AssertionError("Invalid IPv6 address: '" + str + "'");
            }
        } else {
            try {
                String ascii = IDN.toASCII(str);
                Intrinsics.checkNotNullExpressionValue(ascii, "toASCII(host)");
                Locale locale = Locale.US;
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                String lowerCase = ascii.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                if (lowerCase.length() == 0) {
                    return null;
                }
                int length = lowerCase.length();
                for (int i8 = 0; i8 < length; i8++) {
                    char charAt = lowerCase.charAt(i8);
                    if (Intrinsics.compare((int) charAt, 31) <= 0 || Intrinsics.compare((int) charAt, 127) >= 0 || StringsKt.indexOf(" #%/:?@[\\]", charAt, 0, false) != -1) {
                        return str3;
                    }
                }
                str3 = lowerCase;
            } catch (IllegalArgumentException unused2) {
            }
            return str3;
        }
    }

    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    public static void appendValue(StringBuilder sb, Object obj, Function1 taskListener) throws IOException {
        if (taskListener != null) {
            sb.append((CharSequence) taskListener.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append((CharSequence) String.valueOf(obj));
        }
    }

    public static final boolean rangeEquals(int i, int i2, int i3, byte[] bArr, byte[] bArr2) {
        Intrinsics.checkNotNullParameter(bArr, "a");
        Intrinsics.checkNotNullParameter(bArr2, "b");
        for (int i4 = 0; i4 < i3; i4++) {
            if (bArr[i4 + i] != bArr2[i4 + i2]) {
                return false;
            }
        }
        return true;
    }

    public static final void checkOffsetAndCount(long j, long j2, long j3) {
        if ((j2 | j3) < 0 || j2 > j || j - j2 < j3) {
            throw new ArrayIndexOutOfBoundsException("size=" + j + " offset=" + j2 + " byteCount=" + j3);
        }
    }

    public static FontRequestEmojiCompatConfig createDefaultEmojiConfig(Context context) {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper dialogBuilder;
        if (Build.VERSION.SDK_INT >= 28) {
            dialogBuilder = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28();
        } else {
            dialogBuilder = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
        }
        PackageManager packageManager = context.getPackageManager();
        CompatUtils.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        ProviderInfo providerInfo;
        // Pick the first provider that belongs to a system app
        while (true) {
            if (!it.hasNext()) {
                providerInfo = null;
                break;
            }
            providerInfo = it.next().providerInfo;
            if (providerInfo != null) {
                ApplicationInfo applicationInfo = providerInfo.applicationInfo;
                if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                    break;
                }
            }
        }
        FontRequest httpRequest = null;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatures = dialogBuilder.getSigningSignatures(packageManager, str2);
                ArrayList arrayList = new ArrayList();
                for (Signature byteArray : signatures) {
                    arrayList.add(byteArray.toByteArray());
                }
                httpRequest = new FontRequest(str, str2, "emojicompat-emoji-font", Collections.singletonList(arrayList));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                httpRequest = null;
            }
        }
        return httpRequest != null ? new FontRequestEmojiCompatConfig(context, httpRequest) : null;
    }

    public static final InetAddress decodeIpv6(String str, int i, int i2) {
        int i3 = i;
        byte[] bArr = new byte[16];
        int i4 = 0;
        int i5 = -1;
        int i6 = -1;
        while (i3 < i2) {
            if (i4 == 16) {
                return null;
            }
            int i7 = i3 + 2;
            if (i7 <= i2 && StringsKt.startsWith(str, "::", i3, false)) {
                if (i5 != -1) {
                    return null;
                }
                i4 += 2;
                i5 = i4;
                if (i7 == i2) {
                    break;
                }
                i6 = i7;
            } else {
                if (i4 != 0) {
                    if (!StringsKt.startsWith(str, ":", i3, false)) {
                        if (StringsKt.startsWith(str, ".", i3, false)) {
                            // An embedded IPv4 address replaces the group that was just read
                            int i8 = i4 - 2;
                            int i9 = i8;
                            int i10 = i6;
                            while (i10 < i2) {
                                if (i9 == 16) {
                                    return null;
                                }
                                if (i9 != i8) {
                                    if (str.charAt(i10) != '.') {
                                        return null;
                                    }
                                    i10++;
                                }
                                int i11 = i10;
                                int i12 = 0;
                                while (i11 < i2) {
                                    char charAt = str.charAt(i11);
                                    if (Intrinsics.compare((int) charAt, 48) < 0 || Intrinsics.compare((int) charAt, 57) > 0) {
                                        break;
                                    }
                                    if (i12 == 0 && i10 != i11) {
                                        return null;
                                    }
                                    i12 = (i12 * 10) + charAt - 48;
                                    if (i12 > 255) {
                                        return null;
                                    }
                                    i11++;
                                }
                                if (i11 - i10 == 0) {
                                    return null;
                                }
                                bArr[i9] = (byte) i12;
                                i9++;
                                i10 = i11;
                            }
                            if (i9 == i4 + 2) {
                                i4 += 2;
                                break;
                            }
                        }
                        return null;
                    }
                    i3++;
                }
                i6 = i3;
            }
            i3 = i6;
            int i13 = 0;
            while (i3 < i2) {
                int hexDigit = Util.parseHexDigit(str.charAt(i3));
                if (hexDigit == -1) {
                    break;
                }
                i13 = (i13 << 4) + hexDigit;
                i3++;
            }
            int i15 = i3 - i6;
            if (i15 == 0 || i15 > 4) {
                return null;
            }
            int i16 = i4 + 1;
            bArr[i4] = (byte) ((i13 >>> 8) & 255);
            i4 += 2;
            bArr[i16] = (byte) (i13 & 255);
        }
        if (i4 != 16) {
            if (i5 == -1) {
                return null;
            }
            int i17 = i4 - i5;
            System.arraycopy(bArr, i5, bArr, 16 - i17, i17);
            Arrays.fill(bArr, i5, (16 - i4) + i5, (byte) 0);
        }
        try {
            return InetAddress.getByAddress(bArr);
        } catch (UnknownHostException e) {
            throw sneakyThrow(e);
        }
    }

    public static String fetchText(String str) {
        if (str == null) {
            str = null;
        } else {
            str = StringsKt.trim(str).toString();
        }
        if (str == null) {
            str = "";
        }
        if (str.length() == 0) {
            return null;
        }
        String lowerCase = StringsKt.substringBefore(str, ':', "").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (!lowerCase.equals("http") && !lowerCase.equals("https")) {
            return null;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(str);
        requestBuilder.header("User-Agent", "SampleCast/1.0");
        Request httpRequest = requestBuilder.build();
        try {
            OkHttpClient client = HttpClientHolder.getClient();
            client.getClass();
            Response execute = client.newCall(httpRequest).execute();
            try {
                if (!execute.isSuccessful()) {
                    CloseableKt.closeFinally(execute, (Throwable) null);
                    return null;
                }
                ResponseBody responseBody = execute.body();
                if (responseBody == null) {
                    CloseableKt.closeFinally(execute, (Throwable) null);
                    return null;
                } else if (responseBody.contentLength() > 1048576L) {
                    CloseableKt.closeFinally(execute, (Throwable) null);
                    return null;
                } else {
                    byte[] bytes = responseBody.bytes();
                    if (bytes.length > 1048576) {
                        CloseableKt.closeFinally(execute, (Throwable) null);
                        return null;
                    }
                    String str2 = new String(bytes, Charsets.UTF_8);
                    CloseableKt.closeFinally(execute, (Throwable) null);
                    return str2;
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(execute, th);
                throw th;
            }
        } catch (Exception unused) {
            return null;
        }
    }

    public static Handshake handshakeFromSession(SSLSession sSLSession) throws IOException {
        List arrayList;
        List emptyList = EmptyList.INSTANCE;
        String cipherSuite = sSLSession.getCipherSuite();
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        } else if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
            throw new IOException("cipherSuite == ".concat(cipherSuite));
        } else {
            CipherSuite forJavaName = CipherSuite.Companion.forJavaName(cipherSuite);
            String protocol = sSLSession.getProtocol();
            if (protocol != null) {
                if ("NONE".equals(protocol)) {
                    throw new IOException("tlsVersion == NONE");
                }
                TlsVersion parseTlsVersion = PodcastUtils.tlsVersionForJavaName(protocol);
                try {
                    Certificate[] peerCertificates = sSLSession.getPeerCertificates();
                    if (peerCertificates != null) {
                        arrayList = Util.immutableListOf(Arrays.copyOf(peerCertificates, peerCertificates.length));
                    } else {
                        arrayList = emptyList;
                    }
                } catch (SSLPeerUnverifiedException unused) {
                    arrayList = emptyList;
                }
                Certificate[] localCertificates = sSLSession.getLocalCertificates();
                if (localCertificates != null) {
                    emptyList = Util.immutableListOf(Arrays.copyOf(localCertificates, localCertificates.length));
                }
                return Handshake.get(parseTlsVersion, forJavaName, arrayList, emptyList);
            }
            throw new IllegalStateException("tlsVersion == null");
        }
    }

    public static MediaType parseMediaType(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Matcher matcher = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)").matcher(str);
        if (matcher.lookingAt()) {
            String group = matcher.group(1);
            Intrinsics.checkNotNullExpressionValue(group, "typeSubtype.group(1)");
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            Intrinsics.checkNotNullExpressionValue(group.toLowerCase(locale), "this as java.lang.String).toLowerCase(locale)");
            String group2 = matcher.group(2);
            Intrinsics.checkNotNullExpressionValue(group2, "typeSubtype.group(2)");
            Intrinsics.checkNotNullExpressionValue(group2.toLowerCase(locale), "this as java.lang.String).toLowerCase(locale)");
            ArrayList arrayList = new ArrayList();
            Matcher matcher2 = Pattern.compile(";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|\"([^\"]*)\"))?").matcher(str);
            int end = matcher.end();
            while (end < str.length()) {
                matcher2.region(end, str.length());
                if (matcher2.lookingAt()) {
                    String group3 = matcher2.group(1);
                    if (group3 == null) {
                        end = matcher2.end();
                    } else {
                        String group4 = matcher2.group(2);
                        if (group4 == null) {
                            group4 = matcher2.group(3);
                        } else if (StringsKt.startsWith(group4, "'", false) && group4.endsWith("'") && group4.length() > 2) {
                            group4 = group4.substring(1, group4.length() - 1);
                            Intrinsics.checkNotNullExpressionValue(group4, "this as java.lang.String…ing(startIndex, endIndex)");
                        }
                        arrayList.add(group3);
                        arrayList.add(group4);
                        end = matcher2.end();
                    }
                } else {
                    String substring = str.substring(end);
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
                    throw new IllegalArgumentException(("Parameter is not formatted correctly: \"" + substring + "\" for: \"" + str + '\"').toString());
                }
            }
            return MediaType.get(str);
        }
        throw new IllegalArgumentException(("No subtype found for: \"" + str + '\"').toString());
    }

    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectCompat.getDistance(edgeEffect);
        }
        return 0.0f;
    }

    public static Set getEmojiConsistencySet() {
        try {
            Object invoke = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke((Object) null, new Object[0]);
            if (invoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoke;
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

    public static PrecomputedTextCompat.Params createTextDirectionParams(TextView textViewWrapper) {
        TextDirectionHeuristic textDirectionHeuristic;
        int i;
        int i2;
        int i3 = Build.VERSION.SDK_INT;
        if (i3 >= 28) {
            return TextViewCompat.getTextMetricsParams(textViewWrapper);
        }
        TextPaint textPaint = new TextPaint(textViewWrapper.getPaint());
        if (i3 >= 23) {
            i = 1;
            i2 = 1;
        } else {
            i2 = 0;
            i = 0;
        }
        TextDirectionHeuristic textDirectionHeuristic2 = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (i3 >= 23) {
            i2 = textViewWrapper.getBreakStrategy();
            i = textViewWrapper.getHyphenationFrequency();
        }
        if (textViewWrapper.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else if (i3 >= 28 && (textViewWrapper.getInputType() & 15) == 3) {
            byte directionality = Character.getDirectionality(android.icu.text.DecimalFormatSymbols.getInstance(textViewWrapper.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            if (directionality == 1 || directionality == 2) {
                textDirectionHeuristic = TextDirectionHeuristics.RTL;
            } else {
                textDirectionHeuristic = TextDirectionHeuristics.LTR;
            }
        } else {
            int i4 = textViewWrapper.getLayoutDirection() == 1 ? 1 : 0;
            switch (textViewWrapper.getTextDirection()) {
                case 2:
                    textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
                case 7:
                    textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (i4 == 0) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    } else {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    }
            }
        }
        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic).setBreakStrategy(i2).setHyphenationFrequency(i).build();
    }

    public static final boolean isGetsocknameError(AssertionError assertionError) {
        if (assertionError.getCause() == null) {
            return false;
        }
        String message = assertionError.getMessage();
        return message != null && StringsKt.contains(message, "getsockname failed", false);
    }

    public static boolean isTraceEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
        }
        boolean z = false;
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong((Object) null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
            }
            Object invoke = isTagEnabledMethod.invoke((Object) null, new Object[]{Long.valueOf(traceTagApp)});
            return ((Boolean) invoke).booleanValue();
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return z;
        }
    }

    public static List fetchRecommendedPodcasts(Context context) throws IOException, JSONException {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://assets.example/samplecast/recommended.json");
        requestBuilder.header("User-Agent", "SampleCast/1.0");
        Request httpRequest = requestBuilder.build();
        OkHttpClient client = HttpClientHolder.getClient();
        client.getClass();
        Response execute = client.newCall(httpRequest).execute();
        try {
            if (!execute.isSuccessful()) {
                throw new IOException("服务器返回 HTTP " + execute.code());
            }
            ResponseBody responseBody = execute.body();
            if (responseBody != null) {
                List parseCategories = parseCategories(new JSONObject(responseBody.string()));
                CloseableKt.closeFinally(execute, (Throwable) null);
                return parseCategories;
            }
            throw new IOException("服务器未返回内容");
        } catch (Throwable th) {
            CloseableKt.closeFinally(execute, th);
            throw th;
        }
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float f, float f2) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectCompat.onPullDistance(edgeEffect, f, f2);
        }
        EdgeEffectCompat.onPull(edgeEffect, f, f2);
        return f;
    }

    public static Podcast parseRssFeed(InputStream inputStream, String str) throws IOException, XmlPullParserException {
        Intrinsics.checkNotNullParameter(inputStream, "input");
        XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
        newInstance.setNamespaceAware(false);
        XmlPullParser newPullParser = newInstance.newPullParser();
        newPullParser.setInput(inputStream, (String) null);
        ArrayList arrayList = new ArrayList();
        int eventType = newPullParser.getEventType();
        RssItem rssItem = null;
        // Channel image, link, title, itunes:author, managingEditor, first item author, description, itunes:summary
        String str7 = "";
        String str12 = "";
        String str8 = "";
        String str9 = "";
        String str14 = "";
        String str10 = "";
        String str13 = "";
        String str11 = "";
        boolean z = false;
        boolean z3 = false;
        for (; eventType != 1; eventType = newPullParser.next()) {
            long j = 0;
            if (eventType != 2) {
                if (eventType == 3) {
                    String name = newPullParser.getName();
                    if (Intrinsics.areEqual(name, "item")) {
                        if (rssItem != null) {
                            String str15 = rssItem.contentEncoded;
                            if (StringsKt.isBlank(str15)) {
                                str15 = rssItem.description;
                                if (StringsKt.isBlank(str15)) {
                                    str15 = rssItem.summary;
                                }
                            }
                            String plainText = TextFormats.toPlainText(str15);
                            String str16 = rssItem.guid;
                            if (StringsKt.isBlank(str16)) {
                                str16 = rssItem.enclosureUrl;
                            }
                            String plainText2 = TextFormats.toPlainText(rssItem.title);
                            String str17 = rssItem.pubDate;
                            if (StringsKt.isBlank(str17)) {
                                str17 = rssItem.updated;
                            }
                            String obj = StringsKt.trim(str17).toString();
                            if (obj.length() != 0) {
                                String replace = TextFormats.OFFSET_PATTERN.replace(obj, "$1$2");
                                Number parseDate = null;
                                // The UTC "Z" forms go first, as "yyyy-MM-dd" would take their date and drop the time.
                                Iterator it = TextFormats.ISO_DATE_FORMATS.iterator();
                                while (parseDate == null && it.hasNext()) {
                                    parseDate = TextFormats.parseDate(replace, (String) it.next(), TimeZone.getTimeZone("UTC"));
                                }
                                if (parseDate == null) {
                                    Iterator it2 = TextFormats.RFC_DATE_FORMATS.iterator();
                                    while (parseDate == null && it2.hasNext()) {
                                        parseDate = TextFormats.parseDate(replace, (String) it2.next(), (TimeZone) null);
                                    }
                                }
                                if (parseDate != null) {
                                    j = parseDate.longValue();
                                }
                            }
                            // Duration is either plain seconds or "mm:ss" / "hh:mm:ss"
                            String trim = StringsKt.trim(rssItem.duration).toString();
                            int i3 = 0;
                            if (trim.length() != 0) {
                                int i5 = 0;
                                while (i5 < trim.length() && Character.isDigit(trim.charAt(i5))) {
                                    i5++;
                                }
                                if (i5 >= trim.length()) {
                                    Integer parseIntOrNull2 = StringsKt.toIntOrNull(trim);
                                    i3 = parseIntOrNull2 != null ? parseIntOrNull2.intValue() : 0;
                                } else {
                                    String[] strArr = {":"};
                                    List split = StringsKt.split(trim, strArr, false, 0);
                                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(split, 10));
                                    boolean valid = true;
                                    Iterator it3 = split.iterator();
                                    while (it3.hasNext()) {
                                        Integer parseIntOrNull = StringsKt.toIntOrNull(StringsKt.trim((String) it3.next()).toString());
                                        if (parseIntOrNull == null) {
                                            valid = false;
                                            break;
                                        }
                                        arrayList2.add(parseIntOrNull);
                                    }
                                    if (valid) {
                                        int size = arrayList2.size();
                                        if (size == 2) {
                                            i3 = (((Number) arrayList2.get(0)).intValue() * 60) + ((Number) arrayList2.get(1)).intValue();
                                        } else if (size == 3) {
                                            i3 = (((Number) arrayList2.get(0)).intValue() * 3600) + (((Number) arrayList2.get(1)).intValue() * 60) + ((Number) arrayList2.get(2)).intValue();
                                        }
                                    }
                                }
                            }
                            String resolveUrl = RssItem.resolveUrl(str, rssItem.enclosureUrl);
                            String str18 = rssItem.link;
                            String obj2 = StringsKt.trim(str15).toString();
                            String resolveUrl2 = RssItem.resolveUrl(str, rssItem.chaptersUrl);
                            String resolveUrl3 = RssItem.resolveUrl(str, rssItem.transcriptUrl);
                            List sortedWith = CollectionsKt.sortedWith(rssItem.chapters, new SortComparator(6));
                            long j6 = rssItem.enclosureLength;
                            String resolveUrl4 = RssItem.resolveUrl(str, rssItem.imageUrl);
                            arrayList.add(new Episode(str16, plainText2, plainText, j, i3, resolveUrl, str18, obj2, resolveUrl2, resolveUrl3, sortedWith, j6, resolveUrl4));
                        }
                        rssItem = null;
                    } else if (Intrinsics.areEqual(name, "image")) {
                        z3 = false;
                    }
                }
            } else if (Intrinsics.areEqual(newPullParser.getName(), "item")) {
                rssItem = new RssItem();
            } else if (rssItem != null) {
                String name = newPullParser.getName();
                if (name != null) {
                    switch (name.hashCode()) {
                        case -2003184260:
                            if (name.equals("podcast:chapters")) {
                                String attributeValue2 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue2 == null) {
                                    attributeValue2 = "";
                                }
                                if (StringsKt.isBlank(rssItem.chaptersUrl)) {
                                    rssItem.chaptersUrl = attributeValue2;
                                }
                                if (!newPullParser.isEmptyElementTag()) {
                                    readText(newPullParser);
                                }
                            }
                            break;
                        case -1988507599:
                            if (name.equals("dc:creator")) {
                                String readText = readText(newPullParser);
                                if (StringsKt.isBlank(str10)) {
                                    str10 = readText;
                                }
                            }
                            break;
                        case -1724546052:
                            if (name.equals("description")) {
                                rssItem.description = readText(newPullParser);
                            }
                            break;
                        case -1244570867:
                            if (name.equals("content:encoded")) {
                                rssItem.contentEncoded = readText(newPullParser);
                            }
                            break;
                        case -997075754:
                            if (name.equals("media:thumbnail")) {
                                String attributeValue3 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue3 == null) {
                                    attributeValue3 = "";
                                }
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = attributeValue3;
                                }
                            }
                            break;
                        case -984837463:
                            if (name.equals("podlove:chapters")) {
                                String attributeValue4 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue4 == null) {
                                    attributeValue4 = "";
                                }
                                if (StringsKt.isBlank(rssItem.chaptersUrl)) {
                                    rssItem.chaptersUrl = attributeValue4;
                                }
                                if (!newPullParser.isEmptyElementTag()) {
                                    readText(newPullParser);
                                }
                            }
                            break;
                        case -503403805:
                            if (name.equals("media:content")) {
                                String attributeValue5 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue5 == null) {
                                    attributeValue5 = "";
                                }
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = attributeValue5;
                                }
                            }
                            break;
                        case -325871213:
                            if (name.equals("psc:chapter")) {
                                String attributeValue6 = newPullParser.getAttributeValue((String) null, "start");
                                if (attributeValue6 == null) {
                                    attributeValue6 = "";
                                }
                                String attributeValue7 = newPullParser.getAttributeValue((String) null, "title");
                                if (attributeValue7 == null) {
                                    attributeValue7 = "";
                                }
                                // Start is a timestamp, or else whole seconds
                                Long startMs = PodcastUtils.parseChapterDuration(attributeValue6);
                                if (startMs == null) {
                                    Long parseLongOrNull = StringsKt.toLongOrNull(StringsKt.trim(attributeValue6).toString());
                                    if (parseLongOrNull != null && parseLongOrNull.longValue() >= 0) {
                                        startMs = Long.valueOf(parseLongOrNull.longValue() * 1000);
                                    }
                                }
                                if (startMs != null) {
                                    rssItem.chapters.add(new Chapter(startMs.longValue(), StringsKt.trim(attributeValue7).toString(), ChapterSource.RSS));
                                }
                                if (!newPullParser.isEmptyElementTag()) {
                                    readText(newPullParser);
                                }
                            }
                            break;
                        case -236564405:
                            if (name.equals("pubDate")) {
                                rssItem.pubDate = readText(newPullParser);
                            }
                            break;
                        case -234430277:
                            if (name.equals("updated")) {
                                rssItem.updated = readText(newPullParser);
                            }
                            break;
                        case 3184265:
                            if (name.equals("guid")) {
                                rssItem.guid = readText(newPullParser);
                            }
                            break;
                        case 3321850:
                            if (name.equals("link")) {
                                rssItem.link = readText(newPullParser);
                            }
                            break;
                        case 110371416:
                            if (name.equals("title")) {
                                rssItem.title = readText(newPullParser);
                            }
                            break;
                        case 531809116:
                            if (name.equals("itunes:duration")) {
                                rssItem.duration = readText(newPullParser);
                            }
                            break;
                        case 581781651:
                            if (name.equals("itunes:image")) {
                                String attributeValue8 = newPullParser.getAttributeValue((String) null, "href");
                                if (attributeValue8 == null) {
                                    attributeValue8 = "";
                                }
                                if (StringsKt.isBlank(rssItem.imageUrl)) {
                                    rssItem.imageUrl = attributeValue8;
                                }
                            }
                            break;
                        case 634284371:
                            if (name.equals("itunes:author")) {
                                String readText2 = readText(newPullParser);
                                if (StringsKt.isBlank(str10)) {
                                    str10 = readText2;
                                }
                            }
                            break;
                        case 1271814366:
                            if (name.equals("itunes:summary")) {
                                rssItem.summary = readText(newPullParser);
                            }
                            break;
                        case 1432853874:
                            if (name.equals("enclosure")) {
                                String attributeValue9 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue9 == null) {
                                    attributeValue9 = "";
                                }
                                if (StringsKt.isBlank(rssItem.enclosureUrl)) {
                                    rssItem.enclosureUrl = attributeValue9;
                                    String attributeValue10 = newPullParser.getAttributeValue((String) null, "length");
                                    if (attributeValue10 != null) {
                                        String obj3 = StringsKt.trim(attributeValue10).toString();
                                        if (obj3 != null) {
                                            Long parseLongOrNull2 = StringsKt.toLongOrNull(obj3);
                                            if (parseLongOrNull2 != null && parseLongOrNull2.longValue() > 0) {
                                                j = parseLongOrNull2.longValue();
                                            }
                                        }
                                    }
                                    rssItem.enclosureLength = j;
                                }
                            }
                            break;
                        case 1447404014:
                            if (name.equals("published")) {
                                rssItem.updated = readText(newPullParser);
                            }
                            break;
                        case 1634314732:
                            if (name.equals("podcast:transcript")) {
                                String attributeValue11 = newPullParser.getAttributeValue((String) null, "url");
                                if (attributeValue11 == null) {
                                    attributeValue11 = "";
                                }
                                if (StringsKt.isBlank(rssItem.transcriptUrl)) {
                                    rssItem.transcriptUrl = attributeValue11;
                                }
                                if (!newPullParser.isEmptyElementTag()) {
                                    readText(newPullParser);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                String name2 = newPullParser.getName();
                if (name2 != null) {
                    switch (name2.hashCode()) {
                        case -1724546052:
                            if (name2.equals("description") && !z3) {
                                str13 = readText(newPullParser);
                            }
                            break;
                        case -998027025:
                            if (name2.equals("managingEditor") && !z3) {
                                str14 = readText(newPullParser);
                            }
                            break;
                        case 116079:
                            if (name2.equals("url") && z3 && StringsKt.isBlank(str7)) {
                                str7 = readText(newPullParser);
                            }
                            break;
                        case 3321850:
                            if (name2.equals("link") && !z3) {
                                str12 = readText(newPullParser);
                            }
                            break;
                        case 100313435:
                            if (name2.equals("image")) {
                                z3 = true;
                            }
                            break;
                        case 110371416:
                            if (name2.equals("title") && !z3) {
                                str8 = readText(newPullParser);
                            }
                            break;
                        case 581781651:
                            if (name2.equals("itunes:image")) {
                                str7 = newPullParser.getAttributeValue((String) null, "href");
                                if (str7 == null) {
                                    str7 = "";
                                }
                            }
                            break;
                        case 634284371:
                            if (name2.equals("itunes:author") && !z3) {
                                str9 = readText(newPullParser);
                            }
                            break;
                        case 738950403:
                            if (name2.equals("channel")) {
                                z = true;
                            }
                            break;
                        case 1271814366:
                            if (name2.equals("itunes:summary") && !z3) {
                                str11 = readText(newPullParser);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (!z) {
            throw new IOException("无法识别该地址的订阅格式");
        }
        if (StringsKt.isBlank(str8) && arrayList.isEmpty()) {
            throw new IOException("未在订阅内容中找到播客信息");
        }
        String plainText3 = TextFormats.toPlainText(str8);
        if (!StringsKt.isBlank(str9)) {
            str14 = str9;
        }
        String plainText4 = TextFormats.toPlainText(!StringsKt.isBlank(str14) ? str14 : str10);
        String plainText5 = TextFormats.toPlainText(StringsKt.isBlank(str13) ? str11 : str13);
        if (StringsKt.isBlank(str7)) {
            str7 = "";
        } else {
            try {
                str7 = new URI(str).resolve(str7).toString();
            } catch (Exception unused) {
            }
        }
        return new Podcast(str, plainText3, plainText4, plainText5, str7, str12, arrayList);
    }

    public static List parseCategories(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("categories");
        if (optJSONArray == null) {
            return EmptyList.INSTANCE;
        }
        int length = optJSONArray.length();
        ArrayList arrayList = new ArrayList(length);
        int length2 = optJSONArray.length();
        for (int i = 0; i < length2; i++) {
            JSONObject jSONObject2 = optJSONArray.optJSONObject(i);
            if (jSONObject2 != null) {
                JSONArray optJSONArray2 = jSONObject2.optJSONArray("podcasts");
                if (optJSONArray2 != null) {
                    int length3 = optJSONArray2.length();
                    ArrayList arrayList2 = new ArrayList(length3);
                    int length4 = optJSONArray2.length();
                    for (int i2 = 0; i2 < length4; i2++) {
                        JSONObject jSONObject3 = optJSONArray2.optJSONObject(i2);
                        if (jSONObject3 != null) {
                            String optString = jSONObject3.optString("feedUrl");
                            Intrinsics.checkNotNull(optString);
                            if (!StringsKt.isBlank(optString)) {
                                String optString2 = jSONObject3.optString("title");
                                Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                                String optString3 = jSONObject3.optString("author");
                                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                                String optString4 = jSONObject3.optString("description");
                                Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                                String optString5 = jSONObject3.optString("imageUrl");
                                Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                                String optString6 = jSONObject3.optString("link");
                                Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                                arrayList2.add(new Item(optString, optString2, optString3, optString4, optString5, optString6));
                            }
                        }
                    }
                    if (!arrayList2.isEmpty()) {
                        String optString7 = jSONObject2.optString("id");
                        Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
                        String optString8 = jSONObject2.optString("name");
                        Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
                        arrayList.add(new Category(optString7, optString8, arrayList2));
                    }
                }
            }
        }
        return arrayList;
    }

    public static List parseChapters(String str) throws JSONException {
        JSONArray optJSONArray = new JSONObject(str).optJSONArray("chapters");
        if (optJSONArray == null) {
            return EmptyList.INSTANCE;
        }
        int length = optJSONArray.length();
        ArrayList arrayList = new ArrayList(length > 500 ? 500 : length);
        int length2 = optJSONArray.length();
        for (int i = 0; i < length2 && arrayList.size() < 500; i++) {
            JSONObject jSONObject = optJSONArray.optJSONObject(i);
            if (jSONObject != null) {
                double optDouble = jSONObject.optDouble("startTime", -1.0d);
                if (!Double.isNaN(optDouble) && optDouble >= 0.0d) {
                    String optString = jSONObject.optString("title");
                    Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                    arrayList.add(new Chapter((long) (optDouble * 1000), StringsKt.trim(optString).toString(), ChapterSource.RSS));
                }
            }
        }
        return CollectionsKt.sortedWith(arrayList, new SortComparator(4));
    }

    public static ArrayList parseVttCues(String str) {
        List split$default = StringsKt.split(StringsKt.replace(StringsKt.replace(str, "\r\n", "\n", false), '\r', '\n', false), new char[]{'\n'}, false, 0);
        ArrayList arrayList = new ArrayList(64);
        int i = 0;
        while (i < split$default.size() && arrayList.size() < 500) {
            String obj = StringsKt.trim((String) split$default.get(i)).toString();
            Long parseChapterDuration;
            if (!StringsKt.contains(obj, "-->", false)) {
                parseChapterDuration = null;
            } else {
                int indexOf = StringsKt.indexOf(obj, "-->", 0, false);
                if (indexOf != -1) {
                    obj = obj.substring(0, indexOf);
                    Intrinsics.checkNotNullExpressionValue(obj, "substring(...)");
                }
                parseChapterDuration = PodcastUtils.parseChapterDuration(StringsKt.replace(StringsKt.trim(obj).toString(), ',', '.', false));
            }
            if (parseChapterDuration == null) {
                i++;
                continue;
            }
            i++;
            // The cue text is the line right after the timing line
            String str2;
            if (i >= split$default.size() || (str2 = StringsKt.trim((String) split$default.get(i)).toString()).length() == 0
                    || StringsKt.contains(str2, "-->", false)) {
                str2 = "";
            }
            if (str2.length() > 0 && str2.length() <= 120) {
                arrayList.add(new Chapter(parseChapterDuration.longValue(), str2, ChapterSource.RSS));
            }
        }
        return arrayList;
    }

    public static final boolean permitsRequestBody(String str) {
        Intrinsics.checkNotNullParameter(str, "method");
        return (str.equals("GET") || str.equals("HEAD")) ? false : true;
    }

    public static String sha256Pin(X509Certificate x509Certificate) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder("sha256/");
        ByteString byteString = ByteString.EMPTY;
        byte[] encoded = x509Certificate.getPublicKey().getEncoded();
        Intrinsics.checkNotNullExpressionValue(encoded, "publicKey.encoded");
        int length = encoded.length;
        checkOffsetAndCount((long) encoded.length, 0, (long) length);
        byte[] copy = Arrays.copyOf(encoded, length);
        ByteString byteString2 = new ByteString(copy);
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        instance.update(copy, 0, byteString2.size());
        byte[] digest = instance.digest();
        Intrinsics.checkNotNull(digest);
        new ByteString(digest);
        // Base64-encode the digest with '=' padding
        byte[] map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(Charsets.UTF_8);
        byte[] out = new byte[(digest.length + 2) / 3 * 4];
        int i = 0;
        int i2 = digest.length - digest.length % 3;
        int i3 = 0;
        while (i < i2) {
            byte b = digest[i];
            byte b2 = digest[i + 1];
            byte b3 = digest[i + 2];
            i += 3;
            out[i3] = map[(b & 255) >> 2];
            out[i3 + 1] = map[((b & 3) << 4) | ((b2 & 255) >> 4)];
            out[i3 + 2] = map[((b2 & 15) << 2) | ((b3 & 255) >> 6)];
            out[i3 + 3] = map[b3 & 63];
            i3 += 4;
        }
        int i4 = digest.length - i2;
        if (i4 == 1) {
            byte b = digest[i];
            out[i3] = map[(b & 255) >> 2];
            out[i3 + 1] = map[(b & 3) << 4];
            out[i3 + 2] = 61;
            out[i3 + 3] = 61;
        } else if (i4 == 2) {
            byte b = digest[i];
            byte b2 = digest[i + 1];
            out[i3] = map[(b & 255) >> 2];
            out[i3 + 1] = map[((b & 3) << 4) | ((b2 & 255) >> 4)];
            out[i3 + 2] = map[(b2 & 15) << 2];
            out[i3 + 3] = 61;
        }
        return sb.append(new String(out, Charsets.UTF_8)).toString();
    }

    public boolean canScroll() {
        return false;
    }

    public abstract InputFilter[] applyFilters(InputFilter[] inputFilterArr);

    public abstract void onClear();

    public abstract void onFocusChanged(boolean z);

    public abstract void onLoaded();

    public void onRelease() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void onVisibilityChanged(boolean z);

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
