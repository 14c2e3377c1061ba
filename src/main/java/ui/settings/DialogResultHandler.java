/*
 * One Function1 callback class whose kind picks the job and how the untyped fields are cast. Kind
 * 0 receives a chosen list position, looks up that many seconds in the int array input, shows the
 * label in the value view and passes the seconds on to the stored callback. Any other kind
 * receives a BottomDialog and treats input as an EditText holding a new feed URL for a
 * SubscriptionFragment's podcast.
 */
package ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.BottomDialog;
import app.episodes.SubscriptionFragment;
import app.feed.PodcastUtils;
import app.podcast.Podcast;
import app.ui.listeners.UiTask;
import com.github.torletra.ui.settings.SettingsDetailActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DialogResultHandler implements Function1<Object, Object> {
  public final Object input;
  public final Object owner;
  public final Object callback;
  public final View view;
  public final int kind;

  public DialogResultHandler(Object input, View view, Object owner, Object callback, int kind) {
    this.kind = kind;
    this.input = input;
    this.view = view;
    this.owner = owner;
    this.callback = callback;
  }

  @Override public final Object invoke(Object object) {
    switch (kind) {
      case 0:
        // The position indexes the options array directly; with options {10, 30}, a choice of 1
        // yields 30 seconds.
        int position = (int) object;
        Intrinsics.checkNotNullParameter((int[]) input, "$options");
        Intrinsics.checkNotNullParameter((TextView) view, "$valueView");
        Intrinsics.checkNotNullParameter((SettingsDetailActivity) owner, "this$0");
        Intrinsics.checkNotNullParameter((Function1) callback, "$onSelected");
        int seconds = ((int[]) input)[position];
        ((TextView) view).setText(((SettingsDetailActivity) owner).secondsLabel(seconds));
        ((Function1) callback).invoke(seconds);
        return Unit.INSTANCE;
      default:
        BottomDialog dialog = (BottomDialog) object;
        Intrinsics.checkNotNullParameter((SubscriptionFragment) owner, "this$0");
        Intrinsics.checkNotNullParameter((Podcast) callback, "$podcast");
        Intrinsics.checkNotNullParameter(dialog, "current");
        String normalized = PodcastUtils.normalizeFeedUrl((((EditText) input).getText().toString()));
        // A URL that cannot be normalized keeps the dialog open and reveals the error view.
        if (normalized == null) {
          view.setVisibility(View.VISIBLE);
        } else {
          dialog.dismiss();
          String currentUrl = ((Podcast) callback).feedUrl;
          // An unchanged URL only closes the dialog; a UiTask is queued only for a different URL
          // and only while the fragment's executor exists.
          if (!normalized.equals(currentUrl)) {
            java.util.concurrent.Executor executor = ((SubscriptionFragment) owner).executor;
            if (executor != null) {
              SubscriptionFragment fragment = (SubscriptionFragment) owner;
              executor.execute(new UiTask(fragment.requireContext().getApplicationContext(), normalized, (SubscriptionFragment) owner, (Podcast) callback));
            }
          }
        }
        return Unit.INSTANCE;
    }
  }

}
