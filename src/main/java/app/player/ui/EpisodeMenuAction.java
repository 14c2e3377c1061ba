/*
 * Three player menu actions are selected by classId. Case 0 opens the track details. Case 1 finds
 * the subscribed episode that matches the current track and shows its chapter timestamps in a
 * bottom dialog. Any other id shows the now-playing dialog. Case 1 reads
 * PlaybackController.currentTrack and the saved subscriptions, and draws cached chapters at once.
 * When nothing is cached, it also starts a fetch whose callback redraws the same views.
 */
package app.player.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.torletra.R;
import app.chapters.ChapterLoader;
import app.chapters.ItemMapper;
import app.dialog.DialogBuilder;
import app.feed.AppUtils;
import app.feed.PodcastUtils;
import app.playback.PlaybackController;
import app.playback.Track;
import app.podcast.Episode;
import app.podcast.SubscriptionStore;
import app.ui.listeners.ChaptersLoadedCallback;
import com.github.torletra.ui.player.PlayerActivity;
import app.dialog.BottomDialog;

import java.util.List;

import kotlin.text.StringsKt;
import util.sequence.FlatMapIterator;
import util.sequence.ListSequence;
import util.sequence.TransformSequence;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EpisodeMenuAction implements Function0 {
    public final int classId;
    public final PlayerActivity activity;

    public EpisodeMenuAction(PlayerActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                int marker = PlayerActivity.initMarker;
                PlayerActivity playerActivity = this.activity;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.showTrackDetails();
                break;
            case 1:
                PlayerActivity activity = this.activity;
                int marker2 = PlayerActivity.initMarker;
                Object playbackLock = PlaybackController.lock;
                Track track = PlaybackController.currentTrack;
                // With no current track, case 1 does nothing and shows no dialog.
                if (track != null) {
                    List subscriptions = SubscriptionStore.INSTANCE.loadSubscriptions(activity);
                    // Flattens each subscription through ItemMapper(2) into one sequence. Every
                    // element is then cast to Episode.
                    FlatMapIterator it = new FlatMapIterator(new TransformSequence(new ListSequence(subscriptions), new ItemMapper(2)));
                    Object found;
                    // Linear search that stops at the first episode whose audioUrl equals the
                    // track id. When the iterator runs out, found is set to null.
                    do {
                        if (!it.hasNext()) {
                            found = null;
                            break;
                        }
                        found = it.next();
                    } while (!Intrinsics.areEqual(((Episode) found).audioUrl, track.trackId));
                    Episode episode = (Episode) found;
                    // If the track belongs to no saved subscription, a short message is shown
                    // instead of the dialog.
                    if (episode == null) {
                        String message = activity.getString(R.string.favorites_not_subscribed);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        DialogBuilder.createMessageDialog(activity, null, message, 2600L).show();
                        break;
                    } else {
                        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_bottom, null);
                        TextView statusText = (TextView) content.findViewById(R.id.show_text);
                        ScrollView scrollView = (ScrollView) content.findViewById(R.id.recommend);
                        LinearLayout chapterList = (LinearLayout) content.findViewById(R.id.first_item);
                        BottomDialog dialog = DialogBuilder.createCustomDialog(activity, activity.getString(R.string.player_timestamps), content, activity.getString(R.string.main_close), null, null, 112);
                        // getCachedChapters may return null. The list is rendered with that value
                        // first, and the null then also triggers the fetch below.
                        List cachedChapters = ChapterLoader.getCachedChapters(episode);
                        AppUtils.renderChapterList(dialog, scrollView, statusText, chapterList, activity, episode, cachedChapters);
                        // A fetch is requested only when nothing is cached and audioUrl is not
                        // blank. The callback gets the same views, dialog and episode.
                        if (cachedChapters == null && !StringsKt.isBlank(episode.audioUrl)) {
                            ChapterLoader.requestChapters(activity, episode, new ChaptersLoadedCallback(chapterList, dialog, scrollView, statusText, activity, episode));
                        }
                        // The dialog is shown after the fetch is requested, so a quick callback
                        // still finds the views it was given.
                        dialog.show();
                        break;
                    }
                }
                break;
            default:
                int marker3 = PlayerActivity.initMarker;
                PodcastUtils.showPlayingDialog(this.activity);
                break;
        }
        return Unit.INSTANCE;
    }
}
