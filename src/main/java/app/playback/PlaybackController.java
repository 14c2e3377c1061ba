/*
 * Keeps process-wide playback state around a single MediaPlayer in static fields: the current
 * Track, its PlayerState, position, duration, speed and error text, which the listener classes in
 * this package read and write. init loads episode state, the play queue and the saved speed once.
 * restoreQueue then puts the last unfinished queued episode back as PAUSED without creating a
 * player. playTrack builds and prepares a new player whose prepared, completion and error
 * callbacks move the state on; togglePlayPause, seekTo and stop act on that player. Changes are
 * announced by posting to the main-thread handler.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.playback.ProgressTicker;

import app.download.DownloadManager;
import app.download.DownloadStatus;
import app.download.DownloadTask;
import app.download.PlayerNotifier;
import app.podcast.EpisodeState;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;
import app.podcast.StartupTask;
import app.work.DelayedAction;
import androidx.core.content.ContextCompat;

import com.github.torletra.TorletraApp;
import com.github.torletra.R;
import com.github.torletra.player.PlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public abstract class PlaybackController {
    public static volatile Track currentTrack;
    public static volatile PlayerState playbackState;
    public static volatile String errorMessage;
    /**
     * Cached duration and position, read when no player exists, for example after restoreQueue or
     * after a seek made before playback starts.
     */
    public static long durationMs;
    public static long positionMs;
    public static volatile float playbackSpeed;
    public static final Object lock;
    /**
     * The live player. It is null before the first playTrack and after releasePlayer, and the
     * callback listeners compare against it to drop events from replaced players.
     */
    public static MediaPlayer player;
    public static Context appContext;
    public static final CopyOnWriteArrayList<PlaybackListener> listeners;
    public static final QueueCleanupListener queueCleaner;
    public static final Handler mainHandler;
    public static final AudioFocusHandler audioFocusListener;
    /**
     * Resume point handed from playTrack to PlaybackPreparedListener, which reads it and sets it
     * back to zero.
     */
    public static long startPositionMs;
    public static final ProgressTicker progressTicker;

    /**
     * Set under lock when a warm-up thread starts, so warmUp and awaitWarmUp start at most one
     * such thread between them.
     */
    public static boolean warmUpStarted;

    /**
     * Ensures restoreQueue performs its restore at most once, even when it finds nothing to
     * restore.
     */
    public static boolean restored;

    public static final PlayerNotifier pendingStop;
    /**
     * Seek requested while PREPARING. PlaybackPreparedListener applies it in preference to
     * startPositionMs.
     */
    public static long pendingSeekMs;
    public static int retryCount;

    /**
     * Set at the end of init under lock; restoreQueue, warmUp and awaitWarmUp check it.
     */
    public static boolean initialized;

    /* 恢复播放队列 */
    public static void restoreQueue() {
        // Proceeds only after init and DownloadManager have both restored their state. restored is
        // set before the currentTrack check, so once both are ready the restore is attempted a
        // single time and skipped if a track is already loaded.
        if (restored) {
            return;
        }
        if (!initialized) {
            return;
        }
        boolean downloadsRestored;
        synchronized (DownloadManager.lock) {
            downloadsRestored = DownloadManager.restored;
        }
        if (!downloadsRestored) {
            return;
        }
        restored = true;
        if (currentTrack != null) {
            return;
        }
        // Only queue entries whose download is COMPLETED are candidates, kept in queue order.
        ArrayList<DownloadTask> completed = new ArrayList<>();
        for (String id : (List<String>) PlayQueue.snapshot()) {
            DownloadTask task = DownloadManager.getTask(id);
            if (task != null && task.status == DownloadStatus.COMPLETED) {
                completed.add(task);
            }
        }
        if (completed.isEmpty()) {
            return;
        }

        ArrayList<Pair> recent = new ArrayList<>();
        for (DownloadTask task : completed) {
            EpisodeState state = EpisodeStateStore.instance.getState(task.id);
            if (state != null && !state.played && state.lastPlayedAt > 0L) {
                recent.add(new Pair(task, state.lastPlayedAt));
            }
        }

        /* 优先最近播放且未播完的一集，其次第一个未播完的，最后取队尾 */
        Pair latest = null;
        long latestAt = 0L;
        for (Pair entry : recent) {
            long playedAt = ((Number) entry.getSecond()).longValue();
            // Strict < keeps the earlier entry on ties. Example: A with lastPlayedAt 100 and B
            // with 300 gives B.
            if (latest == null || latestAt < playedAt) {
                latest = entry;
                latestAt = playedAt;
            }
        }
        DownloadTask chosen = latest != null ? (DownloadTask) latest.getFirst() : null;

        DownloadTask firstUnplayed = null;
        for (DownloadTask task : completed) {
            EpisodeState state = EpisodeStateStore.instance.getState(task.id);
            // A task with no saved state counts as unplayed here, unlike the recent list, which
            // needs a state with lastPlayedAt above 0.
            if (state == null || !state.played) {
                firstUnplayed = task;
                break;
            }
        }

        if (chosen == null) {
            if (firstUnplayed == null) {
                chosen = (DownloadTask) CollectionsKt.last(completed);
            } else {
                chosen = firstUnplayed;
            }
        }

        EpisodeState chosenState = EpisodeStateStore.instance.getState(chosen.id);

        // No player is created. The track shows as PAUSED at its saved position, and playTrack
        // later resumes from positionMs because the ids match and player is null.
        currentTrack = toTrack(chosen);
        playbackState = PlayerState.PAUSED;
        errorMessage = null;
        positionMs = chosenState != null ? chosenState.positionMs : 0L;
        durationMs = chosenState != null ? chosenState.durationMs : 0L;
        notifyListeners();
    }

    /**
     * Copies the id, titles, image URL and file path of a download task into a Track.
     */
    public static Track toTrack(DownloadTask task) {
        return new Track(task.id, task.episodeTitle, task.podcastTitle, task.imageUrl, task.filePath);
    }

    /**
     * Asks PlayQueue for the id after the current track, passing null when nothing is loaded, and
     * returns it as a Track if its download is COMPLETED. Any other entry is removed from the
     * queue and the lookup repeats from the current track. Returns null when the queue has no next
     * id.
     */
    public static Track nextQueuedTrack() {
        Object queueLock = PlayQueue.lock;
        Track track = currentTrack;
        String trackId = track != null ? track.trackId : null;

        while (true) {
            String nextId = PlayQueue.next(trackId);
            if (nextId == null) {
                return null;
            }
            DownloadTask task = DownloadManager.getTask(nextId);

            if (task != null && task.status == DownloadStatus.COMPLETED) {
                return toTrack(task);
            }
            PlayQueue.remove(nextId);
            Track currentTrack = PlaybackController.currentTrack;
            trackId = currentTrack != null ? currentTrack.trackId : null;
        }

    }

    /**
     * Tears down the player and clears the per-playback seek, start and retry values. Failures in
     * reset and release are swallowed, so player always ends up null.
     */
    public static void releasePlayer() {
        stopProgressTicks();
        pendingSeekMs = 0L;
        startPositionMs = 0L;
        retryCount = 0;
        MediaPlayer mp = player;
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception ex) {
            }
            try {
                mp.release();
            } catch (Exception ex) {
                /* 忽略释放异常 */
            }
        }
        player = null;
    }

    /**
     * Posts a PlayerNotifier with code 3 to the main-looper handler, so it can be called from any
     * thread.
     */
    public static void notifyListeners() {
        mainHandler.post(new PlayerNotifier(3));
    }

    /**
     * Cancels any pending progressTicker post; each start reschedules the ticker 500 ms later.
     */
    public static void stopProgressTicks() {
        mainHandler.removeCallbacks(progressTicker);
    }

    /**
     * PlaybackParams needs API 23. The current playbackSpeed is pushed to the player, and any
     * exception is ignored.
     */
    public static void applySpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        MediaPlayer mp = player;
        if (mp == null) {
            return;
        }
        try {
            PlaybackParams params = mp.getPlaybackParams();
            params = params.setSpeed(playbackSpeed);

            mp.setPlaybackParams(params);
        } catch (Exception ex) {
        }
    }

    /**
     * Requests AUDIOFOCUS_GAIN on the music stream with audioFocusListener as the callback; it
     * does nothing without a context or AudioManager.
     */
    public static void requestAudioFocus() {
        Context context = appContext;
        Object service = context != null ? context.getSystemService(Context.AUDIO_SERVICE) : null;
        AudioManager audioManager = service instanceof AudioManager ? (AudioManager) service : null;
        if (audioManager == null) {
            return;
        }
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Abandons the focus held for audioFocusListener; it does nothing without a context or
     * AudioManager.
     */
    public static void releaseAudioFocus() {
        Context context = appContext;
        Object service = context != null ? context.getSystemService(Context.AUDIO_SERVICE) : null;
        AudioManager audioManager = service instanceof AudioManager ? (AudioManager) service : null;
        if (audioManager == null) {
            return;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Writes the current position to EpisodeStateStore. It does so only when a track, context and
     * player exist, the state is PLAYING or PAUSED, and the duration is above 0.
     */
    public static void saveProgress() {
        Track currentTrack = PlaybackController.currentTrack;

        if (currentTrack == null) {
            return;
        }
        Context context = appContext;

        if (context == null) {
            return;
        }
        MediaPlayer player = PlaybackController.player;

        if (player == null) {
            return;
        }
        PlayerState state = playbackState;
        if (state != PlayerState.PLAYING && state != PlayerState.PAUSED) {
            return;
        }

        long duration = getDuration();
        if (duration <= 0L) {
            return;
        }
        EpisodeStateStore store = EpisodeStateStore.instance;
        String id = currentTrack.trackId;
        long position = getPosition();

        synchronized (store) {
            if (!StringsKt.isBlank(id) && duration > 0L) {
                LinkedHashMap states = EpisodeStateStore.states;
                EpisodeState previous = (EpisodeState) states.get(id);
                /* 剩余不足 5 秒视为已播完 */
                boolean finished = position >= duration - 5000;
                // Example: duration 600000 ms and position 596000 ms counts as finished, since
                // 596000 >= 595000. The saved position is capped at duration, and lastPlayedAt
                // keeps the earlier value when one exists.
                states.put(id, new EpisodeState(id, RangesKt.coerceAtMost(position, duration), duration, finished,
                        previous != null ? previous.lastPlayedAt : System.currentTimeMillis()));
                EpisodeStateStore.saveStates(context);
            }
        }
    }

    /**
     * For the same track id it toggles play/pause, or rebuilds the player when none exists, as for
     * a restored track. A different id starts the new track.
     */
    public static void playOrResume(Track track) {
        Track current = currentTrack;
        if (Objects.equals(current != null ? current.trackId : null, track.trackId)) {

            if (player == null) {
                playTrack(track);
                return;
            }

            togglePlayPause();
        } else {
            playTrack(track);

        }
    }

    /**
     * Starts the given track on a fresh MediaPlayer. The old track's progress is saved before its
     * player is released.
     */
    public static void playTrack(Track track) {
        MediaPlayer player = PlaybackController.player;
        Long seekTo;
        // The cached positionMs becomes the resume point only when no player exists and the same
        // id is loaded, as after restoreQueue or a seek made without a player.
        if (player == null) {
            Track prev = currentTrack;
            if (Objects.equals(prev != null ? prev.trackId : null, track.trackId)) {
                seekTo = positionMs;
            } else {
                seekTo = null;
            }
        } else {
            seekTo = null;

        }

        saveProgress();
        releasePlayer();
        positionMs = 0L;
        durationMs = 0L;
        File localFile = new File(track.filePath);
        // A missing file leaves the track current in ERROR with a localized message, or a built-in
        // fallback when there is no context.
        if (!localFile.exists()) {
            currentTrack = track;
            playbackState = PlayerState.ERROR;
            Context context = appContext;
            String message;
            if (context == null || (message = context.getString(R.string.error_local_file_missing)) == null) {
                message = "本地文件不存在";
            }
            errorMessage = message;
            notifyListeners();

        } else {
            currentTrack = track;
            playbackState = PlayerState.PREPARING;
            errorMessage = null;
            pendingSeekMs = 0L;
            EpisodeStateStore store = EpisodeStateStore.instance;
            EpisodeState saved = store.getState(track.trackId);
            // The start position is the resume point from above, then the saved position of an
            // episode not marked played, else 0. PlaybackPreparedListener still discards starts of
            // 3000 ms or less and starts within 5000 ms of the end.
            long startFrom;
            if (seekTo != null) {
                startFrom = seekTo;
            } else if (saved != null && !saved.played) {
                startFrom = saved.positionMs;
            } else {
                startFrom = 0L;
            }

            startPositionMs = startFrom;
            Context ctx = appContext;
            if (ctx != null) {

                store.markPlayed(ctx, track.trackId);
            }

            notifyListeners();
            Context serviceContext = appContext;
            if (serviceContext != null) {
                int serviceFlag = PlaybackService.ZERO;
                Intent intent = new Intent(serviceContext, PlaybackService.class);

                // From API 26 the service is started through ContextCompat.startForegroundService;
                // older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    ContextCompat.startForegroundService(serviceContext, intent);
                } else {
                    serviceContext.startService(intent);
                }
            }
            final MediaPlayer mp = new MediaPlayer();
            // player is assigned before prepareAsync so the identity checks in the callbacks match
            // this instance.
            PlaybackController.player = mp;

            try {


                mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());

                Context context = appContext;

                if (context != null) {
                    mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                }

                mp.setDataSource(track.filePath);
                mp.setOnPreparedListener(new PlaybackPreparedListener());
                mp.setOnCompletionListener(new PlaybackCompletionListener());
                mp.setOnErrorListener(new PlaybackErrorListener());
                // State stays PREPARING until PlaybackPreparedListener seeks and starts playback.
                mp.prepareAsync();
            } catch (Exception ex) {
                // Any setup failure drops the new player and reports ERROR; the message stays null
                // without a context.
                releasePlayer();
                playbackState = PlayerState.ERROR;
                Context context = appContext;
                String errMsg = context != null ? context.getString(R.string.error_playback_failed) : null;
                errorMessage = errMsg;
                notifyListeners();

            }


        }
    }

    /**
     * PLAYING pauses, PAUSED resumes and ERROR retries through playTrack; IDLE and PREPARING do
     * nothing.
     */
    public static void togglePlayPause() {
        switch (playbackState) {
            case PLAYING: {
                // Progress is saved before pausing, so the stored position matches the pause
                // point.
                saveProgress();
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.pause();
                }

                playbackState = PlayerState.PAUSED;
                stopProgressTicks();
                releaseAudioFocus();
                notifyListeners();
                break;
            }
            case PAUSED: {
                // A paused track without a player, such as one restored by restoreQueue, is
                // rebuilt through playTrack, which resumes from positionMs.
                if (player == null) {
                    Track track = currentTrack;
                    if (track != null) {
                        playTrack(track);
                    }
                    return;
                }
                Track current = currentTrack;
                if (current != null) {
                    Context context = appContext;
                    if (context != null) {

                        EpisodeStateStore.instance.markPlayed(context, current.trackId);
                    }
                }

                Context serviceContext = appContext;
                if (serviceContext != null) {
                    int serviceFlag = PlaybackService.ZERO;
                    Intent intent = new Intent(serviceContext, PlaybackService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(serviceContext, intent);
                    } else {
                        serviceContext.startService(intent);
                    }
                }

                // Speed is reapplied before start because setSpeed applies it only while PLAYING.
                applySpeed();
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.start();
                }

                playbackState = PlayerState.PLAYING;
                requestAudioFocus();
                // Any earlier ticker post is removed first so only one is pending; the first tick
                // runs after 500 ms.
                mainHandler.removeCallbacks(progressTicker);
                mainHandler.postDelayed(progressTicker, 500L);
                notifyListeners();
                break;
            }
            case ERROR: {
                Track track = currentTrack;
                if (track != null) {
                    playTrack(track);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves progress, clears sleepDeadline and stopAfterTrack and removes the pendingStop post. It
     * then drops the player and clears the track, leaving IDLE with audio focus abandoned.
     */
    public static void stop() {
        saveProgress();
        sleepDeadline = 0L;
        stopAfterTrack = false;

        mainHandler.removeCallbacks(pendingStop);
        notifyListeners();
        releasePlayer();
        positionMs = 0L;
        durationMs = 0L;
        currentTrack = null;
        playbackState = PlayerState.IDLE;
        errorMessage = null;
        releaseAudioFocus();
        notifyListeners();
    }

    /**
     * When the duration is known, the target is clamped to at most 1500 ms before the end,
     * otherwise to at least 0. Example: duration 60000 and target 70000 gives 58500, and duration
     * 1000 gives 0. Without a player only positionMs changes, and playTrack uses it as the resume
     * point.
     */
    public static void seekTo(long position) {
        final MediaPlayer mp = player;
        if (mp == null) {
            long duration = durationMs;

            long clamped = 0L;
            if (duration > 0) {
                clamped = RangesKt.coerceAtMost(position, RangesKt.coerceAtLeast(duration - 1500, 0L));
            } else {
                clamped = RangesKt.coerceAtLeast(position, 0L);
            }

            positionMs = clamped;
            mainHandler.post(new PlayerNotifier(1));
            return;
        }
        long duration = getDuration();
        long clamped;
        if (duration > 0) {
            clamped = RangesKt.coerceAtMost(position, RangesKt.coerceAtLeast(duration - 1500, 0L));
        } else {
            clamped = RangesKt.coerceAtLeast(position, 0L);
        }


        // During PREPARING the seek cannot run yet, so it is stored for PlaybackPreparedListener.
        if (playbackState == PlayerState.PREPARING) {
            pendingSeekMs = clamped;
        } else {
            // MediaPlayer.seekTo takes an int, so the clamped value is narrowed.
            int ms = (int) clamped;

            try {
                mp.seekTo(ms);
            } catch (IllegalStateException ignored) {
                // A player in an illegal state skips both the seek and the notification.
                return;
            }
            mainHandler.post(new PlayerNotifier(1));
        }
    }

    /**
     * Relative seek from the live or cached position; seekTo does the clamping.
     */
    public static void seekBy(long deltaMs) {
        seekTo(getPosition() + deltaMs);
    }

    /**
     * Keeps the speed in memory and in the playback_prefs preferences that init reads back. It
     * reaches the player at once only while PLAYING; other states get it through applySpeed at the
     * next start.
     */
    public static void setSpeed(float speed) {
        playbackSpeed = speed;

        Context appCtx = appContext;
        if (appCtx != null) {
            appCtx.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).edit().putFloat("playback_speed", speed).apply();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (playbackState == PlayerState.PLAYING) {
                applySpeed();
            }
        }
        notifyListeners();
    }

    /**
     * addIfAbsent keeps a listener from being registered twice.
     */
    public static void addListener(PlaybackListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    static {
        // Defaults are IDLE and speed 1.0, with a main-looper handler and single shared instances
        // of the ticker, pendingStop, queue cleaner and focus listener.
        lock = new Object();
        listeners = new CopyOnWriteArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        progressTicker = new ProgressTicker(1);
        pendingStop = new PlayerNotifier(4);
        playbackState = PlayerState.IDLE;
        playbackSpeed = 1.0F;
        queueCleaner = new QueueCleanupListener();
        audioFocusListener = new AudioFocusHandler();
    }

    /**
     * Returns the live player position, or the cached positionMs when no player exists. An
     * IllegalStateException from the player yields 0.
     */
    public static long getPosition() {
        MediaPlayer player = PlaybackController.player;
        long position = 0L;
        if (player == null) {
            position = positionMs;
        } else {
            try {
                int currentPosition = player.getCurrentPosition();

                position = currentPosition;
            } catch (IllegalStateException ignored) {

            }

        }
        return position;
    }
    public static volatile long sleepDeadline;

    /**
     * One-shot flag that PlaybackCompletionListener reads and clears to stop instead of advancing
     * the queue; stop also clears it.
     */
    public static volatile boolean stopAfterTrack;

    /**
     * Returns the player duration with values of 0 or less mapped to 0, or the cached durationMs
     * when there is no player. An IllegalStateException yields 0.
     */
    public static long getDuration() {
        long result = 0L;
        try {
            MediaPlayer player = PlaybackController.player;
            if (player == null) {
                result = durationMs;
            } else {

                int duration = player.getDuration();
                return (duration > 0L) ? duration:0L;


            }
        } catch (IllegalStateException ignored) {

        }
        return result;

    }

    /**
     * Starts at most one daemon thread running StartupTask, and none once init has finished; the
     * check and the flag are handled under lock.
     */
    public static void warmUp(TorletraApp app) {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            if (warmUpStarted) return;
            warmUpStarted = true;
        }
        Thread thread = new Thread(new StartupTask(app, 3), "torletra-playback-warm");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts a DelayedAction thread if no warm-up has started, then polls every 10 ms for up to
     * 150 ms until initialized is set. It can return before init finishes, either on timeout or
     * when interrupted.
     */
    public static void awaitWarmUp(Context context) {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            if (!warmUpStarted) {
                warmUpStarted = true;

                Thread thread = new Thread(new DelayedAction(context, 6), "torletra-playback-warm");
                thread.setDaemon(true);

                thread.start();
            }
        }
        long deadline = System.currentTimeMillis() + 150;
        while (!initialized && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs once under lock: it keeps the application context, loads episode states and the play
     * queue, reads the saved speed (default 1.0), registers queueCleaner with DownloadManager and
     * sets initialized. restoreQueue runs after the lock is released.
     */
    public static void init(Context context) {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext;

            EpisodeStateStore store = EpisodeStateStore.instance;
            Context stateContext = context.getApplicationContext();
            store.load(stateContext);
            Object queueLock = PlayQueue.lock;
            Context queueContext = context.getApplicationContext();
            PlayQueue.load(queueContext);
            Context prefsContext = context.getApplicationContext();

            float speed = prefsContext.getApplicationContext().getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getFloat("playback_speed", 1.0F);
            playbackSpeed = speed;
            LinkedHashSet downloads = DownloadManager.supportedExtensions;
            DownloadManager.listeners.addIfAbsent(queueCleaner);
            initialized = true;
        }
        restoreQueue();
    }
}
