/*
 * Runnable that sets a BottomDialog's title to download progress; it is posted to the main thread
 * and does nothing once the dialog is no longer showing.
 */
package ui.settings;

import app.content.TextFormats;
import app.dialog.BottomDialog;
import com.github.torletra.R;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressTextUpdater implements Runnable {
  public final BottomDialog dialog;
  public final AboutFragment fragment;
  public final long downloaded;
  public final long total;

  public ProgressTextUpdater(BottomDialog dialog, AboutFragment fragment, long downloaded, long total) {
    this.dialog = dialog;
    this.fragment = fragment;
    this.downloaded = downloaded;
    this.total = total;
  }

  @Override public final void run() {
    BottomDialog dialog = this.dialog;
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    if (dialog.dialog.isShowing()) {
      long downloaded = this.downloaded;
      long total = this.total;
      // With a known total the percentage uses whole-number division, e.g. 512 of 2048 bytes gives
      // 25; a total of 0 or less switches to the text that shows only the downloaded size.
      String text = total > 0L ? fragment.getString(R.string.about_db_download_progress, (int) (downloaded * 100 / total), TextFormats.formatSize(downloaded), TextFormats.formatSize(total)) : fragment.getString(R.string.about_db_download_progress_unknown, TextFormats.formatSize(downloaded));
      Intrinsics.checkNotNull(text);
      dialog.setTitle(text);
    }
  }

}
