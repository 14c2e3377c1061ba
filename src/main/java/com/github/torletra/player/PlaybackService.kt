/*
 * Runs playback in the foreground and mirrors PlaybackController into a media-style notification
 * and a MediaSession. onCreate creates the channel and session, registers the service as the
 * controller's listener, starts loading the cover and posts the first notification. Afterwards,
 * onChange rebuilds the notification and session, and onProgress refreshes only the session.
 * Notification buttons send intents back to this service, and onStartCommand turns them into
 * controller calls. When the controller reports no track, the service stops itself. Covers load
 * asynchronously, with artworkUrl marking which result is still wanted.
 */
package com.github.torletra.player

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.IBinder
import com.github.torletra.R
import com.github.torletra.ui.player.PlayerActivity
import compat.NotificationApi
import app.content.CoverLookup
import app.content.ImageLoader
import app.playback.MediaSessionCallback
import app.playback.PlaybackController
import app.playback.PlaybackListener
import app.playback.PlayerState

class PlaybackService : Service(), PlaybackListener {

    companion object {
        /**
         * Shared by startForeground and every notify call, so each update replaces the foreground
         * notification instead of adding another one.
         */
        private const val NOTIFICATION_ID = 1001
        const val ZERO = 0
    }

    /**
     * Created in onCreate. buildNotification and updateSession both read it, so calling either one
     * earlier throws.
     */
    private lateinit var session: MediaSession
    lateinit var notificationManager: NotificationManager

    /**
     * URL of the cover most recently requested. Load callbacks compare against it to detect
     * results that are out of date, and null means no load is wanted.
     */
    @JvmField var artworkUrl: String? = null
    /**
     * Loaded bitmap for artworkUrl. It stays null while loading and whenever the loader hands back
     * null.
     */
    @JvmField var artwork: Bitmap? = null

    /**
     * Position changes only touch the session state; the notification itself does not change.
     */
    override fun onProgress() {
        updateSession()
    }

    override fun onChange() {
        val track = PlaybackController.currentTrack
        if (track == null) {
            // A cover still loading is dropped, so its callback does not post the notification again.
            artworkUrl = null
            // Removes the notification before the service stops itself.
            stopForeground(true)
            stopSelf()
        } else {
            // Runs before the notification is built, so a new cover URL clears the previous
            // track's bitmap first. A repeated URL keeps the bitmap that is already loaded.
            loadArtwork(CoverLookup.resolveCover(this, track.trackId, track.imageUrl))
            notificationManager.notify(NOTIFICATION_ID, buildNotification())
            updateSession()
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi.prepareChannel()
            val channel = NotificationApi.newChannel(getString(R.string.notification_channel_playback))
            NotificationApi.configureChannel(channel)
            notificationManager.createNotificationChannel(channel)
        }

        // Created before the first notification, because MediaStyle needs its token.
        session = MediaSession(this, "TorletraPlayback").apply {
            setCallback(MediaSessionCallback(this@PlaybackService))
            isActive = true
        }

        // Called before the listener is registered and before currentTrack is read.
        PlaybackController.awaitWarmUp(applicationContext)
        PlaybackController.addListener(this)

        PlaybackController.currentTrack?.let { track ->
            loadArtwork(CoverLookup.resolveCover(this, track.trackId, track.imageUrl))
        }
        // Posts the same ID that later notify calls replace. The cover requested above arrives
        // later through its own callback.
        startForeground(NOTIFICATION_ID, buildNotification())
        updateSession()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // These strings match the ones createAction attaches. A null intent or an unknown action
        // does nothing.
        when (intent?.action) {
            "com.github.torletra.action.TOGGLE" -> PlaybackController.togglePlayPause()
            "com.github.torletra.action.SKIP_FORWARD" -> PlaybackController.seekBy(skipForwardMs())
            "com.github.torletra.action.SKIP_BACK" -> PlaybackController.seekBy(-skipBackMs())
            "com.github.torletra.action.STOP" -> PlaybackController.stop()
        }
        // The system does not recreate the service after killing it unless new intents are
        // waiting.
        return START_NOT_STICKY
    }

    private fun skipForwardMs(): Long {
        // With the default of 15 the result is 15000 ms. Multiplying by 1000L widens to Long
        // before the product is taken.
        val seconds = applicationContext.getSharedPreferences("playback_prefs", MODE_PRIVATE)
            .getInt("skip_forward_seconds", 15)
        return seconds * 1000L
    }

    private fun skipBackMs(): Long {
        // Returns a positive value, and onStartCommand negates it. For example, 10 seconds gives
        // seekBy(-10000).
        val seconds = applicationContext.getSharedPreferences("playback_prefs", MODE_PRIVATE)
            .getInt("skip_back_seconds", 15)
        return seconds * 1000L
    }

    /**
     * Binding is refused, so control goes only through intents and the session.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Unregisters before releasing the session, since onChange and onProgress both write to
        // it.
        PlaybackController.removeListener(this)
        session.isActive = false
        session.release()
        super.onDestroy()
    }

    private fun loadArtwork(url: String) {
        // A URL already requested is not requested again before playback ends, whether its load is
        // still running or finished; a different URL restarts loading.
        if (artworkUrl == url) return
        artworkUrl = url
        // Clears the old cover, so notifications built during the load show no large icon.
        artwork = null
        ImageLoader.loadCallback(url, 256) { bitmap ->
            // Ignore results for a cover that has since been replaced
            if (artworkUrl == url) {
                artwork = bitmap as Bitmap?
                notificationManager.notify(NOTIFICATION_ID, buildNotification())
                updateSession()
            }
        }
    }

    fun buildNotification(): Notification {
        val track = PlaybackController.currentTrack
        // PREPARING counts as playing, so while buffering the notification stays ongoing and shows
        // the pause button.
        val playing = PlaybackController.playbackState == PlayerState.PLAYING ||
            PlaybackController.playbackState == PlayerState.PREPARING
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every rebuild.
        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, PlayerActivity::class.java),
            immutablePendingIntentFlags(),
        )

        // Below API 26 the plain constructor is used, without a channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi.newBuilder(this)
        } else {
            Notification.Builder(this)
        }.setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(track?.episodeTitle ?: getString(R.string.app_name))
            .setContentText(track?.podcastTitle.orEmpty())
            .setContentIntent(openIntent)
            .setOngoing(playing)
            .setShowWhen(false)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setCategory(Notification.CATEGORY_TRANSPORT)
        // The action indices are 0 for skip back, 1 for toggle and 2 for skip forward, matching
        // setShowActionsInCompactView(0, 1, 2). Request codes 1 to 3 keep each PendingIntent
        // distinct.
        builder.addAction(
            createAction(
                1,
                R.drawable.ic_notification_skip_back,
                getString(R.string.skip_back),
                "com.github.torletra.action.SKIP_BACK",
            )
        ).addAction(
            createAction(
                2,
                if (playing) R.drawable.ic_notification_pause else R.drawable.ic_notification_play,
                getString(if (playing) R.string.playback_pause else R.string.playback_play),
                "com.github.torletra.action.TOGGLE",
            )
        ).addAction(
            createAction(
                3,
                R.drawable.ic_notification_skip_forward,
                getString(R.string.skip_forward),
                "com.github.torletra.action.SKIP_FORWARD",
            )
        )
        // A large icon is set only once the cover has loaded.
        artwork?.let(builder::setLargeIcon)
        builder.setStyle(Notification.MediaStyle()
            .setMediaSession(session.sessionToken)
            .setShowActionsInCompactView(0, 1, 2))

        return builder.build()
    }

    /**
     * Each action is a service PendingIntent that reaches onStartCommand with the given action
     * string.
     */
    private fun createAction(
        requestCode: Int,
        icon: Int,
        title: String,
        action: String,
    ) = Notification.Action.Builder(
        icon,
        title,
        PendingIntent.getService(
            this,
            requestCode,
            Intent(this, PlaybackService::class.java).setAction(action),
            immutablePendingIntentFlags(),
        ),
    ).build()

    fun updateSession() {
        // With no track the session keeps its last metadata and state.
        val track = PlaybackController.currentTrack ?: return
        val metadata = MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, track.episodeTitle)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, track.podcastTitle)
            .putLong(MediaMetadata.METADATA_KEY_DURATION, PlaybackController.getDuration())
        artwork?.let {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_ART, it)
            metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, it)
        }
        session.setMetadata(metadata.build())
        // Exhaustive mapping from the controller's states to the platform's states. PREPARING is
        // reported as buffering.
        val state = when (PlaybackController.playbackState) {
            PlayerState.IDLE -> PlaybackState.STATE_NONE
            PlayerState.PREPARING -> PlaybackState.STATE_BUFFERING
            PlayerState.PLAYING -> PlaybackState.STATE_PLAYING
            PlayerState.PAUSED -> PlaybackState.STATE_PAUSED
            PlayerState.ERROR -> PlaybackState.STATE_ERROR
        }
        // Together with the speed, the position lets media controllers extrapolate progress
        // between updates.
        session.setPlaybackState(PlaybackState.Builder()
            .setActions(
                PlaybackState.ACTION_PLAY or
                    PlaybackState.ACTION_PAUSE or
                    PlaybackState.ACTION_PLAY_PAUSE or
                    PlaybackState.ACTION_STOP or
                    PlaybackState.ACTION_SEEK_TO or
                    PlaybackState.ACTION_REWIND or
                    PlaybackState.ACTION_FAST_FORWARD or
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackState.ACTION_SKIP_TO_NEXT
            )
            .setState(state, PlaybackController.getPosition(), PlaybackController.playbackSpeed)
            .build())
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
     */
    private fun immutablePendingIntentFlags(): Int =
        PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                0
            }
}
