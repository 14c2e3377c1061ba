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

/**
 * Runs one of several unrelated jobs chosen by kind; the payload's required type depends on the
 * kind, and a mismatch fails with ClassCastException when run() casts it.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object payload;

    public UiTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Payload is the cover URL. Listeners always get called, with the cached bytes, the downloaded
     * bytes, or null when both the cache read and every download attempt failed.
     */
    private final void loadCover() {
        String url = (String) this.payload;
        File cacheFile = ImageLoader.cacheFile(url);
        byte[] result = null;
        byte[] cached;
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
                    // Sleeps only after the first failure, so a second failure ends the loop
                    // without waiting.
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
                        // Writing to a .tmp file and renaming it means the cache file only appears
                        // once it has been fully written.
                        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
                        FileOutputStream stream = new FileOutputStream(tmp);
                        try {
                            stream.write(downloaded);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(stream, t);
                            throw t;
                        }

                        CloseableKt.closeFinally(stream, null);
                        // If the rename fails, the temp file is deleted, but the downloaded bytes
                        // are still delivered.
                        if (tmp.renameTo(target)) {
                            target.setLastModified(System.currentTimeMillis());
                            // Keep the cover cache under 64 MiB.
                            File cacheDir = ImageLoader.cacheDir;
                            if (cacheDir != null) {
                                File[] files = cacheDir.listFiles();
                                if (files != null) {
                                    long total = 0L;
                                    for (int i = 0; i < files.length; i++) {
                                        total += files[i].length();
                                    }
                                    // 67108864 = 64 × 1024 × 1024. The total includes the file
                                    // just written, so trimming may delete it too.
                                    if (total > 67108864L) {
                                        for (File file : (List<File>) ArraysKt.sortedWith(files, new SortComparator(10))) {
                                            if (total > 67108864L) {
                                                long length = file.length();
                                                // A file that cannot be deleted does not reduce the
                                                // total, so trimming moves on to the next file in
                                                // the sorted order.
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
                // Set even when caching failed, so a write error never withholds the image from
                // listeners.
                result = downloaded;
            }
        } else {
            result = cached;
        }

        Iterable listeners;
        synchronized (ImageLoader.lock) {
            // Removing the entry under the lock hands its listeners to this run alone. If no entry
            // exists, no one is notified.
            listeners = (List) ImageLoader.pending.remove(url);
            if (listeners == null) {
                listeners = EmptyList.INSTANCE;
            }
        }

        // Callbacks run outside the lock, on the thread that ran this task.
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
            // Replays the current state to a single renderer.
            case 2: {
                ProgressRenderer listener = (ProgressRenderer) this.payload;
                listener.render(ProgressNotifier.state);
                return;
            }
            case 3: {
                RefreshState next = (RefreshState) this.payload;
                // The state is stored before notifying, so a renderer that reads it during the
                // loop sees the new value. The copy-on-write list iterates a snapshot, so
                // renderers added meanwhile are skipped.
                ProgressNotifier.state = next;
                for (ProgressRenderer listener : (CopyOnWriteArrayList<ProgressRenderer>) ProgressNotifier.listeners) {
                    listener.render(next);
                }
                return;
            }
            case 4:
                ((Activity) this.payload).invalidateOptionsMenu();
                return;
            /* Kinds 5 to 8 ran copies of AndroidX internals that the libraries keep private
               (ComponentActivity, AppCompat, emoji2's font loader, ProcessLifecycleOwner); nothing
               posts them, so they stay here as text only.
            case 5: {
                androidx.activity.i_2 holder = (androidx.activity.i_2) this.payload;
                // holder.b is cleared only after the runnable returns; if it throws, holder.b
                // stays set.
                Runnable pending = holder.b;
                if (pending != null) {
                    pending.run();
                    holder.b = null;
                }
                return;
            }
            case 6:
                ActionBarUtils.runPending((ActionBarUtils) this.payload);
                return;
            case 7: {
                // Loads the emoji font and hands the resulting metadata (or the failure) to the waiting callback.
                androidx.emoji2.text.q_2 loader = (androidx.emoji2.text.q_2) this.payload;
                synchronized (loader.d) {
                    // When loader.h is null, nothing is fetched.
                    if (loader.h == null) {
                        return;
                    }
                }

                try {
                    FontResult font = loader.d();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any nonzero result code is turned into an exception and reported through
                    // onError below.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    RequestBuilder metadata;
                    try {
                        // Each beginSection is matched by exactly one endSection on both the
                        // normal and the throwing path. A failure at the file check ends only this
                        // outer section.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = TypefaceFactory.impl.createFromFonts(loader.a, new FontResult[]{font}, 0);
                        MappedByteBuffer buffer = CloseUtils.mapFile(loader.a, font.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new RequestBuilder(typeface, PodcastUtils.readMetadataBox(buffer));
                        } catch (Throwable t) {
                            Trace.endSection();
                            throw t;
                        }
                        Trace.endSection();
                    } catch (Throwable t) {
                        Trace.endSection();
                        throw t;
                    }
                    Trace.endSection();

                    // The callback is read under the lock, so one cleared in the meantime is not
                    // invoked.
                    synchronized (loader.d) {
                        PodcastUtils callback = loader.h;
                        if (callback != null) {
                            callback.onRequest(metadata);
                        }
                    }
                    loader.a();
                } catch (Throwable t) {
                    synchronized (loader.d) {
                        PodcastUtils callback = loader.h;
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }
                    loader.a();
                }
                return;
            }
            case 8: {
                androidx.lifecycle.A_2 owner = (androidx.lifecycle.A_2) this.payload;
                int resumed = owner.b;
                androidx.lifecycle.t_2 registry = owner.f_2;
                // ON_PAUSE is dispatched before ON_STOP. ON_STOP also requires owner.a to be 0 and
                // owner.c to have been set, either here or earlier.
                if (resumed == 0) {
                    owner.c = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }

                if (owner.a == 0 && owner.c) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    owner.d = true;
                }
                return;
            }
            */
            case 9: {
                ImageView icon = (ImageView) this.payload;
                // Returns to full size over 170 ms; an overshoot tension of 1.6 makes it briefly
                // exceed 1.0 before settling.
                icon.animate().scaleX(1.0F).scaleY(1.0F).setDuration(170L).setInterpolator(new OvershootInterpolator(1.6F)).start();
                return;
            }
            case 10: {
                DownloadsFragment fragment = (DownloadsFragment) this.payload;
                // Skips the refresh unless the fragment is ready and its detail container exists.
                if (fragment.isAdded() && fragment.getView() != null) {
                    fragment.refresh();
                }
                return;
            }
            // The fetch and subscription load run on this thread, and only the result is posted to
            // the main handler. On failure, podcasts stays null and error.message is set.
            case 11: {
                RecommendedActivity activity = (RecommendedActivity) this.payload;
                Context context = activity.getApplicationContext();
                ObjectRef error = new ObjectRef();
                List podcasts = null;
                try {
                    Intrinsics.checkNotNull(context);
                    podcasts = AppUtils.fetchRecommendedPodcasts(context);
                } catch (Exception e) {
                    String message = e.getMessage();
                    // A missing or blank exception message is replaced by a string resource.
                    if (message == null || StringsKt.isBlank(message)) {
                        message = context.getString(2131624142);
                    }
                    error.element = message;
                }

                SubscriptionStore store = SubscriptionStore.INSTANCE;
                Intrinsics.checkNotNull(context);
                Iterable subscriptions = store.loadSubscriptions(context);
                // A linked set drops duplicate feed URLs and keeps first-seen order.
                LinkedHashSet subscribedUrls = new LinkedHashSet<>();
                for (Podcast podcast : (Iterable<Podcast>) subscriptions) {
                    subscribedUrls.add(podcast.feedUrl);
                }

                activity.mainHandler.post(new app.ui.listeners.UiTask(activity, subscribedUrls, podcasts, error));
                return;
            }
            case 12:
                loadCover();
                return;
            case 13: {
                Activity activity = (Activity) this.payload;
                // A finishing activity is never recreated.
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        ActivityCompat.recreate(activity);
                        /* The copy of androidx.core's private ActivityRecreator that stood here, kept as
                           text only: ActivityCompat.recreate does the same.
                        // On older platforms relaunch through the activity's internal client when possible; any failure falls back to recreate().
                        boolean relaunch = sdk == 26 || sdk == 27;
                        Method executeMethod = RecreateCompat.executeMethod;
                        // SDK 26 and 27 need the reflected execute method. Every older SDK needs
                        // at least one of the stop methods, otherwise it goes straight to
                        // recreate().
                        if ((!relaunch || executeMethod != null)
                                && (RecreateCompat.stopMethodLegacy != null || RecreateCompat.stopMethod != null)) {
                            try {
                                Object token = RecreateCompat.tokenField.get(activity);
                                if (token != null) {
                                    Object client = RecreateCompat.clientField.get(activity);
                                    if (client != null) {
                                        Application application = activity.getApplication();
                                        LifecycleHook hook = new LifecycleHook(activity);
                                        // The hook is registered before the relaunch and is posted
                                        // a second time in finally, even if the call throws.
                                        application.registerActivityLifecycleCallbacks(hook);
                                        Handler handler = RecreateCompat.handler;
                                        handler.post(new PostAction(hook, 0, token));
                                        try {
                                            if (relaunch) {
                                                // The argument count and order must match the
                                                // reflected method's parameters; only the token
                                                // varies.
                                                Object[] args = new Object[9];
                                                args[0] = token;
                                                args[1] = null;
                                                args[2] = null;
                                                args[3] = Integer.valueOf(0);
                                                args[4] = Boolean.FALSE;
                                                args[5] = null;
                                                args[6] = null;
                                                args[7] = Boolean.FALSE;
                                                args[8] = Boolean.FALSE;
                                                executeMethod.invoke(client, args);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new PostAction(application, hook, 1, false));
                                        }
                                        // Returning here skips the fallback. If the invocation
                                        // throws, the finally still posts, then the catch lets the
                                        // code fall through to recreate().
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                                // Falls through to a plain recreate().
                            }
                        }
                        activity.recreate();
                        */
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
