/*
 * Hosts the main screen: a fragment area, a refresh bar, a mini player and a three-tab bottom bar
 * for subscriptions, downloads and settings. onCreate initialises the download and playback
 * singletons, binds every view by ID, attaches listeners and restores the selected tab. After
 * that, selectTab drives tab changes through updateTabs, which sets colors, and showFragment,
 * which hides, shows or adds fragments in a single transaction. Playback and progress listeners
 * are registered only between onStart and onStop, and updateMiniPlayer and updateProgress redraw
 * the mini player from PlaybackController's static state. Per-tab colors, background drawables,
 * running animators and fragments are kept in maps keyed by Tab.
 */
package com.github.torletra.ui;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import app.image.UiTask;



import kotlin.text.StringsKt;

import app.feed.PodcastUtils;

import databinding.MainBinding;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.torletra.R;
import app.download.DownloadManager;

import app.playback.PlaybackController;
import app.playback.PlayerState;
import app.playback.Track;

import app.ui.listeners.ActionDispatcher;
import app.ui.listeners.MainClickListener;
import app.ui.listeners.NavigationClickListener;
import app.ui.listeners.ProgressRenderer;
import app.ui.listeners.PullDownTouchListener;
import app.ui.listeners.Tab;
import app.ui.listeners.TabColorAnimator;
import app.ui.listeners.ThemedActivity;

import app.podcast.ProgressNotifier;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import player.MiniPlayerBinding;

import app.episodes.SubscriptionFragment;

import kotlin.ranges.RangesKt;
import app.content.CoverLookup;
import app.content.ImageCache;
import app.content.ImageLoader;

import app.download.ui.DownloadsFragment;

import ui.settings.AboutFragment;

import update.CompatUtils;

import util.sequence.ArrayIterator;



import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

public final class MainActivity extends ThemedActivity {
    /**
     * Holds every view looked up in onCreate; it stays null until onCreate has bound the layout,
     * so any method touching views must run after that.
     */
    public MainBinding binding;
    /**
     * Set once a notification permission prompt has been issued, so requestNotificationPermission
     * asks at most once per activity instance; it is not written to the saved state, so a
     * recreated activity may ask again.
     */
    public boolean notificationPermissionRequested;
    /**
     * The tab whose fragment is shown; selectTab compares against it to ignore repeat taps, and
     * onSaveInstanceState persists its name.
     */
    public Tab currentTab = Tab.SUBSCRIPTIONS;
    /**
     * Cache from Tab to its Fragment, filled lazily by showFragment; after recreation it starts
     * empty and is refilled from fragments found by their tag, which is the tab's enum name.
     */
    public final LinkedHashMap fragmentsByTab = new LinkedHashMap();
    /**
     * One GradientDrawable per tab, created on first use by setTabColor and then recoloured in
     * place rather than replaced.
     */
    public final LinkedHashMap tabDrawables = new LinkedHashMap();
    /**
     * Last background color applied to each tab; an animated updateTabs uses it as the start
     * color, and a tab with no entry starts from 0.
     */
    public final LinkedHashMap tabColors = new LinkedHashMap();
    /**
     * Running background color animators per tab, so a newer tab change can cancel an animation
     * still in progress before starting another.
     */
    public final LinkedHashMap tabAnimators = new LinkedHashMap();
    /**
     * Registered with PlaybackController in onStart and removed in onStop, so it only receives
     * callbacks while the activity is started.
     */
    public final ActionDispatcher playerStateListener = new ActionDispatcher(0, this);
    /**
     * Added to ProgressNotifier's listener list in onStart and removed in onStop, paired the same
     * way as the playback listener.
     */
    public final ProgressRenderer progressRenderer = new ProgressRenderer(this);

    /**
     * Initialises the singletons, binds the layout views, attaches listeners and picks the tab
     * from saved state; binding is assigned only after every required view has been found.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkedHashSet extensions = DownloadManager.supportedExtensions;
        Context applicationContext = getApplicationContext();
        // The download and playback singletons are given the application context, not this
        // activity, so they are not handed a reference to an activity that can be destroyed and
        // recreated.
        DownloadManager.init(applicationContext);
        Object playbackLock = PlaybackController.lock;
        Context playbackContext = getApplicationContext();
        // These calls run on the main thread before the layout is inflated, so the first frame
        // waits for both to return; awaitWarmUp comes before restoreQueue.
        PlaybackController.awaitWarmUp(playbackContext);
        PlaybackController.restoreQueue();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent; the root becomes the content view later, and each required
        // child is looked up by ID, with any missing one ending onCreate in a NullPointerException
        // that names the resource.
        View root = layoutInflater.inflate(R.layout.main, null, false);
        // The fragment container is only checked for existence and not kept in the binding;
        // showFragment reaches it by its ID when adding fragments.
        if ((FrameLayout) PodcastUtils.findChildViewById(root, R.id.fragment_container) != null) {
            LinearLayout refreshBar = (LinearLayout) PodcastUtils.findChildViewById(root, R.id.refresh_bar);
            if (refreshBar != null) {
                ProgressBar refreshProgress = (ProgressBar) PodcastUtils.findChildViewById(root, R.id.refresh_bar_progress);
                if (refreshProgress != null) {
                    TextView refreshText = (TextView) PodcastUtils.findChildViewById(root, R.id.refresh_bar_text);
                    if (refreshText != null) {
                        // The mini player's children are searched inside the miniPlayer view
                        // rather than the root, so those IDs must sit under mini_player in the
                        // layout.
                        View miniPlayer = PodcastUtils.findChildViewById(root, R.id.mini_player);
                        if (miniPlayer != null) {
                            ImageButton miniPlayerStopButton = (ImageButton) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_stop);
                            if (miniPlayerStopButton != null) {
                                ImageView miniPlayerCoverImage = (ImageView) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_cover);
                                if (miniPlayerCoverImage != null) {
                                    ImageButton miniPlayerPlayPauseButton = (ImageButton) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_play_pause);
                                    if (miniPlayerPlayPauseButton != null) {
                                        ProgressBar miniPlayerProgress = (ProgressBar) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_progress);
                                        if (miniPlayerProgress != null) {
                                            TextView miniPlayerTitleText = (TextView) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_title);
                                            if (miniPlayerTitleText != null) {
                                                TextView miniPlayerSubtitleText = (TextView) PodcastUtils.findChildViewById(miniPlayer, R.id.mini_player_subtitle);
                                                if (miniPlayerSubtitleText != null) {
                                                    // The mini player root is cast to LinearLayout, so
                                                    // the view with that ID must be one or this cast
                                                    // throws ClassCastException.
                                                    LinearLayout miniPlayerRoot = (LinearLayout) miniPlayer;
                                                    MiniPlayerBinding miniPlayerBinding = new MiniPlayerBinding(miniPlayerRoot, miniPlayerStopButton, miniPlayerCoverImage, miniPlayerPlayPauseButton, miniPlayerProgress, miniPlayerTitleText, miniPlayerSubtitleText);
                                                    ImageView navDownloads = (ImageView) PodcastUtils.findChildViewById(root, R.id.nav_downloads_icon);
                                                    if (navDownloads != null) {
                                                        ImageView navSettings = (ImageView) PodcastUtils.findChildViewById(root, R.id.nav_settings_icon);
                                                        if (navSettings != null) {
                                                            ImageView navSubscriptions = (ImageView) PodcastUtils.findChildViewById(root, R.id.nav_subscriptions_icon);
                                                            if (navSubscriptions != null) {
                                                                LinearLayout tabDownloads = (LinearLayout) PodcastUtils.findChildViewById(root, R.id.nav_downloads);
                                                                if (tabDownloads != null) {
                                                                    LinearLayout tabSettings = (LinearLayout) PodcastUtils.findChildViewById(root, R.id.nav_settings);
                                                                    if (tabSettings != null) {
                                                                        LinearLayout tabSubscriptions = (LinearLayout) PodcastUtils.findChildViewById(root, R.id.nav_subscriptions);
                                                                        if (tabSubscriptions != null) {
                                                                            // The inflated root is likewise cast to LinearLayout
                                                                            // before it becomes the content view.
                                                                            LinearLayout rootLayout = (LinearLayout) root;
                                                                            // Built from all eleven views at once, so binding
                                                                            // never holds a partial set.
                                                                            this.binding = new MainBinding(rootLayout, refreshBar, refreshProgress, refreshText, miniPlayerBinding, navDownloads, navSettings, navSubscriptions, tabDownloads, tabSettings, tabSubscriptions);
                                                                            this.setContentView(rootLayout);
                                                                            // Applied right after setContentView so the stored
                                                                            // fullscreen preference takes effect before the
                                                                            // first frame; onResume and onWindowFocusChanged
                                                                            // apply it again.
                                                                            this.applyFullscreen();
                                                                            CompatUtils.animateStatusBarFade(this);

                                                                            // The mini player root carries both this click
                                                                            // listener and the PullDownTouchListener set below;
                                                                            // the index argument selects behaviour inside the
                                                                            // shared listener class.
                                                                            this.binding.miniPlayer.root.setOnClickListener(new MainClickListener(this, 0));
                                                                            this.binding.miniPlayer.playPauseButton.setOnClickListener(new NavigationClickListener(0));
                                                                            this.binding.miniPlayer.stopButton.setOnClickListener(new NavigationClickListener(1));
                                                                            this.binding.miniPlayer.root.setOnTouchListener(new PullDownTouchListener(this));
                                                                            // Each tab container gets its own MainClickListener
                                                                            // with a distinct index from 1 to 3, while the mini
                                                                            // player root uses index 0.
                                                                            this.binding.subscriptionsTab.setOnClickListener(new MainClickListener(this, 1));
                                                                            this.binding.downloadsTab.setOnClickListener(new MainClickListener(this, 2));
                                                                            this.binding.settingsTab.setOnClickListener(new MainClickListener(this, 3));

                                                                            // Restore the selected tab by its enum name, falling back to subscriptions
                                                                            Tab restoredTab;
                                                                            if (savedInstanceState != null) {
                                                                                String savedName = savedInstanceState.getString("main_tab");
                                                                                if (savedName != null) {
                                                                                    Object match = null;
                                                                                    Tab[] entries = Tab.values();
                                                                                    ArrayIterator iterator = new ArrayIterator(entries);
                                                                                    while (iterator.hasNext()) {
                                                                                        Object candidate = iterator.next();
                                                                                        // Matching is by exact, case-sensitive enum name; a
                                                                                        // saved name that matches no Tab constant leaves
                                                                                        // match null and falls back below.
                                                                                        if (((Tab) candidate).name().equals(savedName)) {
                                                                                            match = candidate;
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    restoredTab = (Tab) match;
                                                                                    if (restoredTab == null) {
                                                                                        restoredTab = Tab.SUBSCRIPTIONS;
                                                                                    }
                                                                                } else {
                                                                                    restoredTab = Tab.SUBSCRIPTIONS;
                                                                                }
                                                                            } else {
                                                                                restoredTab = Tab.SUBSCRIPTIONS;
                                                                            }

                                                                            this.currentTab = restoredTab;
                                                                            // Colors are applied without animation because there
                                                                            // is no earlier color to animate from; this call
                                                                            // also fills tabColors and creates each tab's
                                                                            // background drawable.
                                                                            this.updateTabs(restoredTab, false);
                                                                            // On a fresh start the tab's fragment is created and
                                                                            // added. After recreation the FragmentManager
                                                                            // restores the fragments it had, so adding them
                                                                            // again would duplicate them, and the next
                                                                            // showFragment refills the cache from their tags.
                                                                            if (savedInstanceState == null) {
                                                                                this.showFragment(this.currentTab);
                                                                            }

                                                                            return;
                                                                        }

                                                                        // Each throw belongs to the lookup whose check
                                                                        // failed, working outwards; the message carries the
                                                                        // resource name returned by getResourceName.
                                                                        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_subscriptions)));
                                                                    }

                                                                    throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_settings)));
                                                                }

                                                                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_downloads)));
                                                            }

                                                            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_subscriptions_icon)));
                                                        }

                                                        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_settings_icon)));
                                                    }

                                                    throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.nav_downloads_icon)));
                                                }

                                                throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_subtitle)));
                                            }

                                            throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_title)));
                                        }

                                        throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_progress)));
                                    }

                                    throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_play_pause)));
                                }

                                throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_cover)));
                            }

                            throw new NullPointerException("Missing required view with ID: ".concat(miniPlayer.getResources().getResourceName(R.id.mini_player_stop)));
                        }

                        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.mini_player)));
                    }

                    throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.refresh_bar_text)));
                }

                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.refresh_bar_progress)));
            }

            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.refresh_bar)));
        } else {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.fragment_container)));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The preference is read again each time the activity returns to the foreground, so a
        // fullscreen setting changed elsewhere takes effect here.
        this.applyFullscreen();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as the enum name, which onCreate matches against Tab.values() under the same key.
        outState.putString("main_tab", this.currentTab.name());
    }

    @Override
    public final void onStart() {
        super.onStart();
        Object playbackLock = PlaybackController.lock;
        // Both registrations are undone in onStop; adding them here instead of in onCreate keeps
        // callbacks from arriving while the activity is stopped.
        PlaybackController.addListener(this.playerStateListener);
        Handler progressHandler = ProgressNotifier.mainHandler;
        ProgressRenderer listener = this.progressRenderer;
        // addIfAbsent leaves the list unchanged if the renderer is already present, so it never
        // appears twice.
        ProgressNotifier.listeners.addIfAbsent(listener);
        // The UiTask is posted to ProgressNotifier's handler instead of being run inline, so it
        // runs after onStart returns, in that handler's queue order.
        ProgressNotifier.mainHandler.post(new UiTask(2, listener));
        // Playback may have changed while no listener was registered, so the mini player is
        // redrawn from current state now instead of waiting for the next callback.
        this.updateMiniPlayer();
        // Called on every start; requestNotificationPermission decides for itself whether to
        // prompt.
        this.requestNotificationPermission();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Object playbackLock = PlaybackController.lock;
        // Mirrors onStart: the same two listener objects are removed, so neither is called while
        // the activity is stopped.
        PlaybackController.removeListener(this.playerStateListener);
        Handler progressHandler = ProgressNotifier.mainHandler;
        ProgressRenderer listener = this.progressRenderer;
        ProgressNotifier.listeners.remove(listener);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus is ignored; when focus returns, the preference is read again and the bar
        // state applied once more.
        if (hasFocus) {
            this.applyFullscreen();
        }

    }

    public final void applyFullscreen() {
        // Read from the "settings" preferences on every call with a default of false, so nothing
        // is cached and a missing key leaves the system bars shown.
        boolean fullscreen = this.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("fullscreen", false);
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);

        if (fullscreen) {
            // Hides the status and navigation bars through the compat controller; with the swipe
            // behaviour, an edge swipe reveals them temporarily without leaving fullscreen.
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // The legacy visibility flags are ORed into the current value, so other flags already
            // set on the decor view are kept.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            // Clears exactly the three flags the fullscreen branch sets, using AND NOT, and leaves
            // the decor view's other visibility flags untouched.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }

    }

    /**
     * Marks newTab as selected and recolours all three tabs: icons and labels get the accent or
     * secondary theme color, and each background moves to the selected color or to its transparent
     * copy. With animate false, colors are set at once; with animate true, each tab whose recorded
     * color differs from its target gets a 200 ms animator.
     */
    public final void updateTabs(Tab newTab, boolean animate) {
        this.binding.subscriptionsTab.setSelected(newTab == Tab.SUBSCRIPTIONS);
        this.binding.downloadsTab.setSelected(newTab == Tab.DOWNLOADS);
        this.binding.settingsTab.setSelected(newTab == Tab.SETTINGS);
        TypedValue selectedValue = new TypedValue();
        int selectedColor;
        // Theme color resolution used throughout this class: an attribute pointing at a color
        // resource is read through getColorCompat, an inline color comes from data, and an
        // attribute the theme lacks gives 0, which is fully transparent.
        if (!this.getTheme().resolveAttribute(R.attr.themeTabSelected, selectedValue, true)) {
            selectedColor = 0;
        } else {
            int resourceId = selectedValue.resourceId;
            selectedColor = resourceId != 0 ? CompatUtils.getColorCompat(this, resourceId) : selectedValue.data;
        }

        // Same color with the alpha channel cleared
        int inactiveColor = selectedColor & 0xffffff;
        // Example: a selected color of 0xFF3366CC gives 0x003366CC, the same RGB at zero alpha, so
        // unselected backgrounds are invisible and ArgbEvaluator only changes alpha when animating
        // between the two.
        LinkedHashMap animators = this.tabAnimators;
        // Non-animated updates first cancel every running animator and clear the map, so no
        // animation from an earlier change is left running or tracked once colors are set
        // directly.
        if (!animate) {
            Iterator animatorIterator = animators.values().iterator();

            while (animatorIterator.hasNext()) {
                ((ValueAnimator) animatorIterator.next()).cancel();
            }

            animators.clear();
        }

        Tab[] entries = Tab.values();
        ArrayIterator tabIterator = new ArrayIterator(entries);
        while (tabIterator.hasNext()) {
            Tab tab = (Tab) tabIterator.next();
            int colorAttribute;
            // Content color is the accent for the new tab and the secondary color for the other
            // two.
            if (tab == newTab) {
                colorAttribute = R.attr.themeAccent;
            } else {
                colorAttribute = R.attr.themeSecondary;
            }

            TypedValue outValue = new TypedValue();
            int contentColor;
            if (!this.getTheme().resolveAttribute(colorAttribute, outValue, true)) {
                contentColor = 0;
            } else {
                int resourceId = outValue.resourceId;
                if (resourceId != 0) {
                    contentColor = CompatUtils.getColorCompat(this, resourceId);
                } else {
                    contentColor = outValue.data;
                }
            }

            ViewGroup tabView = this.getTabView(tab);
            int childCount = tabView.getChildCount();

            // Only direct ImageView and TextView children are tinted; other child types and nested
            // views are left alone.
            for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                View child = tabView.getChildAt(childIndex);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageTintList(ColorStateList.valueOf(contentColor));
                } else if (child instanceof TextView) {
                    ((TextView) child).setTextColor(contentColor);
                }
            }

            int targetColor;
            if (tab == newTab) {
                targetColor = selectedColor;
            } else {
                targetColor = inactiveColor;
            }

            if (animate) {
                // Any animator already tracked for this tab is cancelled and dropped before a new
                // one is considered, so each tab has at most one tracked animator.
                ValueAnimator existing = (ValueAnimator) animators.remove(tab);
                if (existing != null) {
                    existing.cancel();
                }

                // The start is the last color recorded by setTabColor, or 0 with no record.
                // Example: switching from subscriptions to downloads moves downloads from
                // 0x003366CC to 0xFF3366CC and subscriptions the other way; settings gets no
                // animator if its recorded color already equals 0x003366CC.
                Integer storedColor = (Integer) this.tabColors.get(tab);
                int startColor;
                if (storedColor != null) {
                    startColor = storedColor;
                } else {
                    startColor = 0;
                }

                if (startColor != targetColor) {
                    ArgbEvaluator evaluator = new ArgbEvaluator();
                    // Animates a fraction from 0 to 1 over 200 ms; TabColorAnimator receives the
                    // evaluator and both end colors to turn each fraction into a color.
                    ValueAnimator anim = ValueAnimator.ofFloat(0.0F, 1.0F);
                    anim.setDuration(200L);
                    anim.addUpdateListener(new TabColorAnimator(this, tab, evaluator, startColor, targetColor));
                    // Stored before start so a later updateTabs can find and cancel it.
                    animators.put(tab, anim);
                    anim.start();
                }
            } else {
                // Direct path: setTabColor records the color and paints it immediately.
                this.setTabColor(tab, targetColor);
            }
        }

    }

    /**
     * Asks for POST_NOTIFICATIONS at most once per activity instance, and only when
     * PlaybackController has a current track and a player. If the permission is already granted it
     * returns without setting the flag, so later calls check again.
     */
    public final void requestNotificationPermission() {
        // The runtime notification permission exists only from API 33 (TIRAMISU), so older
        // versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (!this.notificationPermissionRequested) {
            Object playbackLock = PlaybackController.lock;
            // The condition comes down to a current track being set and a player existing; with
            // either missing, no prompt is made and the flag stays false, so a later onStart can
            // still ask.
            if (PlaybackController.currentTrack != null && (PlaybackController.currentTrack == null || PlaybackController.player != null)) {
                if (CompatUtils.checkNotificationPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                this.notificationPermissionRequested = true;
                // The flag is set before the request, so every later call from this instance
                // returns early whatever the user answers; request code 0 is passed.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
            }
        }

    }

    /**
     * Maps each Tab to its container; the default branch throws, so a Tab constant without a case
     * fails here at runtime.
     */
    public final LinearLayout getTabView(Tab tab) {
        switch (tab) {
            case SUBSCRIPTIONS:
                return this.binding.subscriptionsTab;
            case DOWNLOADS:
                return this.binding.downloadsTab;
            case SETTINGS:
                return this.binding.settingsTab;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Redraws the mini player from PlaybackController's static state: it is hidden when no track
     * is current, otherwise its titles, cover, play/pause icon, progress colors and progress value
     * are all refreshed.
     */
    public final void updateMiniPlayer() {
        Object playbackLock = PlaybackController.lock;
        Track track = PlaybackController.currentTrack;
        if (track == null) {
            // GONE rather than INVISIBLE, so the mini player takes no space when nothing is
            // loaded.
            this.binding.miniPlayer.root.setVisibility(View.GONE);
        } else {
            View miniPlayerRoot = this.binding.miniPlayer.root;
            miniPlayerRoot.setVisibility(View.VISIBLE);

            TextView titleText = this.binding.miniPlayer.titleText;
            String title = track.episodeTitle;
            // isBlank treats empty and whitespace-only titles alike, so a title of only spaces
            // also shows the fallback string.
            if (StringsKt.isBlank(title)) {
                title = this.getString(R.string.untitled_episode);
            }

            titleText.setText(title);

            TextView subtitleText = this.binding.miniPlayer.subtitleText;
            String podcastTitle = track.podcastTitle;
            if (StringsKt.isBlank(podcastTitle)) {
                podcastTitle = this.getString(R.string.unknown_podcast);
            }

            subtitleText.setText(podcastTitle);

            ImageCache imageCache = ImageLoader.memoryCache;
            Object coverLock = CoverLookup.lock;
            // The cover reference is resolved from the track ID and image URL through CoverLookup
            // and then handed to ImageLoader with the mini player's cover view.
            String cover = CoverLookup.resolveCover(this, track.trackId, track.imageUrl);
            ImageLoader.loadInto(cover, this.binding.miniPlayer.coverImage, 512);

            // Only PLAYING counts as playing; every other PlayerState shows the play icon, the
            // matching description and the paused colors.
            boolean isPlaying = PlaybackController.playbackState == PlayerState.PLAYING;
            this.binding.miniPlayer.playPauseButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            this.binding.miniPlayer.playPauseButton.setContentDescription(this.getString(isPlaying ? R.string.play_pause_pause : R.string.play_pause_play));

            ProgressBar progressBar = this.binding.miniPlayer.miniProgress;
            // Progress and track colors come from separate playing and paused theme attributes and
            // use the same fallback to 0 as in updateTabs.
            int progressAttribute = isPlaying ? R.attr.themeMiniProgressPlaying : R.attr.themeMiniProgressPaused;
            TypedValue progressValue = new TypedValue();
            int progressColor;
            if (!this.getTheme().resolveAttribute(progressAttribute, progressValue, true)) {
                progressColor = 0;
            } else {
                int resourceId = progressValue.resourceId;
                progressColor = resourceId != 0 ? CompatUtils.getColorCompat(this, resourceId) : progressValue.data;
            }

            progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
            int backgroundAttribute = isPlaying ? R.attr.themeMiniTrackPlaying : R.attr.themeMiniTrackPaused;
            TypedValue backgroundValue = new TypedValue();
            int backgroundColor = 0;
            if (this.getTheme().resolveAttribute(backgroundAttribute, backgroundValue, true)) {
                int resourceId = backgroundValue.resourceId;
                backgroundColor = resourceId != 0 ? CompatUtils.getColorCompat(this, resourceId) : backgroundValue.data;
            }

            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
            // Progress is set last, so the bar matches the current position as soon as the mini
            // player is shown.
            this.updateProgress();
        }

    }

    /**
     * Sets the mini player bar from PlaybackController's duration and position, both read fresh on
     * each call.
     */
    public final void updateProgress() {
        long duration = PlaybackController.getDuration();
        // Example: position 45000 of duration 180000 gives 45000 * 1000 / 180000 = 250. A position
        // of 200000 gives 1111 and is clamped to 1000, a negative one is clamped to 0, and a
        // duration of 0 or less shows 0 without dividing. The multiplication happens in long
        // before the int cast.
        long position = PlaybackController.getPosition();
        // Progress is expressed in thousandths of the duration
        this.binding.miniPlayer.miniProgress.setProgress(duration > 0L ? RangesKt.coerceIn((int) (position * 1000 / duration), 0, 1000) : 0);
    }

    /**
     * Switches tabs on user action: if the tab is already current nothing happens; otherwise it
     * updates state, animates tab colors, gives the chosen icon a short scale-up and shows its
     * fragment.
     */
    public final void selectTab(Tab tab) {
        // Returning early means tapping the current tab again neither restarts animations nor runs
        // a fragment transaction.
        if (tab == this.currentTab) {
            return;
        }

        this.currentTab = tab;
        this.updateTabs(tab, true);
        MainBinding views = this.binding;
        ImageView downloadsIcon = views.downloadsIcon;
        ImageView settingsIcon = views.settingsIcon;
        Iterator iconIterator = CollectionsKt.listOf(new ImageView[]{views.subscriptionsIcon, downloadsIcon, settingsIcon}).iterator();

        // Every icon's pending animation is cancelled and its scale reset to 1 first, so quick
        // successive taps never leave an earlier icon enlarged or start from a partly scaled size.
        while (iconIterator.hasNext()) {
            View icon = (ImageView) iconIterator.next();
            icon.animate().cancel();
            icon.setScaleX(1.0F);
            icon.setScaleY(1.0F);
        }

        View selectedIcon;
        switch (tab) {
            case SUBSCRIPTIONS:
                selectedIcon = this.binding.subscriptionsIcon;
                break;
            case DOWNLOADS:
                selectedIcon = this.binding.downloadsIcon;
                break;
            case SETTINGS:
                selectedIcon = this.binding.settingsIcon;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Scales to 1.12 over 110 ms with deceleration; the UiTask passed to withEndAction runs
        // only if this animation ends normally and is skipped if a later selectTab cancels it
        // first.
        selectedIcon.animate().scaleX(1.12F).scaleY(1.12F).setDuration(110L).setInterpolator(new DecelerateInterpolator())
                .withEndAction(new UiTask(9, selectedIcon)).start();
        // currentTab is already updated when showFragment runs, and commit() inside it schedules
        // the transaction rather than running it at once.
        this.showFragment(tab);
    }

    /**
     * Records the color for the tab and paints its background, creating a rounded GradientDrawable
     * the first time and reusing it afterwards.
     */
    public final void setTabColor(Tab tab, int color) {
        Integer boxedColor = color;
        // Recorded first, so the next animated updateTabs starts from this color.
        this.tabColors.put(tab, boxedColor);
        LinkedHashMap drawables = this.tabDrawables;
        GradientDrawable drawable = (GradientDrawable) drawables.get(tab);
        if (drawable != null) {
            drawable.setColor(color);
        } else {
            drawable = new GradientDrawable();
            // The corner radius is 12 dp converted to pixels and truncated to int: at density
            // 2.75, 12 * 2.75 = 33.0 gives 33 px.
            drawable.setCornerRadius((int) (12 * this.getResources().getDisplayMetrics().density));
            drawable.setColor(color);
            // The drawable is set on the tab view once; later calls only change its color, which
            // redraws the same background.
            this.getTabView(tab).setBackground(drawable);
            drawables.put(tab, drawable);
        }

    }

    /**
     * Builds one transaction that hides every other tab's fragment and shows or adds the one for
     * this tab, so fragments stay attached once created and are hidden rather than destroyed.
     */
    public final void showFragment(Tab tab) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        Tab[] entries = Tab.values();
        ArrayIterator tabIterator = new ArrayIterator(entries);

        while (tabIterator.hasNext()) {
            Tab otherTab = (Tab) tabIterator.next();
            if (otherTab != tab) {
                // Looks in the cache first, then in the FragmentManager by the enum-name tag,
                // which finds fragments the framework restored after recreation; a tab whose
                // fragment was never created is skipped.
                Fragment fragment = (Fragment) this.fragmentsByTab.get(otherTab);
                if (fragment == null) {
                    fragment = fm.findFragmentByTag(otherTab.name());
                    if (fragment == null) {
                        continue;
                    }
                }

                // Found fragments are written back to the cache so later calls skip the tag
                // lookup.
                this.fragmentsByTab.put(otherTab, fragment);
                tx.hide(fragment);
            }
        }

        Fragment targetFragment = (Fragment) this.fragmentsByTab.get(tab);
        // The target uses the same lookup order: cache first, then tag.
        if (targetFragment == null) {
            targetFragment = fm.findFragmentByTag(tab.name());
        }

        if (targetFragment == null) {
            Fragment created;
            // Fragments are created only on first show; the settings tab is served by
            // AboutFragment.
            switch (tab) {
                case SUBSCRIPTIONS:
                    created = new SubscriptionFragment();
                    break;
                case DOWNLOADS:
                    created = new DownloadsFragment();
                    break;
                case SETTINGS:
                    created = new AboutFragment();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            this.fragmentsByTab.put(tab, created);
            // Added with the enum name as tag, which is the tag findFragmentByTag searches for
            // here and after recreation.
            tx.add(R.id.fragment_container, created, tab.name());
        } else {
            this.fragmentsByTab.put(tab, targetFragment);
            // Existing fragments are only shown or hidden, never replaced, so they keep their
            // state across tab switches.
            tx.show(targetFragment);
        }

        // commit() schedules the transaction; per FragmentManager rules it throws
        // IllegalStateException if called after onSaveInstanceState, so this must run before the
        // activity's state is saved.
        tx.commit();
    }
}
