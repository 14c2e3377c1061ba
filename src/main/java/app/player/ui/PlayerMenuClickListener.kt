/*
 * Handles one player-screen click, with the action fixed by the integer code given at construction
 * and dispatched on each click. Codes 0 to 2 close the activity or seek backward or forward by a
 * number of seconds read from shared preferences. Code 3 builds a context menu for the current
 * track, whose items depend on whether the track's id is in PlayQueue. Code 4 builds the
 * sleep-timer choice list, and codes 5 and 6 hand off to other code. Any other code opens a
 * playback-speed popup with preset chips and a seek bar, both tied to
 * PlaybackController.playbackSpeed.
 */
package app.player.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import com.github.torletra.R
import com.github.torletra.ui.player.PlayerActivity
import app.dialog.DialogBuilder
import app.feed.PodcastUtils
import app.playback.PlaybackController
import app.podcast.PlayQueue
import speed.SpeedEntry
import update.CompatUtils
import kotlin.math.roundToInt

class PlayerMenuClickListener(private val activity: PlayerActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> activity.finish()
            // The stored seconds are multiplied by 1000 to get milliseconds and negated to seek
            // backward, so the default of 15 gives -15000.
            1 -> PlaybackController.seekBy(-activity.applicationContext.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getInt("skip_back_seconds", 15) * 1000L)
            2 -> PlaybackController.seekBy(activity.applicationContext.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE).getInt("skip_forward_seconds", 15) * 1000L)
            3 -> {
                val currentTrack = PlaybackController.currentTrack
                // When no track is current, the click does nothing.
                currentTrack?.let {
                    val contextMenu = activity.layoutInflater.inflate(R.layout.context_menu, null) as LinearLayout
                    val menuDialog = DialogBuilder.create(activity, activity.getString(R.string.action_context_menu), contextMenu)
                    activity.addMenuItem(contextMenu, menuDialog, R.drawable.ic_public_white_24dp, R.string.action_show_episode_website, EpisodeMenuAction(activity, 0))
                    activity.addMenuItem(contextMenu, menuDialog, R.drawable.ic_share_white_24dp, R.string.action_share_episode, EpisodeMenuAction(activity, 1))
                    val trackId = currentTrack.trackId
                    // The membership test is done while holding PlayQueue.lock, so it cannot
                    // interleave with other code that holds the same lock.
                    val inQueue = synchronized(PlayQueue.lock) { PlayQueue.ids.contains(trackId) }
                    // The icon and the label are chosen from the same inQueue flag, and
                    // FavoriteAction receives that flag too.
                    activity.addMenuItem(contextMenu, menuDialog, if (inQueue) R.drawable.ic_favorite_primary_24dp else R.drawable.ic_favorite_border_white_24dp, if (inQueue) R.string.action_remove_favorite else R.string.action_add_favorite, FavoriteAction(inQueue, currentTrack, activity))
                    // The add-to-queue item is offered only when the track is not already queued.
                    if (!inQueue) {
                        activity.addMenuItem(contextMenu, menuDialog, R.drawable.ic_playlist_add_white_24dp, R.string.action_add_to_queue, DeferredAction(currentTrack, 0, activity))
                    }
                    activity.addMenuItem(contextMenu, menuDialog, R.drawable.ic_skip_previous_white_24dp, R.string.action_previous_episode, EpisodeMenuAction(activity, 2))
                    menuDialog.showAnchored(activity.binding.moreButton)
                }
            }
            4 -> {
                val minutes = intArrayOf(15, 30, 45, 60, 90)
                val sleepDeadline = PlaybackController.sleepDeadline
                // A non-positive sleepDeadline means no timer. Otherwise it is read as a
                // wall-clock deadline and turned into the time left.
                val remainingMillis = if (sleepDeadline > 0L) (sleepDeadline - System.currentTimeMillis()).coerceAtLeast(0L) else 0L
                // Stop-after-track counts as an active timer even when no time is left on the
                // clock.
                val hasActiveSleepTimer = remainingMillis > 0L || PlaybackController.stopAfterTrack
                val choices = ArrayList<String>()
                // The cancel choice is prepended only when a timer is active, which moves every
                // later choice down by one.
                if (hasActiveSleepTimer) {
                    choices.add(activity.getString(R.string.how_long_menu_stop_resume_alarms))
                }
                // stopIndex is 1 when a timer is active and 0 otherwise, and the minute choices
                // follow it. For example, with a timer active the list is cancel, stop, 15, 30,
                // and so on, so 15 minutes sits at index 2.
                val stopIndex = choices.size
                choices.add(activity.getString(R.string.action_stop_playing))
                for (index in minutes.indices) {
                    choices.add(activity.getString(R.string.how_long_minutes, minutes[index]))
                }
                // SleepTimerAction gets the same flag, stopIndex and minutes array that were used
                // to lay out this list.
                DialogBuilder.createList(activity, activity.getString(R.string.action_start_timer), choices, emptyList<Int>(),
                    SleepTimerAction(hasActiveSleepTimer, stopIndex, minutes, activity)
                ).show()
            }
            5 -> PodcastUtils.showPlayingDialog(activity)
            6 -> activity.showTrackDetails()
            else -> {
                // The popup is shown only on API 23 and above, and only when the activity is not
                // going away. Otherwise the click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.isFinishing && !activity.isDestroyed) {
                    val supportedSpeeds = floatArrayOf(0.5f, 0.8f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f)
                    val density = activity.resources.displayMetrics.density
                    val popup = activity.layoutInflater.inflate(R.layout.popup_playback_speed, null)

                    // The !! makes a layout that lacks this view throw at once rather than fail
                    // later.
                    val speedChipsRow = popup.findViewById<LinearLayout>(R.id.speedChipsRow)!!

                    val speedChipsScroller = popup.findViewById<HorizontalScrollView>(R.id.speedChipsScroller)!!

                    val speedValueText = popup.findViewById<TextView>(R.id.speedValueText)!!

                    val speedSeekBar = popup.findViewById<SeekBar>(R.id.speedSeekBar)!!

                    // The popup is 440dp wide, capped at the screen width minus 24dp. At density 2
                    // on a 720px screen, 880 is capped to 672.
                    val desiredWidth = (440 * density).toInt()
                    val maxWidth = activity.resources.displayMetrics.widthPixels - (24 * density).toInt()
                    val popupWidth = Math.min(maxWidth, desiredWidth)
                    // Passing true as the last argument makes the popup focusable, so it takes
                    // input while it is open.
                    val popupWindow = PopupWindow(popup, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    // A non-null background together with isOutsideTouchable lets a touch outside
                    // the popup dismiss it.
                    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popupWindow.isOutsideTouchable = true
                    popupWindow.elevation = 12 * density
                    val accentAttr = TypedValue()
                    // A theme attribute that points to a resource is looked up as a color.
                    // Otherwise its inline data is used, and an attribute that does not resolve
                    // gives 0.
                    val accentColor = if (activity.theme.resolveAttribute(R.attr.colorAccent, accentAttr, true)) {
                        if (accentAttr.resourceId != 0) CompatUtils.getColorCompat(activity, accentAttr.resourceId) else accentAttr.data
                    } else 0
                    speedSeekBar.progressTintList = ColorStateList.valueOf(accentColor)
                    speedSeekBar.thumbTintList = ColorStateList.valueOf(accentColor)
                    val bgAttr = TypedValue()
                    val bgColor = if (activity.theme.resolveAttribute(R.attr.player_speed_seek_background, bgAttr, true)) {
                        if (bgAttr.resourceId != 0) CompatUtils.getColorCompat(activity, bgAttr.resourceId) else bgAttr.data
                    } else 0
                    speedSeekBar.progressBackgroundTintList = ColorStateList.valueOf(bgColor)
                    // The range 0 to 250 is (3.0 - 0.5) / 0.01 steps.
                    speedSeekBar.max = 250
                    val speedEntries = ArrayList<SpeedEntry>()
                    for (speed in supportedSpeeds) {
                        val chip = TextView(activity)
                        chip.text = activity.getString(R.string.player_speed_chip, PlayerActivity.formatFloat(speed))
                        chip.textSize = 12f
                        chip.gravity = Gravity.CENTER
                        val horizontalPadding = (12 * density).toInt()
                        val verticalPadding = (6 * density).toInt()
                        chip.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                        chip.setClickable(true)
                        chip.isFocusable = true
                        val chipParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The end margin reuses the 6dp vertical padding as the gap between chips.
                        chipParams.marginEnd = verticalPadding
                        chip.setLayoutParams(chipParams)
                        chip.setOnClickListener(PopupDismissListener(speed, popupWindow))
                        // Each chip is paired with its speed so updateSpeedButtons and
                        // SpeedSeekListener can find the chips by speed.
                        speedEntries.add(SpeedEntry(speed, chip))
                        speedChipsRow.addView(chip)
                    }
                    speedSeekBar.setOnSeekBarChangeListener(SpeedSeekListener(activity, speedValueText, speedEntries))
                    var activeSpeed = PlaybackController.playbackSpeed
                    // The speed is clamped to the seek bar's range before the progress is
                    // computed.
                    if (activeSpeed < 0.5f) activeSpeed = 0.5f else if (activeSpeed > 3.0f) activeSpeed = 3.0f
                    // The seek bar covers 0.5x to 3.0x in steps of 0.01x.
                    speedSeekBar.progress = ((activeSpeed - 0.5f) / 0.01f).roundToInt().coerceIn(0, 250)
                    PlayerActivity.updateSpeedButtons(speedValueText, activity, speedEntries, activeSpeed)
                    val anchorLocation = IntArray(2)
                    activity.binding.speedButton.getLocationInWindow(anchorLocation)
                    // showAsDropDown offsets from the anchor's left edge, so the anchor's x is
                    // subtracted to centre the popup on screen. With a 1080px screen, an 880px
                    // popup and an anchor at x=900, the offset is 100 - 900 = -800.
                    val offsetX = (activity.resources.displayMetrics.widthPixels - popupWidth) / 2 - anchorLocation[0]
                    val offsetY = (8 * density).toInt()
                    popupWindow.showAsDropDown(activity.binding.speedButton, offsetX, offsetY)
                    var scrollTarget: TextView? = null
                    for (entry in speedEntries) {
                        // The 0.001 tolerance matches float presets. A speed between presets, such
                        // as 1.1, finds no chip, and nothing is scrolled.
                        if (Math.abs(entry.speed - activeSpeed) < 0.001f) {
                            scrollTarget = entry.chip
                            break
                        }
                    }
                    scrollTarget?.let {
                        // The scroll is posted so that it runs on a later message, after the popup
                        // just shown has had a chance to lay out its chips.
                        popup.post(ChipScrollRunnable(it, speedChipsScroller, density))
                    }
                }
            }
        }
    }
}
