/*
 * Seek bar listener for playback speed. While the bar moves, it shows the speed the bar stands
 * for. When the touch ends, it applies that speed. Both steps use the same mapping: progress is
 * read in hundredths and offset by 0.5x.
 */
package app.player.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.playback.PlaybackController;
import com.github.torletra.ui.player.PlayerActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;
    public final TextView label;
    public final ArrayList buttons;

    public SpeedSeekListener(PlayerActivity activity, TextView label, ArrayList buttons) {
        this.activity = activity;
        this.label = label;
        this.buttons = buttons;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        PlayerActivity playerActivity = this.activity;
        int marker = PlayerActivity.initMarker;
        // Progress is in hundredths above 0.5x; round the speed to two decimals
        float scaled = (progress * 0.01F + 0.5F) * 100;
        if (Float.isNaN(scaled)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Rounding to hundredths removes float noise from 0.01F * progress, so labels and buttons
        // compare against clean values.
        float speed = Math.round(scaled) / 100.0F;
        // Only the label and speed buttons are updated here, and the playback speed is not
        // changed.
        PlayerActivity.updateSpeedButtons(this.label, playerActivity, this.buttons, speed);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        Object playbackLock = PlaybackController.lock;
        int progress = seekBar.getProgress();
        int marker = PlayerActivity.initMarker;
        float scaled = (progress * 0.01F + 0.5F) * 100;
        if (Float.isNaN(scaled)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // The speed is set only when the touch ends, so dragging does not change the playback rate
        // at each step.
        PlaybackController.setSpeed(Math.round(scaled) / 100.0F);
    }
}
