/*
 * Click listener for one speed choice in a popup. It applies its fixed speed to playback and then
 * closes the popup.
 */
package app.player.ui;

import android.view.View;
import android.widget.PopupWindow;

import app.playback.PlaybackController;
import com.github.torletra.ui.player.PlayerActivity;

public final class PopupDismissListener implements View.OnClickListener {
    public final float speed;
    public final PopupWindow popup;

    public PopupDismissListener(float speed, PopupWindow popupWindow) {
        this.speed = speed;
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        int marker = PlayerActivity.initMarker;
        PopupWindow popupWindow = this.popup;
        Object playbackLock = PlaybackController.lock;
        // The speed is set before the popup is dismissed. The value comes from the constructor, so
        // each option needs its own listener.
        PlaybackController.setSpeed(this.speed);
        popupWindow.dismiss();
    }
}
