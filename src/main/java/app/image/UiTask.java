/*
 * Runs one small job per instance, chosen by the int kind, with the payload cast to the type that
 * kind expects, so a payload of the wrong type fails with a ClassCastException at run time. Most
 * kinds are short UI actions. Kind 12 loads a cover image: it reads the on-disk cache or else
 * downloads, writes the bytes back to the cache, trims the cache, and then hands the bytes to
 * every callback waiting under that URL in ImageLoader.pending. Kind 3 updates the shared
 * ProgressNotifier.state before notifying its listeners. Kind 11 gathers recommendations and
 * subscriptions and posts the results back through the activity's main handler.
 */
package app.image;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.github.torletra.R;
import com.github.torletra.ui.recommend.RecommendedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chapters.SortComparator;
import kotlin.io.CloseableKt;
import app.content.ImageLoader;
import app.download.ui.DownloadsFragment;
import app.feed.AppUtils;
import app.feed.PodcastUtils;
import app.podcast.Podcast;
import app.podcast.ProgressNotifier;
import app.podcast.RefreshState;
import app.podcast.SubscriptionStore;
import app.ui.listeners.ProgressRenderer;
import androidx.core.app.ActivityCompat;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

public final class UiTask implements Runnable {
    /**
     * Selects the branch in run; kinds that have no case, such as 5 to 8, fall to the default and
     * do nothing.
     */
    public final int kind;
    /**
     * Its type must match the kind: a View for 0, a Function1 for 1, an Activity for 4 and 13, and
     * a URL String for 12.
     */
    public final Object payload;

    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Produces the bytes for the URL in payload, or null when neither the cache nor the download
     * yields any. A failed cache read is logged and treated as a miss, so it falls through to
     * downloading.
     */
    private final void loadCover() {
        String url = (String) this.payload;
        File cacheFile = ImageLoader.cacheFile(url);
        byte[] result = null;
        byte[] cached;
        // A null cache file means there is no cache location for this URL, and it also counts as a
        // miss.
        if (cacheFile != null && cacheFile.exists()) {
            try {
                cached = FilesKt.readBytes(cacheFile);
            } catch (Exception e) {
                Log.w("ImageLoader", "read cover cache failed: ".concat(url), e);
                cached = null;
            }
        } else {
            cached = null;
        }

        if (cached == null) {
            // Up to two download attempts, 300 ms apart; an interrupt while waiting gives up.
            byte[] downloaded = null;
            int attempt = 0;
            while (attempt < 2) {
                try {
                    downloaded = ImageLoader.download(url);
                    break;
                } catch (Exception e) {
                    int next = attempt + 1;
                    Log.w("ImageLoader", "cover download failed (attempt " + next + "): " + url, e);
                    // If attempt 0 fails, next becomes 1 and the thread sleeps before retrying; if
                    // the second attempt fails, attempt becomes 2, no sleep happens and the loop
                    // ends with downloaded still null.
                    if (attempt < 1) {
                        try {
                            Thread.sleep(300L);
                        } catch (InterruptedException interrupted) {
                            break;
                        }
                    }
                    attempt = next;
                }
            }

            if (downloaded != null) {
                File target = ImageLoader.cacheFile(url);
                if (target != null) {
                    try {
                        // The bytes go to a sibling .tmp file and are then renamed into place, so
                        // the cache path never holds a half-written file that a later read would
                        // return.
                        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
                        FileOutputStream stream = new FileOutputStream(tmp);
                        try {
                            stream.write(downloaded);
                        } catch (Throwable t) {
                            // closeFinally closes the stream and keeps t as the primary error; the
                            // rethrow reaches the outer catch, so the failure is only logged.
                            CloseableKt.closeFinally(stream, t);
                            throw t;
                        }

                        CloseableKt.closeFinally(stream, null);
                        // If the rename fails, the temporary file is deleted; either way the
                        // downloaded bytes are still returned to the callers.
                        if (tmp.renameTo(target)) {
                            target.setLastModified(System.currentTimeMillis());
                            // Keep the cover cache under 64 MiB.
                            File cacheDir = ImageLoader.cacheDir;
                            if (cacheDir != null) {
                                File[] files = cacheDir.listFiles();
                                if (files != null) {
                                    long total = 0L;
                                    // Sums the sizes of every file in the cache directory,
                                    // including the one just written.
                                    for (int i = 0; i < files.length; i++) {
                                        total += files[i].length();
                                    }
                                    if (total > 67108864L) {
                                        // Files are deleted in the order given by
                                        // SortComparator(10), and only while the total is still
                                        // above the limit. For example, with 70 MiB in total and
                                        // files of 4 MiB and 3 MiB first, both go and the total
                                        // settles at 63 MiB. A file that fails to delete leaves
                                        // total unchanged, so the next file is tried.
                                        for (File file : (List<File>) ArraysKt.sortedWith(files, new SortComparator(10))) {
                                            if (total > 67108864L) {
                                                long length = file.length();
                                                if (file.delete()) {
                                                    total -= length;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            tmp.delete();
                        }
                    } catch (Exception e) {
                        Log.w("ImageLoader", "write cover cache failed: ".concat(url), e);
                    }
                }
                // The result is set even when caching failed or no cache file exists.
                result = downloaded;
            }
        } else {
            result = cached;
        }

        Iterable listeners;
        // Removing the URL's entry under ImageLoader.lock hands the whole callback list to this
        // task, so this task calls each waiting callback at most once; a URL with no entry gives
        // an empty list.
        synchronized (ImageLoader.lock) {
            listeners = ImageLoader.pending.remove(url);
            if (listeners == null) {
                listeners = EmptyList.INSTANCE;
            }
        }

        // Callbacks run after the lock is released, and each one gets the same array, or null on
        // failure.
        for (Function1 listener : (Iterable<Function1>) listeners) {
            listener.invoke(result);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                View view = (View) this.payload;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            }
            case 1:
                ((Function1) this.payload).invoke(EmptyList.INSTANCE);
                return;
            case 2: {
                ProgressRenderer listener = (ProgressRenderer) this.payload;
                // Brings this one listener up to date with the current shared state.
                listener.render(ProgressNotifier.state);
                return;
            }
            case 3: {
                RefreshState next = (RefreshState) this.payload;
                // The shared state is stored before the loop, so a listener that reads
                // ProgressNotifier.state sees the new value. Iterating a CopyOnWriteArrayList
                // walks a snapshot, so listeners added or removed during the loop don't disturb
                // it.
                ProgressNotifier.state = next;
                for (ProgressRenderer listener : (CopyOnWriteArrayList<ProgressRenderer>) ProgressNotifier.listeners) {
                    listener.render(next);
                }
                return;
            }
            case 4:
                ((Activity) this.payload).invalidateOptionsMenu();
                return;
            case 9: {
                ImageView icon = (ImageView) this.payload;
                // Scales the icon back to full size over 170 ms, overshooting with tension 1.6
                // before it settles.
                icon.animate().scaleX(1.0F).scaleY(1.0F).setDuration(170L).setInterpolator(new OvershootInterpolator(1.6F)).start();
                return;
            }
            case 10: {
                DownloadsFragment fragment = (DownloadsFragment) this.payload;
                // Skips the refresh when the fragment is detached or its view is gone, so refresh
                // only runs while a view exists.
                if (fragment.isAdded() && fragment.getView() != null) {
                    fragment.refresh();
                }
                return;
            }
            case 11: {
                RecommendedActivity activity = (RecommendedActivity) this.payload;
                Context context = activity.getApplicationContext();
                ObjectRef error = new ObjectRef();
                List podcasts = null;
                try {
                    // On success error.element stays null. On failure podcasts stays null and
                    // error holds the exception message, or the generic error string when the
                    // message is null or blank.
                    Intrinsics.checkNotNull(context);
                    podcasts = AppUtils.fetchRecommendedPodcasts(context);
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || StringsKt.isBlank(message)) {
                        message = context.getString(R.string.error_generic);
                    }
                    error.element = message;
                }

                SubscriptionStore store = SubscriptionStore.INSTANCE;
                Intrinsics.checkNotNull(context);
                Iterable subscriptions = store.loadSubscriptions(context);
                // The LinkedHashSet drops duplicate feed URLs and keeps subscription order.
                LinkedHashSet subscribedUrls = new LinkedHashSet<>();
                for (Podcast podcast : (Iterable<Podcast>) subscriptions) {
                    subscribedUrls.add(podcast.feedUrl);
                }

                // All three results go to the main handler in one task, together with the
                // activity.
                activity.mainHandler.post(new app.ui.listeners.UiTask(activity, subscribedUrls, podcasts, error));
                return;
            }
            case 12:
                loadCover();
                return;
            case 13: {
                Activity activity = (Activity) this.payload;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 (P) the activity recreates itself directly; older versions go
                    // through ActivityCompat.recreate.
                    if (sdk >= Build.VERSION_CODES.P) {
                        activity.recreate();
                    } else {
                        ActivityCompat.recreate(activity);
                    }
                }
                return;
            }
            default:
                // Nothing to run for this kind.
                return;
        }
    }
}
