/*
 * Gathers the subscription screen's callbacks in one class. Pull-to-refresh calls refreshAll for
 * kind 2 and refreshDetail for any other kind. The scroll-up check picks the list, grid or
 * timeline view from the fragment's layoutMode. Activity results start an OPML import for kind 0
 * or reload subscriptions on RESULT_OK for any other kind. Committed input-method content is
 * wrapped as ContentInfoCompat and passed to the target view.
 */
package app.episodes;

import com.github.torletra.R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import app.podcast.Podcast;
import app.dialog.BottomDialog;
import app.dialog.DialogBuilder;
import kotlin.jvm.internal.Intrinsics;

/**
 * One object serves several callback roles. `kind` picks the branch, and `target` is cast to
 * whatever that branch needs (SubscriptionFragment or View), so a wrong kind and target
 * pairing fails with ClassCastException.
 */
public final class SubscriptionCallbacks implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback, InputConnectionCompat.OnCommitContentListener {
    /**
     * Each interface method reads kind in its own way, so the same value can mean different
     * branches in different methods.
     */
    public final int kind;
    public final Object target;

    public SubscriptionCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onRefresh() {
        switch (kind) {
            case 2:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) target;
                Intrinsics.checkNotNullParameter(subscriptionFragment, "this$0");
                subscriptionFragment.refreshAll();
                return;
            default:
                SubscriptionFragment fragment = (SubscriptionFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.refreshDetail();
                return;
        }
    }

    /** Kind 4: the pull starts a refresh only when the list shown is scrolled to its top. */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Unlike the other methods, this one ignores kind and always treats target as the
        // fragment.
        SubscriptionFragment fragment = (SubscriptionFragment) target;
        switch (fragment.layoutMode) {
            case GRID:
                // canScrollVertically(-1) is true while content lies above the visible area, so
                // the swipe gesture yields to normal scrolling until the grid is at its top.
                return fragment.podcastGrid.canScrollVertically(-1);
            case TIMELINE:
                return fragment.episodeTimeline.canScrollVertically(-1);
            default:
                return fragment.podcastList.canScrollVertically(-1);
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (kind) {
            case 0:
                Uri uri = (Uri) obj;
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) target;
                // A null uri means no document was picked, so nothing happens.
                if (uri != null) {
                    Executor executor = subscriptionFragment.executor;
                    // With no executor there is no dialog and no import.
                    if (executor != null) {
                        Context applicationContext = subscriptionFragment.requireContext().getApplicationContext();
                        // Collects the feed URLs already subscribed and hands them to the import
                        // task.
                        LinkedHashSet knownFeedUrls = new LinkedHashSet();
                        ArrayList<Podcast> podcasts = subscriptionFragment.podcasts;
                        for (Podcast podcast : podcasts) {
                            knownFeedUrls.add(podcast.feedUrl);
                        }
                        Context context = subscriptionFragment.requireContext();
                        String message = subscriptionFragment.getString(R.string.opml_import_progress);
                        String title = subscriptionFragment.getString(R.string.opml_import_title);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                        BottomDialog dialog = DialogBuilder.createProgress(context, false);
                        dialog.setMessage(message);
                        dialog.setTitle(title);
                        dialog.show();
                        // The progress dialog is passed to the background task, which runs on the
                        // executor and receives the application context.
                        executor.execute(new SubscriptionTask(applicationContext, uri, subscriptionFragment, dialog, knownFeedUrls));
                    }
                }
                return;
            default:
                ActivityResult result = (ActivityResult) obj;
                SubscriptionFragment fragment = (SubscriptionFragment) target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Any result code other than RESULT_OK leaves the list unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    fragment.loadSubscriptions();
                    return;
                }
                return;
        }
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle bundle) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later, when the read-grant flag is set, read permission is requested
        // first. If that request fails, the content is refused with false.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable platformInfo = (Parcelable) inputContentInfo.unwrap();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                // A copy is made so the caller's bundle is not changed when the extra is added.
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", platformInfo);
        }
        // The content URI becomes a single clip item, carrying the description that came with the
        // commit.
        ClipData clipData = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        // Source 2 is the input-method source.
        ContentInfoCompat.Builder contentInfoBuilder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        contentInfoBuilder.setLinkUri(inputContentInfo.getLinkUri());
        contentInfoBuilder.setExtras(bundle);
        ContentInfoCompat contentInfo = contentInfoBuilder.build();
        // performReceiveContent returns whatever part the view did not consume, so null means
        // everything was accepted and the commit reports true.
        return ViewCompat.performReceiveContent((View) target, contentInfo) == null;
    }
}
