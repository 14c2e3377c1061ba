/*
 * Static helpers for display text: HTML converted to cleaned plain text, single-pattern date
 * parsing, and formatting of days, durations, byte sizes and clock times. Every formatter except
 * formatClock checks for non-positive input first and returns its own placeholder result;
 * formatClock clamps negatives to zero instead. RFC_DATE_FORMATS, ISO_DATE_FORMATS and
 * OFFSET_PATTERN are shared constants kept alongside parseDate.
 */
package app.content;

import androidx.core.text.HtmlCompat;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.os.Build;
import android.text.Html;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 格式化工具集合：把 HTML 转成纯文本并清洗空白，
 * 以及日期、时长、文件大小、时钟等数值的展示格式化；RSS/ISO 日期解析配置也在这里。
 */
public abstract class TextFormats {

    // ===== 纯文本清洗 =====
    // 非断空格先换成普通空格，统一换行后逐行去首尾空白、收敛连续空白，并丢弃空行
    public static final Regex SPACES_PATTERN = new Regex("[ \\t]{2,}");

    public static String toPlainText(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (StringsKt.isBlank(source)) {
            return "";
        }
        // CRLF is replaced before lone CR, so each CRLF becomes a single line break.
        Iterable lines = StringsKt.lines(StringsKt.replace(StringsKt.replace(StringsKt.replace(
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source)).toString(), (char) 160, ' ', false),
                "\r\n", "\n", false), '\r', '\n', false));
        ArrayList<String> cleaned = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
        for (String line : (Iterable<String>) lines) {
            String trimmed = StringsKt.trim((CharSequence) line).toString();
            // "  a \t  b " trims to "a \t  b" and collapses to "a b"; a single tab between words
            // is left alone.
            cleaned.add(SPACES_PATTERN.replace(trimmed, " "));
        }
        ArrayList<String> nonEmpty = new ArrayList<>();
        for (String line : cleaned) {
            if (line.length() > 0) {
                nonEmpty.add(line);
            }
        }
        // Empty lines from paragraph breaks are gone by now, so paragraphs are joined by single
        // newlines.
        return String.join("\n", nonEmpty);
    }

    /**
     * Matches a trailing colon offset such as +08:00, capturing +08 and 00.
     */
    public static final Regex OFFSET_PATTERN = new Regex("([+-]\\d{2}):(\\d{2})$");

    public static final List<String> RFC_DATE_FORMATS = CollectionsKt.listOf(new String[]{
        "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    });

    /**
     * The Z is quoted as literal text, so these patterns carry no zone; the zone must come from
     * parseDate's timeZone argument, else the default zone applies.
     */
    public static final List<String> ISO_DATE_FORMATS = CollectionsKt.listOf(new String[]{
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"
    });

    public static Long parseDate(String s, String pattern, TimeZone timeZone) {
        Long l = null;
        try {
            // Locale.US lets English day and month names such as Mon and Jan match whatever the
            // device language is.
            java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            fmt.setLenient(false);
            if (timeZone != null) fmt.setTimeZone(timeZone);
            // parse(String) can stop before the end of the input, so trailing text after a
            // matching prefix does not cause failure.
            Date date = fmt.parse(s);
            return date != null ? date.getTime() : null;
        } catch (java.text.ParseException e) {
            return l;
        }
    }

    // ===== 日期 =====
    public static String formatDay(long time) {
        if (time <= 0) return "";
        // Uses the default locale and time zone, with a new formatter on each call.
        String result = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date(time));
        Intrinsics.checkNotNullExpressionValue(result, "format(...)");
        return result;
    }

    // ===== 时长 / 大小 / 时钟格式化 =====
    public static String formatHours(int seconds) {
        // 3900 gives "1 小时 5 分", 3630 gives "1 小时" because leftover seconds are dropped, and 59
        // gives "59 秒".
        if (seconds <= 0) return "";
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours > 0 && minutes > 0) return hours + " 小时 " + minutes + " 分";
        if (hours > 0) return hours + " 小时";
        if (minutes > 0) return minutes + " 分钟";
        return seconds + " 秒";
    }

    public static String formatSize(long bytes) {
        // Zero and negative sizes both show as "0 B".
        if (bytes <= 0) return "0 B";
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) {
            // %.0f rounds half up, so 1535 bytes shows 1 KB and 1536 shows 2 KB.
            String kilobytes = String.format(Locale.getDefault(), "%.0f KB", Arrays.copyOf(new Object[]{Double.valueOf(((double) bytes) / 1024.0)}, 1));
            Intrinsics.checkNotNullExpressionValue(kilobytes, "format(...)");
            return kilobytes;
        }
        if (bytes < 1024L * 1024 * 1024) {
            String megabytes = String.format(Locale.getDefault(), "%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(((double) bytes) / 1048576.0)}, 1));
            Intrinsics.checkNotNullExpressionValue(megabytes, "format(...)");
            return megabytes;
        }
        // 1610612736 bytes shows as 1.50 GB, with the decimal mark of the default locale.
        String gigabytes = String.format(Locale.getDefault(), "%.2f GB", Arrays.copyOf(new Object[]{Double.valueOf(((double) bytes) / 1073741824.0)}, 1));
        Intrinsics.checkNotNullExpressionValue(gigabytes, "format(...)");
        return gigabytes;
    }

    public static String formatClock(long millis) {
        // Negative values clamp to 0, and the sub-second remainder is truncated.
        int seconds = (int) (RangesKt.coerceAtLeast(millis, 0L) / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        // 3723000 ms gives "1:02:03" and 65000 ms gives "01:05"; minutes are zero-padded to two
        // digits in both forms, and hours are not padded.
        if (hours > 0) {
            String withHours = String.format(Locale.getDefault(), "%d:%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secs)}, 3));
            Intrinsics.checkNotNullExpressionValue(withHours, "format(...)");
            return withHours;
        }
        String withoutHours = String.format(Locale.getDefault(), "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(minutes), Integer.valueOf(secs)}, 2));
        Intrinsics.checkNotNullExpressionValue(withoutHours, "format(...)");
        return withoutHours;
    }
}
