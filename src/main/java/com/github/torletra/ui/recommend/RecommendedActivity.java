package com.github.torletra.ui.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.work.ModeRunnable;

import app.download.ui.ActionClickListener;
import app.download.cache.Category;
import app.download.cache.Item;
import app.ui.listeners.DescriptionDialogs;
import app.ui.listeners.ThemedActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import app.image.UiTask;
import app.player.ui.DeferredAction;
import androidx.core.graphics.drawable.DrawableCompat;
import recommend.ButtonClickListener;
import recommend.ItemClickListener;
import recommend.RecommendedAdapter;
import recommend.RecommendedCard;
import recommend.RecommendedEntry;
import recommend.RecommendedHeader;
import androidx.appcompat.content.res.AppCompatResources;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import androidx.core.content.ContextCompat;
import com.github.torletra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * "Recommended Podcasts" page.
 *
 * Loads the category sections in the background, flattens them into rows where each
 * category is a section header followed by its podcasts, and shows them either as a
 * list or as a grid, switchable at runtime (persisted). Each podcast has a Download
 * button; downloaded ones show "Downloaded" and are disabled.
 */

@SuppressWarnings("unused")
public final class RecommendedActivity extends ThemedActivity {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public boolean gridMode;
    public ListView listView;
    public GridView gridView;
    public ImageButton layoutToggle;
    public ImageButton refreshButton;
    public View statusView;
    public View statusSpinner;
    public TextView statusText;
    public View retryButton;

    // True while a recommendations fetch is in flight (blocks re-entry).
    public boolean loading;

    public RecommendedAdapter listAdapter;
    public RecommendedAdapter gridAdapter;

    // Single background worker for the fetch and the downloads; shut down on destroy.
    public ExecutorService executor;
    // Handler on the main looper.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The flattened model: each section header followed by its podcasts.
    public final ArrayList<Object> rows = new ArrayList<>();

    // Each podcast paired with the title of the section it came from.
    public final ArrayList<Object> cards = new ArrayList<>();

    // Feed URLs already downloaded and feed URLs with a download currently in flight.
    public final HashSet<String> downloadedIds = new HashSet<>();
    public final HashSet<String> pendingIds = new HashSet<>();

    // Feed URL -> section title ("category") it came from, shown in the detail sheet.
    // Built alongside the flattened rows.
    public final HashMap<String, String> sectionTitleByFeed = new HashMap<>();

    // Fetched sections, kept so the rows can be rebuilt without a re-fetch. Starts empty.
    public Object sections = Collections.emptyList();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.recommended);
        applySystemUi();

        // Single worker shared by the fetch and every download; owned by this activity.
        executor = Executors.newSingleThreadExecutor();

        listView = (ListView) findViewById(R.id.rec_list);
        gridView = (GridView) findViewById(R.id.rec_grid);
        layoutToggle = (ImageButton) findViewById(R.id.rec_toggle);
        refreshButton = (ImageButton) findViewById(R.id.rec_refresh);
        statusView = findViewById(R.id.rec_status);
        statusSpinner = findViewById(R.id.rec_spinner);
        statusText = (TextView) findViewById(R.id.rec_status_text);
        retryButton = findViewById(R.id.rec_retry);

        final ImageButton back = (ImageButton) findViewById(R.id.rec_back);
        back.setOnClickListener(new ButtonClickListener(this, 0));

        refreshButton.setOnClickListener(new ButtonClickListener(this, 1));

        retryButton.setOnClickListener(new ButtonClickListener(this, 2));

        // Read before updateLayoutToggle so the toggle icon matches the stored mode from the first
        // frame.
        gridMode = getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("recommend_grid", false);
        updateLayoutToggle();
        layoutToggle.setOnClickListener(new ButtonClickListener(this, 3));

        listAdapter = new RecommendedAdapter(this, 0);
        listView.setAdapter(listAdapter);

        gridAdapter = new RecommendedAdapter(this, 1);
        gridView.setAdapter(gridAdapter);

        listView.setOnItemClickListener(new ItemClickListener(0, this));
        gridView.setOnItemClickListener(new ItemClickListener(1, this));

        // Runs last, because it needs the executor, the status views and the refresh and toggle
        // buttons assigned above.
        loadRecommendations();
    }

    @Override
    public final void onDestroy() {
        // The adapter fields are nulled before shutdown. rebuildRows and startDownload null-check
        // them, so a late callback skips the notifications instead of touching detached adapters.
        listView.setAdapter(null);
        gridView.setAdapter(null);
        listAdapter = null;
        gridAdapter = null;
        // Drop any queued/in-flight tasks.
        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones. Nulling the field
            // then makes loadRecommendations and startDownload return early.
            executor.shutdownNow();
        }
        executor = null;
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-applied on resume and on focus gain so the bars follow the current "fullscreen"
        // setting after returning from another screen.
        applySystemUi();
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applySystemUi();
        }
    }

    /** Applies the persisted fullscreen flag: hides the system bars when set, shows them otherwise. */
    public final void applySystemUi() {
        final boolean fullscreen = getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("fullscreen", false);
        final Window window = getWindow();
        final View decor = window.getDecorView();
        final WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        if (fullscreen) {
            // The legacy visibility flags are OR-ed onto the current value, so unrelated bits are
            // kept. The else branch clears only these three flags.
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    /** Reflects the persisted mode on the toolbar toggle icon and accessibility label. */
    public final void updateLayoutToggle() {
        layoutToggle.setImageResource(
                gridMode ? R.drawable.rec_ic_list : R.drawable.rec_ic_grid);
        layoutToggle.setContentDescription(getString(
                gridMode ? R.string.rec_show_list : R.string.rec_show_grid));
    }

    /**
     * Styles a row/tile Download button for the current state of its item: label, colour
     * and icon for idle / in-flight / done, disabled while in flight or done, and a click
     * listener that starts the download.
     */
    public final void bindDownloadButton(final TextView button, final Item item) {
        // Both sets are keyed by feed URL. Pending is checked first for the label and alpha, so an
        // item in both sets shows as in flight.
        final boolean done = downloadedIds.contains(item.feedUrl);
        final boolean pending = pendingIds.contains(item.feedUrl);

        button.setText(pending ? R.string.rec_subscribing
                : done ? R.string.rec_subscribed
                : R.string.rec_subscribe);
        // Disabled in both the pending and done states, so the listener set at the end can only
        // fire while the item is idle.
        button.setEnabled(!done && !pending);
        button.setAlpha(pending ? 0.5f : 1.0f);

        // Colour from a theme attribute; the same colour tints the icon.
        final int colorAttr = done ? R.attr.themeSecondary : R.attr.themeAccent;
        final TypedValue value = new TypedValue();
        final int color;
        // An unresolved attribute leaves the colour at 0, which is fully transparent. A
        // resource-backed value is looked up; an inline colour is taken from data.
        if (!getTheme().resolveAttribute(colorAttr, value, true)) {
            color = 0;
        } else {
            final int resourceId = value.resourceId;
            color = resourceId != 0 ? ContextCompat.getColor(this, resourceId) : value.data;
        }
        button.setTextColor(color);

        // Leading icon: none while a download is in flight, otherwise a done or download glyph.
        final int iconRes = pending ? 0
                : done ? R.drawable.rec_ic_done
                : R.drawable.ic_download_arrow;
        // The icon is cleared explicitly, so a button rebound from another state doesn't keep its
        // old icon.
        if (iconRes == 0) {
            button.setCompoundDrawablesRelative(null, null, null, null);
        } else {
            final Drawable icon = AppCompatResources.getDrawable(this, iconRes);
            if (icon != null) {
                // mutate() keeps the tint from spreading to other drawables that share this
                // resource's state.
                final Drawable tinted = icon.mutate();
                if (tinted != null) {
                    // Tinted with the colour set just above, so label and icon always match.
                    DrawableCompat.setTint(tinted, button.getCurrentTextColor());
                    // Icon sized from the label's current text size.
                    final int iconPx = Math.max(1, (int) (button.getTextSize() * 1.2f));
                    // Explicit bounds are required: setCompoundDrawablesRelative uses the
                    // drawable's own bounds, not its intrinsic size.
                    tinted.setBounds(0, 0, iconPx, iconPx);
                    button.setCompoundDrawablesRelative(tinted, null, null, null);
                }
            }
        }

        button.setOnClickListener(new ActionClickListener(this, 2, item));
    }

    /** Starts the background fetch of the recommendations and shows the loading state. */
    public final void loadRecommendations() {
        // Returns while a fetch is in flight or after onDestroy has nulled the executor.
        if (executor == null || loading) {
            return;
        }
        loading = true;
        // Toggle and refresh stay disabled for the whole fetch, so neither can start a second load
        // or switch layouts mid-fetch.
        setRefreshEnabled(false);
        showStatus(getString(R.string.rec_loading), true, false);
        executor.execute(new UiTask(11, this));
    }

    /** Enables/disables the layout toggle and refresh buttons (dimmed while a fetch is in flight). */
    public final void setRefreshEnabled(final boolean enabled) {
        final float alpha = enabled ? 1.0f : 0.4f;

        layoutToggle.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
        layoutToggle.setAlpha(alpha);
        refreshButton.setAlpha(alpha);
    }

    /**
     * Rebuilds the flattened row model from {@link #sections} and shows the layout matching
     * the persisted mode. Does nothing while no sections have been fetched.
     */
    public final void rebuildRows() {
        // sections starts as an empty list and must hold Category objects; any other element type
        // fails the cast in the loop.
        if (((List<?>) sections).isEmpty()) {
            return;
        }

        // Rebuild in place: the adapters are bound to these lists.
        rows.clear();
        cards.clear();
        sectionTitleByFeed.clear();

        // Each section is a header (when it has a title) followed by its podcasts.
        for (final Object entry : (Iterable<?>) sections) {
                final Category section = (Category) entry;
                final String category = section.name;
                // A blank section name adds no header, so its podcasts appear to continue the
                // previous section. For example, "News" with 2 podcasts followed by "" with 1
                // gives rows Header(News), Entry, Entry, Entry.
                if (!StringsKt.isBlank(category)) {
                    rows.add(new RecommendedHeader(category));
                }
                for (final Item podcast : (List<Item>) section.podcasts) {
                    rows.add(new RecommendedEntry(podcast));
                    cards.add(new RecommendedCard(podcast, category));
                    // If a feed URL appears in several sections, the later section's title wins
                    // here, while rows keep every entry.
                    sectionTitleByFeed.put(podcast.feedUrl, category);
                }
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        // Showing rows hides the status view, the counterpart of showStatus.
        statusView.setVisibility(View.GONE);
        listView.setVisibility(gridMode ? View.GONE : View.VISIBLE);
        gridView.setVisibility(gridMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the description sheet for a podcast: title, author, category and description.
     * The download label is only offered while the item is neither downloaded nor in flight.
     */
    public final void showDownloadDialog(final Item item) {
        final boolean done = downloadedIds.contains(item.feedUrl);
        final boolean pending = pendingIds.contains(item.feedUrl);
        // When not interactive the dialog gets a null action label, so no download is offered for
        // done or pending items.
        final boolean interactive = !(done || pending);

        // A blank title falls back to the feed URL; a blank author falls back to a string
        // resource.
        final String title = StringsKt.isBlank(item.title) ? item.feedUrl : item.title;
        final String author = StringsKt.isBlank(item.author)
                ? getString(R.string.unknown_podcast) : item.author;
        // Null for items not in the current rows; shown as an empty string.
        final String category = sectionTitleByFeed.get(item.feedUrl);

        DescriptionDialogs.showDescriptionDialog(
                this, title, author,
                category == null ? "" : category,
                item.description,
                null,
                interactive ? getString(R.string.rec_subscribe) : null,
                new DeferredAction(this, 1, item),
                null,
                544);
    }

    /**
     * Shows the loading/error view in place of both layouts, with an optional spinner and
     * retry button.
     */
    public final void showStatus(final String message, final boolean showSpinner,
                            final boolean showRetry) {
        statusView.setVisibility(View.VISIBLE);
        // Both layouts are hidden; only rebuildRows makes one visible again.
        listView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);

        statusSpinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        statusText.setText(message);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Queues a download of an item unless it is already downloaded or in flight, and
     * refreshes the rows to show the in-flight state.
     */
    public final void startDownload(final Item item, final Function1 listener) {
        if (executor == null) {
            return;
        }

        // De-dup: already downloaded, or a download for this item is already in flight.
        if (downloadedIds.contains(item.feedUrl) || !pendingIds.add(item.feedUrl)) {
            return;
        }

        // Rows are refreshed before queueing, so buttons switch to the in-flight state right away.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        executor.execute(new ModeRunnable(this, item, listener, 4));
    }
}
