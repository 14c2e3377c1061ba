package recommend;

import android.content.Context;
import android.view.View;

import com.github.torletra.ui.recommend.RecommendedActivity;

/** Toolbar and status buttons of the recommendations screen: 0 back, 1 refresh, 2 retry, 3 list/grid toggle. */
public final class ButtonClickListener implements View.OnClickListener {
    public final RecommendedActivity activity;
    public final int kind;

    public ButtonClickListener(RecommendedActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            case 1:
            case 2:
                activity.loadRecommendations();
                return;
            default:
                // The chosen layout is kept in "settings" and read back in onCreate.
                activity.gridMode = !activity.gridMode;
                activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("recommend_grid", activity.gridMode).apply();
                activity.updateLayoutToggle();
                activity.rebuildRows();
                return;
        }
    }
}
