package app.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.download.cache.CallbackRunnable;
import app.download.cache.DownloadCache;
import app.download.ui.DownloadsFragment;
import app.podcast.SubscriptionStore;
import kotlin.jvm.functions.Function0;
import okhttp3.Request;
import okhttp3.Response;

/** Merged runnable: fields a, b, c are cast per mode (see each case). */
public final class ModeRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int mode;

    public ModeRunnable(Object a, Object b, Object c, int mode) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                // Measure a completed download's file; the callback is told on the main thread.
                String filePath = (String) this.a;
                String audioUrl = (String) this.b;
                File file = new File(filePath);
                long size = file.exists() ? file.length() : 0L;
                synchronized (DownloadCache.lock) {
                    DownloadCache.knownSizes.put(audioUrl, Long.valueOf(size));
                    DownloadCache.inFlight.remove(audioUrl);
                }
                DownloadCache.mainHandler.post(new CallbackRunnable((Function0) this.c, 0));
                break;
            }
            case 2: {
                // Ask the server for the enclosure's size with a HEAD request.
                Context context = (Context) this.a;
                String audioUrl = (String) this.b;
                DownloadCache.loadSizes(context);
                long size = -1L;
                try {
                    Request request = new Request.Builder().url(audioUrl).head().header("User-Agent", "Torletra/1.0").build();
                    Response response = app.download.cache.HttpClientHolder.getClient().newCall(request).execute();
                    try {
                        String length = response.header("Content-Length");
                        if (response.isSuccessful() && length != null) {
                            size = Long.parseLong(length.trim());
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    size = -1L;
                }
                boolean changed = false;
                synchronized (DownloadCache.lock) {
                    if (size > 0L) {
                        DownloadCache.savedSizes.put(audioUrl, Long.valueOf(size));
                        changed = true;
                    }
                    DownloadCache.inFlight.remove(audioUrl);
                }
                // Only a learned size refreshes the list: a refresh binds the rows again, and a row
                // whose size is still unknown would ask again.
                if (changed) {
                    DownloadCache.scheduleSave(context);
                    DownloadCache.mainHandler.post(new CallbackRunnable((Function0) this.c, 0));
                }
                break;
            }
            case 3: {
                // Load the subscriptions off the main thread, then refresh the downloads screen.
                Context context = (Context) this.a;
                DownloadsFragment fragment = (DownloadsFragment) this.b;
                Executor executor = (Executor) this.c;
                try {
                    SubscriptionStore.INSTANCE.loadSubscriptions(context);
                } catch (Exception ignored) {
                    // The screen refreshes with what it has.
                }
                fragment.handler.post(new app.image.UiTask(10, fragment));
                if (executor instanceof ExecutorService) {
                    ((ExecutorService) executor).shutdown();
                }
                break;
            }
            case 4: {
                // Subscribe to a recommended podcast: fetch its feed and store it; the result
                // (null or the error text) goes back to the screen as UiTask mode 2.
                com.github.torletra.ui.recommend.RecommendedActivity activity = (com.github.torletra.ui.recommend.RecommendedActivity) this.a;
                app.download.cache.Item item = (app.download.cache.Item) this.b;
                String error = null;
                try {
                    app.podcast.Podcast podcast = app.feed.PodcastUtils.fetchFeed(item.feedUrl);
                    SubscriptionStore.INSTANCE.addSubscription(activity.getApplicationContext(), podcast);
                } catch (Exception e) {
                    error = e.getMessage();
                    if (error == null || error.trim().isEmpty()) {
                        error = activity.getString(com.github.torletra.R.string.error_generic);
                    }
                }
                activity.mainHandler.post(new app.ui.listeners.UiTask(activity, item, error, this.c, 2));
                break;
            }
            case 5: {
                // Main thread, after UiTask mode 3: the APK download failed. Close the progress
                // dialog, allow the next try and say why.
                ui.settings.AboutFragment fragment = (ui.settings.AboutFragment) this.a;
                fragment.paused = false;
                ((app.dialog.BottomDialog) this.b).dismiss();
                if (fragment.isAdded()) {
                    String reason = ((Exception) this.c).getMessage();
                    app.dialog.DialogBuilder.make(fragment.requireContext(), fragment.getString(com.github.torletra.R.string.update_download_failed), reason == null ? this.c.toString() : reason, 3400L).show();
                }
                break;
            }
            case 6: {
                // The update check (executor): ask the update server, then show the result on the
                // main thread (mode 7).
                ui.settings.AboutFragment fragment = (ui.settings.AboutFragment) this.b;
                update.UpdateResult result = update.CompatUtils.checkForUpdate((Context) this.a);
                fragment.handler.post(new ModeRunnable(fragment, this.c, result, 7));
                break;
            }
            case 7: {
                // Main thread: the result of mode 6 goes into about_validate_version; a newer
                // version is offered for download (DeferredAction 2). The next check may start.
                ui.settings.AboutFragment fragment = (ui.settings.AboutFragment) this.a;
                android.widget.TextView versionView = (android.widget.TextView) this.b;
                fragment.paused = false;
                if (!fragment.isAdded()) {
                    break;
                }
                if (this.c instanceof update.UpdateAvailable) {
                    update.UpdateInfo info = ((update.UpdateAvailable) this.c).info;
                    String title = fragment.getString(com.github.torletra.R.string.update_available, info.versionName);
                    versionView.setText(title);
                    app.dialog.DialogBuilder.confirm(fragment.requireContext(), title, info.versionInfo, fragment.getString(com.github.torletra.R.string.update_download), fragment.getString(com.github.torletra.R.string.update_later), new app.player.ui.DeferredAction(fragment, 2, info)).show();
                } else if (this.c instanceof update.UpdateUpToDate) {
                    versionView.setText(fragment.getString(com.github.torletra.R.string.update_up_to_date, ((update.UpdateUpToDate) this.c).currentVersionName));
                } else {
                    versionView.setText(fragment.getString(com.github.torletra.R.string.update_failed, ((update.UpdateFailed) this.c).message));
                }
                break;
            }
            case 8: {
                // Main thread, after UiTask mode 3: the APK is downloaded. Close the progress
                // dialog and hand the file to the package installer.
                ui.settings.AboutFragment fragment = (ui.settings.AboutFragment) this.a;
                fragment.paused = false;
                ((app.dialog.BottomDialog) this.b).dismiss();
                if (fragment.isAdded()) {
                    Context context = fragment.requireContext();
                    android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", (File) this.c);
                    fragment.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }
                break;
            }
            case 9: {
                // Main thread: an OPML import found nothing (this.c is its list); the progress
                // dialog closes and the screen says whether the file could not be read (null list)
                // or held no feed.
                app.episodes.SubscriptionFragment fragment = (app.episodes.SubscriptionFragment) this.b;
                ((app.dialog.BottomDialog) this.a).dismiss();
                if (fragment.isAdded()) {
                    int message = this.c == null ? com.github.torletra.R.string.subs_opml_unreadable : com.github.torletra.R.string.subs_opml_empty;
                    app.dialog.DialogBuilder.make(fragment.requireContext(), fragment.getString(com.github.torletra.R.string.opml_import_title), fragment.getString(message), 3400L).show();
                }
                break;
            }
            case 10: {
                // Add a subscription by URL (executor): fetch the feed and store it; the stored
                // list, the podcast or the error go back to the screen as UiTask's default mode.
                String url = (String) this.a;
                Context context = (Context) this.b;
                app.episodes.SubscriptionFragment fragment = (app.episodes.SubscriptionFragment) this.c;
                kotlin.jvm.internal.Ref.ObjectRef errorRef = new kotlin.jvm.internal.Ref.ObjectRef();
                kotlin.jvm.internal.Ref.ObjectRef listRef = new kotlin.jvm.internal.Ref.ObjectRef();
                kotlin.jvm.internal.Ref.ObjectRef podcastRef = new kotlin.jvm.internal.Ref.ObjectRef();
                try {
                    app.podcast.Podcast podcast = app.feed.PodcastUtils.fetchFeed(url);
                    listRef.element = SubscriptionStore.INSTANCE.addSubscription(context, podcast);
                    podcastRef.element = podcast;
                } catch (Exception e) {
                    errorRef.element = e;
                }
                fragment.handler.post(new app.ui.listeners.UiTask(fragment, errorRef, listRef, podcastRef, 6));
                break;
            }
            case 11: {
                // Main thread, after UiTask mode 4: the stored subscription (this.c) now has the
                // new feed URL (this.b, null when it was no longer stored); list and detail follow.
                app.episodes.SubscriptionFragment fragment = (app.episodes.SubscriptionFragment) this.a;
                app.podcast.Podcast updated = (app.podcast.Podcast) this.b;
                if (updated == null || !fragment.isAdded() || fragment.getView() == null) {
                    break;
                }
                int index = fragment.podcasts.indexOf(this.c);
                if (index >= 0) {
                    fragment.podcasts.set(index, updated);
                }
                if (fragment.selectedPodcast == this.c) {
                    fragment.showDetail(updated);
                }
                fragment.updateContent();
                break;
            }
            case 12: {
                // A recycled view shows another URL by now: only the view still tagged with this
                // URL gets the bitmap.
                ImageView imageView = (ImageView) this.a;
                String url = (String) this.b;
                if (url.equals(imageView.getTag())) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap((Bitmap) this.c);
                }
                break;
            }
            default:
                break;
        }
    }
}
