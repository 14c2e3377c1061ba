/*
 * Static helpers for an in-app updater, plus a set of platform compatibility shims. checkForUpdate
 * fetches a JSON description of the newest release and compares it with the installed version
 * through compareVersions. It wraps the outcome in one of the UpdateResult subclasses, and
 * downloadApk then streams the file at UpdateInfo.downloadUrl to a .part file and renames it into
 * place. Most other helpers pick an AndroidX call on newer SDK levels and a legacy or reflective
 * path on older ones, with looked-up Drawable methods cached in static fields. The rest read and
 * write whole files as bytes or UTF-8 text, or choose the font that best matches a requested
 * style.
 */
package update;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.ExceptionsKt;

import kotlin.io.CloseableKt;

import views.EndAction;

import app.content.StatusBarColorListener;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import app.ui.listeners.ThemedActivity;

import app.download.cache.HttpClientHolder;

import ui.settings.ThrottledProgressCallback;

import com.github.torletra.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

import androidx.core.provider.FontsContractCompat.FontInfo;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.WrappedDrawable;

import kotlin.collections.ArraysKt;
import kotlin.reflect.KClass;
import kotlin.text.Charsets;

public abstract class CompatUtils {
    /**
     * Colour that animateStatusBarFade fades away from. It is reset to null when a fade starts, so
     * a later call with no new value does nothing. It is volatile so that a value stored on
     * another thread is seen.
     */
    public static volatile Integer pendingStatusBarColor;
    /**
     * Drawable.setLayoutDirection(int), found by reflection for SDK levels below M. It is null if
     * the lookup failed or if a call through it threw.
     */
    public static Method setLayoutDirectionMethod;
    /**
     * Set once the lookup has been tried, so a missing method is not searched for and logged on
     * every call.
     */
    public static boolean setLayoutDirectionLookedUp;
    /**
     * Reflected Drawable.getLayoutDirection() for levels below M, handled the same way as the
     * setter fields above.
     */
    public static Method getLayoutDirectionMethod;
    public static boolean getLayoutDirectionLookedUp;

    public CompatUtils() {
        new ConcurrentHashMap<>();
    }

    /**
     * Fades from the pending colour to the theme's top bar colour. A full-size overlay in the
     * pending colour is placed over the content and faded to transparent over 220 ms. In parallel
     * a ValueAnimator blends the colour, and each frame goes to StatusBarColorListener with the
     * window and its insets controller. Nothing happens when no colour is pending.
     */
    public static void animateStatusBarFade(ThemedActivity themedActivity) {
        Integer color = pendingStatusBarColor;
        if (color != null) {
            int startColor = color;
            // Cleared before the animation starts, so the same colour cannot play again on a later
            // call.
            pendingStatusBarColor = null;
            // The content root is cast to FrameLayout, so the overlay's MATCH_PARENT layout params
            // cover the whole content area.
            ViewGroup content = (FrameLayout) themedActivity.findViewById(android.R.id.content);
            View overlay = new View(themedActivity);
            overlay.setBackgroundColor(startColor);
            content.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TypedValue typedValue = new TypedValue();
            int targetColor;
            // Resolve the theme's colour attribute used as the final status bar colour.
            if (!themedActivity.getTheme().resolveAttribute(R.attr.themeTopBar, typedValue, true)) {
                // When the theme lacks the attribute, the target is 0, which is fully transparent
                // black.
                targetColor = 0;
            } else {
                int resourceId = typedValue.resourceId;
                // A resource reference is resolved through getColorCompat, while an inline colour
                // literal is taken from data directly.
                targetColor = resourceId != 0 ? getColorCompat(themedActivity, resourceId) : typedValue.data;
            }
            Window window = themedActivity.getWindow();
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            // ArgbEvaluator blends alpha, red, green and blue between the pending colour and the
            // target colour.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), color, targetColor);
            animator.setDuration(220L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new StatusBarColorListener(window, insetsController));
            animator.start();
            // The overlay fades with the same duration and interpolator, so it vanishes in step
            // with the bar colour. EndAction receives the content and the overlay once the fade
            // ends.
            overlay.animate().alpha(0.0F).setDuration(220L).setInterpolator(new DecelerateInterpolator())
                    .withEndAction(new EndAction(content, 9, overlay)).start();
        }
    }

    /**
     * Adds exception as suppressed on throwable, but skips the case where both are the same
     * object. Throwable.addSuppressed rejects self-suppression with IllegalArgumentException.
     */
    public static void addSuppressedSafely(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            ExceptionsKt.addSuppressed(throwable, exception);
        }
    }

    /**
     * Downloads the update file on the calling thread and returns the saved File; execute blocks
     * until the response arrives. Bytes go first to a name ending in .part in the app's external
     * Downloads directory. Only after the copy finishes is an older file with the final name
     * deleted and the part file renamed, so a copy that fails midway leaves only the .part file.
     * Any failure, checked or not, reaches the caller through sneakyThrow.
     */
    public static File downloadApk(Context context, UpdateInfo updateInfo, ThrottledProgressCallback progressCallback) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(updateInfo.downloadUrl);
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The User-Agent carries the installed versionName, or nothing after the slash when
            // that name is null.
            requestBuilder.header("User-Agent", "Torletra/" + (versionName == null ? "" : versionName) + " (Android)");
            Request request = requestBuilder.build();
            OkHttpClient client = HttpClientHolder.getClient();
            Response response = client.newCall(request).execute();
            File file;
            // Each failure below closes the response through closeFinally before rethrowing. The
            // success path closes it after the rename.
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an IOException such as "HTTP 404".
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    // A missing body, a missing or uncreatable directory, an old file that cannot
                    // be deleted or a failed rename each raise an IOException with its own fixed
                    // message.
                    throw new IOException("\u670d\u52a1\u5668\u672a\u8fd4\u56de\u5185\u5bb9");
                }
                // getExternalFilesDir returns null when shared storage is unavailable, which the
                // next check turns into an IOException.
                File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalFilesDir == null) {
                    throw new IOException("\u65e0\u6cd5\u8bbf\u95ee\u5e94\u7528\u4e0b\u8f7d\u76ee\u5f55");
                }
                // mkdirs is tried only when the directory is missing, and a false result means it
                // could not be created.
                if (!externalFilesDir.exists() && !externalFilesDir.mkdirs()) {
                    throw new IOException("\u65e0\u6cd5\u521b\u5efa\u5e94\u7528\u4e0b\u8f7d\u76ee\u5f55");
                }
                String fileName = "Torletra-" + updateInfo.versionName + ".apk";
                // Every character other than letters, digits, dot, underscore and hyphen becomes
                // an underscore. A version name "2.1 beta/3" therefore appears as "2.1_beta_3" in
                // the file name, and no path separator can get through.
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9._-]");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                Intrinsics.checkNotNullParameter(fileName, "input");
                String safeName = pattern.matcher(fileName).replaceAll("_");
                Intrinsics.checkNotNullExpressionValue(safeName, "replaceAll(...)");
                file = new File(externalFilesDir, safeName);
                File partFile = new File(externalFilesDir, safeName.concat(".part"));
                // OkHttp reports -1 when the server sends no length, and that value goes to the
                // progress callback unchanged.
                long contentLength = body.contentLength();
                InputStream inputStream = body.byteStream();
                try {
                    FileOutputStream outputStream = new FileOutputStream(partFile);
                    try {
                        // Copies in 8192-byte blocks and reports the running total after each
                        // block. Two full reads and one of 100 bytes report 8192, 16384 and 16484.
                        byte[] buffer = new byte[8192];
                        long downloaded = 0L;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                            downloaded += (long) read;
                            progressCallback.invoke(downloaded, contentLength);
                        }
                    } catch (Throwable writeError) {
                        // closeFinally closes the stream and attaches any close failure as
                        // suppressed on the original error, which is then rethrown.
                        CloseableKt.closeFinally(outputStream, writeError);
                        throw writeError;
                    }
                    CloseableKt.closeFinally(outputStream, null);
                } catch (Throwable copyError) {
                    CloseableKt.closeFinally(inputStream, copyError);
                    throw copyError;
                }
                CloseableKt.closeFinally(inputStream, null);
                // An older file with the final name is removed first. The results of delete and
                // renameTo are checked because both report failure by returning false rather than
                // by throwing.
                if (file.exists() && !file.delete()) {
                    throw new IOException("\u65e0\u6cd5\u66ff\u6362\u65e7\u7684\u5b89\u88c5\u5305");
                }
                if (!partFile.renameTo(file)) {
                    throw new IOException("\u65e0\u6cd5\u4fdd\u5b58\u5b89\u88c5\u5305");
                }
            } catch (Throwable responseError) {
                CloseableKt.closeFinally(response, responseError);
                throw responseError;
            }
            CloseableKt.closeFinally(response, null);
            return file;
        } catch (Throwable th) {
            // sneakyThrow itself throws the original throwable unchanged, so this throw statement
            // is never reached.
            throw sneakyThrow(th);
        }
    }

    /**
     * Asks the update server (R.string.update_check_url) for the newest version. It answers a JSON
     * object with the fields of UpdateInfo: versionName, versionInfo and downloadUrl.
     */
    public static UpdateResult checkForUpdate(Context context) {
        try {
            // A null installed versionName becomes an empty string, which compareVersions reads as
            // version 0.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String current = versionName == null ? "" : versionName;
            Request request = new Request.Builder().url(context.getString(R.string.update_check_url))
                    .header("User-Agent", "Torletra/" + current + " (Android)").build();
            // execute blocks until the response arrives.
            Response response = HttpClientHolder.getClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // versionName and downloadUrl are required, and getString throws JSONException if
                // either is missing. A missing versionInfo becomes an empty string through
                // optString.
                JSONObject json = new JSONObject(response.body().string());
                UpdateInfo info = new UpdateInfo(json.getString("versionName"), json.optString("versionInfo"), json.getString("downloadUrl"));
                // Only a strictly newer remote version is offered; an equal or older one reports
                // up to date. Remote "1.10" against installed "1.9" compares 10 with 9, gives a
                // positive result and returns UpdateAvailable.
                return compareVersions(info.versionName, current) > 0 ? new UpdateAvailable(info) : new UpdateUpToDate(current);
            } finally {
                // Closes the response on both the return path and the throw path.
                response.close();
            }
        } catch (Exception e) {
            // Every Exception, including HTTP and JSON errors, becomes UpdateFailed with its
            // message, or its toString when the message is null. Errors are not caught here.
            return new UpdateFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** Compares dotted version names part by part as numbers, so "1.10" is newer than "1.9". */
    public static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped. An empty string yields a single empty part.
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Parts are compared up to the longer list, and missing parts read as 0. So "1.2" equals
        // "1.2.0", and "1.2.1" beats "1.2".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(leadingNumber(left, i), leadingNumber(right, i));
            if (diff != 0) {
                // The sign comes from Long.compare on the first pair of parts that differ.
                return diff;
            }
        }
        return 0;
    }

    // The digits a version part starts with ("3-beta" gives 3); a missing part counts as 0.
    private static long leadingNumber(String[] parts, int index) {
        // The regex keeps only the leading run of digits, so "rc1" gives an empty string and
        // counts as 0.
        String digits = index < parts.length ? parts[index].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }

    /**
     * Throws NullPointerException with the given message when value is null, and has no other
     * effect.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED. Below TIRAMISU, POST_NOTIFICATIONS is not a
     * runtime permission, so it is answered from whether notifications are enabled. On N and later
     * that comes from NotificationManagerCompat; before N it comes from a reflective
     * AppOpsManager.checkOpNoThrow call on the hidden OP_POST_NOTIFICATION op. Every other case
     * goes to Context.checkPermission.
     */
    public static int checkNotificationPermission(Context activityContext, String permission) {
        // A null permission throws NullPointerException before any SDK check.
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            boolean granted = true;
            if (sdk >= Build.VERSION_CODES.N) {
                granted = NotificationManagerCompat.from(activityContext).areNotificationsEnabled();
            } else {
                AppOpsManager appOpsManager = (AppOpsManager) activityContext.getSystemService("appops");
                ApplicationInfo applicationInfo = activityContext.getApplicationInfo();
                String packageName = activityContext.getApplicationContext().getPackageName();
                int uid = applicationInfo.uid;
                try {
                    Class<?> cls = Class.forName(AppOpsManager.class.getName());
                    // Only MODE_ALLOWED counts as granted; any other mode returned by the op check
                    // denies.
                    granted = ((Integer) cls.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, ((Integer) cls.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue(), Integer.valueOf(uid), packageName)).intValue() == AppOpsManager.MODE_ALLOWED;
                } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | RuntimeException | InvocationTargetException | IllegalAccessException e) {
                    // If the check can't be made, notifications count as enabled.
                }
            }
            return !granted ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Checks against this process's pid and uid, so the answer is for this app.
        return activityContext.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * On M and later, ContextCompat resolves the colour, which applies the context's theme. Older
     * levels use the theme-less Resources.getColor.
     */
    public static int getColorCompat(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        }
        return context.getResources().getColor(id);
    }

    /**
     * M and later delegate to DrawableCompat. Older levels look up Drawable.getLayoutDirection
     * once and cache it in the static fields. They return 0, which is left-to-right, when the
     * method is missing or a call through it fails.
     */
    public static int getLayoutDirection(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return DrawableCompat.getLayoutDirection(drawable);
        }
        if (!getLayoutDirectionLookedUp) {
            try {
                Method declaredMethod = Drawable.class.getDeclaredMethod("getLayoutDirection", new Class[0]);
                getLayoutDirectionMethod = declaredMethod;
                // setAccessible allows the call even if the method is not public.
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e);
            }
            // Marked as looked up even after a failure, so the lookup and its log line happen only
            // once.
            getLayoutDirectionLookedUp = true;
        }
        Method method = getLayoutDirectionMethod;
        if (method != null) {
            try {
                return ((Integer) method.invoke(drawable, new Object[0])).intValue();
            } catch (Exception e) {
                Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e);
                // Dropping the cached method makes later calls return 0 without trying reflection
                // again.
                getLayoutDirectionMethod = null;
            }
        }
        return 0;
    }

    /**
     * Returns the last value a progression from start toward end by step actually reaches. For a
     * positive step the result is end minus ((end mod step) − (start mod step)) mod step, with
     * each mod forced into 0..step−1. For start 1, end 9 and step 3 this gives 0 − 1 = −1,
     * corrected to 2, so the result is 7, matching 1, 4, 7. An empty or one-value range returns
     * end, and step 0 throws IllegalArgumentException.
     */
    public static int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                // Java's % keeps the sign of the dividend, so -7 % 3 is -1, and adding step turns
                // it into 2.
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                // The difference of two residues can itself be negative, as in -1 above, so it is
                // normalised again.
                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }
                return end - diff;
            }
            // When start is not below end, end is returned unchanged.
            return end;
        }
        if (step < 0) {
            if (start > end) {
                // Mirrors the positive case using the step's size. For start 10, end 2 and step
                // -3: 10 mod 3 = 1 and 2 mod 3 = 2, so (1 − 2) mod 3 = 2, and 2 + 2 gives 4,
                // matching 10, 7, 4.
                int stepSize = -step;
                int startMod = start % stepSize;
                if (startMod < 0) {
                    startMod += stepSize;
                }
                int endMod = end % stepSize;
                if (endMod < 0) {
                    endMod += stepSize;
                }
                int diff = (startMod - endMod) % stepSize;
                if (diff < 0) {
                    diff += stepSize;
                }
                return end + diff;
            }
            return end;
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    /**
     * Reads a whole file into an array sized from File.length, then handles a size change during
     * the read. A shrunken file gives a trimmed copy, and bytes beyond the expected length are
     * collected and appended. A length over Integer.MAX_VALUE raises OutOfMemoryError before
     * allocating. The stream is closed on every path, with any close error attached to a failure.
     */
    public static byte[] readBytes(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
            }
            int remaining = (int) length;
            byte[] bytes = new byte[remaining];
            int offset = 0;
            while (remaining > 0) {
                // read may return fewer bytes than asked for, so offset advances until the
                // expected length is filled or the stream ends.
                int count = fileInputStream.read(bytes, offset, remaining);
                if (count < 0) {
                    break;
                }
                remaining -= count;
                offset += count;
            }
            // The file shrank: a length of 100 with only 60 bytes read gives a 60-byte copy.
            if (remaining > 0) {
                byte[] trimmed = Arrays.copyOf(bytes, offset);
                Intrinsics.checkNotNullExpressionValue(trimmed, "copyOf(...)");
                CloseableKt.closeFinally(fileInputStream, null);
                return trimmed;
            }
            // One probe read tells a complete file apart from one that grew after its length was
            // taken.
            int nextByte = fileInputStream.read();
            if (nextByte == -1) {
                CloseableKt.closeFinally(fileInputStream, null);
                return bytes;
            }
            // The file grew while reading: collect the rest and append it.
            java.io.ByteArrayOutputStream extra = new java.io.ByteArrayOutputStream(8193);
            // The probed byte is written first so that it is not lost.
            extra.write(nextByte);
            byte[] buffer = new byte[8192];
            for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
                extra.write(buffer, 0, read);
            }
            // A negative total means the int sum overflowed past Integer.MAX_VALUE.
            int size = extra.size() + bytes.length;
            if (size < 0) {
                throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
            }
            byte[] extraBytes = extra.toByteArray();
            byte[] result = Arrays.copyOf(bytes, size);
            Intrinsics.checkNotNullExpressionValue(result, "copyOf(...)");
            // The extra bytes land right after the original length, so the result is the first
            // part followed by everything read later.
            ArraysKt.copyInto(extraBytes, result, bytes.length, 0, extra.size());
            CloseableKt.closeFinally(fileInputStream, null);
            return result;
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
    }

    /**
     * Decodes the entire file as UTF-8 into one String. The reader is closed on both paths, with
     * any close error attached to a read failure.
     */
    public static String readText(File file) throws IOException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = TextStreamsKt.readText(inputStreamReader);
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStreamReader, th);
            throw th;
        }
        CloseableKt.closeFinally(inputStreamReader, null);
        return text;
    }

    /**
     * Counterpart of getLayoutDirection for setting. On M and later it returns DrawableCompat's
     * result. Older levels return true only when the reflective call succeeds, and false when the
     * method is missing or the call threw, after which the cached method is dropped.
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return DrawableCompat.setLayoutDirection(drawable, layoutDirection);
        }
        if (!setLayoutDirectionLookedUp) {
            try {
                Method declaredMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", Integer.TYPE);
                setLayoutDirectionMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
            // Set even after a failed lookup, so the search and its log line are not repeated.
            setLayoutDirectionLookedUp = true;
        }
        Method method = setLayoutDirectionMethod;
        if (method != null) {
            try {
                method.invoke(drawable, Integer.valueOf(layoutDirection));
                return true;
            } catch (Exception e) {
                Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e);
                setLayoutDirectionMethod = null;
                return false;
            }
        }
        return false;
    }

    public static void setDrawableTint(Drawable drawable, int tint) {
        DrawableCompat.setTint(drawable, tint);
    }

    /**
     * Returns the Java class behind a Kotlin class, with a primitive replaced by its boxed class:
     * int becomes Integer and void becomes Void. Other classes come back as they are. The KClass
     * must be a ClassBasedDeclarationContainer, otherwise the cast throws ClassCastException.
     */
    public static Class toWrapperClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class<?> cls = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!cls.isPrimitive()) {
            return cls;
        }
        String name = cls.getName();
        switch (name) {
            case "boolean":
                return Boolean.class;
            case "char":
                return Character.class;
            case "byte":
                return Byte.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return cls;
        }
    }

    /**
     * On M and later the drawable is returned as it is. Older levels wrap it with
     * DrawableCompat.wrap unless it is already a WrappedDrawable, which avoids wrapping it twice.
     */
    public static Drawable wrapDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return drawable;
        }
        if (!(drawable instanceof WrappedDrawable)) {
            return DrawableCompat.wrap(drawable);
        }
        return drawable;
    }

    /**
     * Replaces the file's contents with text encoded as UTF-8, since FileOutputStream truncates or
     * creates the file. The stream is closed even when writing fails.
     */
    public static void writeText(File file, String text) throws IOException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeString(fileOutputStream, text, charset);
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileOutputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(fileOutputStream, null);
    }

    /**
     * Strings under 16384 chars are encoded with a single getBytes call. Longer ones pass through
     * one CharsetEncoder in chunks of up to 8192 chars, and malformed or unmappable input is
     * replaced rather than thrown.
     */
    public static void writeString(FileOutputStream fileOutputStream, String text, Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fileOutputStream.write(bytes);
            return;
        }
        // Long strings are encoded in chunks; a character left unencoded is carried into the next chunk.
        CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer charBuffer = CharBuffer.allocate(8192);
        Intrinsics.checkNotNull(encoder);
        // Sized for the worst case of a full chunk. UTF-8's maxBytesPerChar of 3.0 gives 24576
        // bytes, so encoding a chunk cannot run out of output space.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8192 * (int) (float) Math.ceil(encoder.maxBytesPerChar()));
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "allocate(...)");
        int start = 0;
        int carried = 0;
        while (start < text.length()) {
            // When one char was carried over, the chunk takes one fewer new char so that the 8192
            // slots still suffice.
            int chunkLength = Math.min(8192 - carried, text.length() - start);
            int end = start + chunkLength;
            char[] chars = charBuffer.array();
            Intrinsics.checkNotNullExpressionValue(chars, "array(...)");
            // New chars are placed after any carried char, which sits at index 0.
            text.getChars(start, end, chars, carried);
            charBuffer.limit(chunkLength + carried);
            // endOfInput is true only for the final chunk. Any result other than underflow throws
            // IllegalStateException.
            if (!encoder.encode(charBuffer, byteBuffer, end == text.length()).isUnderflow()) {
                throw new IllegalStateException("Check failed.");
            }
            fileOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
            // A char the encoder left unconsumed, such as a high surrogate whose pair lies in the
            // next chunk, is moved to index 0 and carried over.
            if (charBuffer.position() != charBuffer.limit()) {
                charBuffer.put(0, charBuffer.get());
                carried = 1;
            } else {
                carried = 0;
            }
            // clear resets position and limit but keeps the data, so the carried char survives at
            // index 0.
            charBuffer.clear();
            byteBuffer.clear();
            start = end;
        }
    }

    /**
     * Copies the stream into a temporary file from TypefaceCompatUtil and loads a Typeface from
     * it. It returns null when no temp file is available, the copy fails or loading throws a
     * RuntimeException. Once a temp file exists, finally deletes it whatever the outcome.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (TypefaceCompatUtil.copyToFile(tempFile, inputStream)) {
                return Typeface.createFromFile(tempFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    /**
     * Takes the same temp-file route as createFromStream, but the bytes are copied from the
     * resource id.
     */
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (TypefaceCompatUtil.copyToFile(tempFile, resources, id)) {
                return Typeface.createFromFile(tempFile.getPath());
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            tempFile.delete();
        }
    }

    public abstract Typeface createFromFontFamily(Context context, FontInfo[] fonts, int style);

    public abstract Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int style);

    /**
     * Scores each font as twice its distance from the target weight, plus 1 if its italic flag
     * differs, and returns the lowest score. The target weight is 400, or 700 when BOLD is set.
     * Ties keep the earlier font, and an empty array gives null. For BOLD_ITALIC, weight 700
     * upright scores 1 and weight 600 italic scores 200, so any weight gap outweighs italic.
     */
    public FontInfo findClosestFont(int style, FontInfo[] fonts) {
        int bold = style & Typeface.BOLD;
        boolean italic = (style & Typeface.ITALIC) != 0;
        int targetWeight = bold == 0 ? 400 : 700;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            int score = (Math.abs(font.getWeight() - targetWeight) * 2) + (font.isItalic() == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the original throwable leaves unchanged and callers need no
        // throws clause for it.
        throw (T) thrown;
    }
}
