/*
 * Drives the about screen built from the about_view layout. Each time its view is created it
 * starts a fresh single-thread executor, writes the installed version name into two text views and
 * attaches click listeners. NavigationClick handles three rows, and an ActionClickListener given
 * the version text view handles the validate button. The main-thread handler lets background
 * callbacks such as ThrottledProgressCallback post UI updates. onDestroyView dismisses any open
 * dialog and shuts the executor down, so neither outlives the view that started it.
 */
package ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.BottomDialog;
import app.download.ui.ActionClickListener;
import com.github.torletra.R;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AboutFragment extends Fragment {
  /**
   * Bound to the main looper in the constructor, so runnables posted here from executor threads
   * touch views on the UI thread.
   */
  public final Handler handler;
  public ExecutorService executor;
  public BottomDialog dialog;
  public boolean paused;

  public AboutFragment() {
    super(R.layout.about_view);
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override public final void onDestroyView() {
    super.onDestroyView();
    BottomDialog bottomDialog = this.dialog;
    if (bottomDialog != null) {
      bottomDialog.dismiss();
    }
    // Clearing both fields lets a later onViewCreated start over with no stale dialog and no
    // stopped executor.
    this.dialog = null;
    ExecutorService executorService = this.executor;
    if (executorService != null) {
      executorService.shutdownNow();
    }
    this.executor = (null);
  }

  @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
    try {
      Intrinsics.checkNotNullParameter(view, "view");
      this.executor = (Executors.newSingleThreadExecutor());
      Context context = requireContext();
      // getPackageInfo throws the checked NameNotFoundException, and the catch below rethrows it
      // without wrapping.
      String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      // A missing versionName is shown as an empty string rather than the text "null".
      String string = versionName == null ? "" : versionName;
      ((TextView) view.findViewById(R.id.about_status)).setText(getString(R.string.about_version, string, getString(R.string.channel_release)));
      view.findViewById(R.id.about_github).setOnClickListener(new NavigationClick(AboutFragment.this, 0));
      view.findViewById(R.id.about_credits_github).setOnClickListener(new NavigationClick(AboutFragment.this, 1));
      view.findViewById(R.id.about_support).setOnClickListener(new NavigationClick(AboutFragment.this, 2));
      TextView aboutVersion = (TextView) view.findViewById(R.id.about_validate_version);
      Context versionContext = requireContext();
      String vn = versionContext.getPackageManager().getPackageInfo(versionContext.getPackageName(), 0).versionName;
      aboutVersion.setText(getString(R.string.about_validate_version, vn != null ? vn : ""));
      view.findViewById(R.id.about_validate_version_button).setOnClickListener(new ActionClickListener(AboutFragment.this, 3, aboutVersion));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions unchanged without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
