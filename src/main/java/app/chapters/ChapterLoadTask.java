/*
 * Runs chapter resolution for ChapterLoader on its single-thread executor, or refreshes an import
 * progress dialog. For kind 0, first is the application context, second the episode, number the
 * fingerprint and third the cache key (the audio URL). The task merges the persisted cache,
 * resolves the chapters, and records the result under ChapterLoader.lock. It then detaches the
 * waiter list that requestChapters registered, persists the cache, and posts the delivery to the
 * main thread. For other kinds, first is the fragment, second the dialog, number a zero-based
 * index and third the list being imported.
 */
package app.chapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.github.torletra.R;

import app.dialog.BottomDialog;
import app.episodes.SubscriptionFragment;
import app.podcast.Chapter;
import app.podcast.Episode;
import app.task.ChapterDelivery;
import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.EmptyList;

/**
 * Runnable with two jobs. Kind 0 resolves the chapters of an episode in the
 * background and hands the result to every waiting listener; any other kind
 * updates the progress message of a fragment's dialog.
 */
public final class ChapterLoadTask implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;
	public final int number;
	public final Object third;

	/**
	 * The constructor takes kind as its last argument, although kind is the first field.
	 */
	public ChapterLoadTask(Object first, Object second, int number, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.number = number;
		this.third = third;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				Context appContext = (Context) this.first;
				Episode episode = (Episode) this.second;
				int fingerprint = this.number;
				String cacheKey = (String) this.third;
				List<Chapter> chapters;
				try {
					// Preloading runs before the fresh result is put, and preloadCache only adds
					// keys that are absent, so the new record is never overwritten by a stale
					// persisted one.
					ChapterLoader.preloadCache(appContext);
					chapters = ChapterLoader.loadChapters(episode);
				} catch (Exception e) {
					// A failure in preloading or loading still caches an empty list under this
					// fingerprint, so later requests with the same inputs get an empty list
					// instead of a refetch.
					chapters = EmptyList.INSTANCE;
				}

				List<Function1> waiting;
				// The put and the remove share one critical section, so a concurrent
				// requestChapters either joins the waiter list before removal or finds the
				// finished record afterwards.
				synchronized (ChapterLoader.lock) {
					ChapterLoader.cache.put(cacheKey, new Pair<>(fingerprint, chapters));
					waiting = ChapterLoader.pending.remove(cacheKey);
					if (waiting == null) {
						waiting = EmptyList.INSTANCE;
					}
				}
				ChapterLoader.persistCache(appContext);

				// Every path lands here, so listeners always fire.
				ChapterLoader.mainHandler.post(new ChapterDelivery(waiting, 3, chapters));
				return;
			}
			default: {
				Fragment fragment = (SubscriptionFragment) this.first;
				BottomDialog dialog = (BottomDialog) this.second;
				// Both checks are needed: getString needs an attached fragment, and the message
				// only matters while the dialog is visible.
				if (fragment.isAdded() && dialog.dialog.isShowing()) {
					// The index is shown one-based, so index 0 of a five-item list becomes the
					// arguments 1 and 5.
					dialog.setMessage(fragment.getString(R.string.dlg_import_progress, this.number + 1, ((List) this.third).size()));
				}
				return;
			}
		}
	}
}
