/*
 * One callback type whose work is picked by kind; owner and extra hold the objects each branch
 * needs, and value is the result being delivered. Kind 0 applies loaded artwork to a
 * PlaybackService, 1 plays an episode at a position, 2 records an image-load outcome for
 * HtmlImageGetter, 3 runs an indexed action and then a render action, 4 reports a subscription
 * result, and any other kind updates the downloads grouping setting. Every branch returns
 * Unit.INSTANCE.
 */
package app.playback;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import app.download.cache.Item;
import app.feed.AppUtils;
import app.player.ui.RenderAction;
import app.podcast.Episode;
import app.dialog.DialogBuilder;
import app.ui.listeners.HtmlImageGetter;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.github.torletra.R;
import com.github.torletra.player.PlaybackService;
import com.github.torletra.ui.recommend.RecommendedActivity;
import com.github.torletra.ui.settings.SettingsDetailActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ResultHandler implements Function1 {
    /**
     * Selects the branch in invoke; owner and extra must have the types that branch casts to, or a
     * ClassCastException is thrown.
     */
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ResultHandler(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                Bitmap bmp = (Bitmap) value;
                int marker = PlaybackService.ZERO;
                PlaybackService host = (PlaybackService) owner;
                Intrinsics.checkNotNullParameter(host, "this$0");
                String requestedUrl = (String) extra;
                // The bitmap is applied only while the service's artwork URL still equals the URL
                // this load was made for, so a late result for an earlier track is dropped.
                if (Intrinsics.areEqual(host.artworkUrl, requestedUrl)) {
                    host.artwork = bmp;
                    // A null bitmap still replaces the stored artwork, but the notification and
                    // session are refreshed only for a real image.
                    if (bmp != null) {
                        NotificationManager notificationManager = host.notificationManager;
                        if (notificationManager == null) {
                            // Throws when notificationManager was never set, so the following
                            // throw null is never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("notificationManager");
                            throw null;
                        }
                        notificationManager.notify(1001, host.buildNotification());
                        host.updateSession();
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Unboxing a null value would throw NullPointerException.
                long positionMs = (Long) value;
                Context context = (Context) extra;
                Episode episode = (Episode) owner;
                // With no episode, the callback ends and nothing is played.
                if (episode == null) return Unit.INSTANCE;
                AppUtils.playDownloadedEpisodeAt(context, episode, positionMs);
                return Unit.INSTANCE;
            }
            case 2: {
                HtmlImageGetter getter = (HtmlImageGetter) owner;
                String url = (String) extra;
                Bitmap bitmap = (Bitmap) value;
                Object lock = getter.lock;
                // loadingUrls and failedUrls change together under the getter's lock, while
                // retryCallback runs after the lock is released.
                synchronized (lock) {
                    getter.loadingUrls.remove(url);
                    if (bitmap == null) {
                        getter.failedUrls.add(url);
                    }
                }
                if (bitmap != null) {
                    getter.retryCallback.invoke();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // The index picks an action from the owner list; an index out of range throws
                // IndexOutOfBoundsException before renderAction runs.
                int index = (Integer) value;
                ArrayList actions = (ArrayList) owner;
                RenderAction renderAction = (RenderAction) extra;
                ((Function0) actions.get(index)).invoke();
                renderAction.invoke();
                return Unit.INSTANCE;
            }
            case 4: {
                int marker = RecommendedActivity.DEFAULT_INDEX;
                RecommendedActivity activity = (RecommendedActivity) owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Item data = (Item) extra;
                Intrinsics.checkNotNullParameter(data, "$item");
                String errorMessage = (String) value;
                // A null error message means success; a blank title falls back to the feed URL as
                // the dialog heading.
                if (errorMessage == null) {
                    String name = data.title;
                    if (StringsKt.isBlank(name)) {
                        name = data.feedUrl;
                    }
                    String subscribedMessage = activity.getString(R.string.rec_subscribed);
                    Intrinsics.checkNotNullExpressionValue(subscribedMessage, "getString(...)");
                    DialogBuilder.make(activity, name, subscribedMessage, 2600L).show();
                } else {
                    DialogBuilder.make(activity, activity.getString(R.string.rec_subscribe_failed), errorMessage, 3400L).show();
                }
                return Unit.INSTANCE;
            }
            default: {
                int marker = SettingsDetailActivity.DEFAULT_INDEX;
                TextView downloadsValue = (TextView) owner;
                SettingsDetailActivity settingsActivity = (SettingsDetailActivity) extra;
                // A value of 1 means grouping by podcast; any other integer means by date. The
                // label and the "downloads_by_podcast" flag are both updated, and apply() writes
                // the preference in the background.
                boolean isGrouped = ((Integer) value) == 1;
                String groupingLabel = settingsActivity.getString(isGrouped ? R.string.settings_downloads_sort_podcast : R.string.settings_downloads_sort_date);
                Intrinsics.checkNotNullExpressionValue(groupingLabel, "getString(...)");
                downloadsValue.setText(groupingLabel);
                SharedPreferences.Editor editor = settingsActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                editor.putBoolean("downloads_by_podcast", isGrouped);
                editor.apply();
                return Unit.INSTANCE;
            }
        }
    }
}
