/*
 * Click listener for the main activity's buttons: action 0 opens the player screen, 1 and 2 switch
 * to the subscriptions and downloads tabs, and any other value switches to settings.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.github.torletra.ui.MainActivity;
import com.github.torletra.ui.player.PlayerActivity;

public final class MainClickListener implements View.OnClickListener {
    // Which main screen button this listener serves
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // An explicit intent that starts PlayerActivity from the main activity's context.
                activity.startActivity(new Intent(activity, PlayerActivity.class));
                return;
            case 1:
                activity.selectTab(Tab.SUBSCRIPTIONS);
                return;
            case 2:
                activity.selectTab(Tab.DOWNLOADS);
                return;
            // Any code other than 0, 1 or 2 lands on the settings tab.
            default:
                activity.selectTab(Tab.SETTINGS);
                return;
        }
    }
}
