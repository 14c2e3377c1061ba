package app.player.ui;

import android.content.Context;
import android.view.View;

import com.github.torletra.R;
import app.dialog.DialogBuilder;
import app.download.DownloadTask;
import app.download.ui.ActionTask;
import app.playback.ResultHandler;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Builds the options dialog for one queue entry. Labels, icons and actions go into three parallel
 * lists, so index n in each list is the same option. Add to all three together.
 */
public final class OptionsMenuListener implements View.OnClickListener {
    public final Context context;
    public final DownloadTask downloadTask;
    public final int currentIndex;
    public final int chapterCount;
    public final RenderAction renderAction;

    public OptionsMenuListener(Context context, DownloadTask downloadTask, int i, int i2, RenderAction renderAction) {
        this.context = context;
        this.downloadTask = downloadTask;
        this.currentIndex = i;
        this.chapterCount = i2;
        this.renderAction = renderAction;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        DownloadTask downloadTask = this.downloadTask;
        RenderAction renderAction = this.renderAction;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        int i = this.currentIndex;
        // Previous is offered only when the entry is not first, and next only when it is not last.
        // For example, with chapterCount 3, index 0 gets next and edit, and index 2 gets previous
        // and edit.
        if (i > 0) {
            String string = context.getString(R.string.player_chapter_prev);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            arrayList2.add(string);
            arrayList3.add(Integer.valueOf(R.drawable.ic_arrow_back));
            arrayList.add(new SeekStepAction(i, 0));
        }
        if (i < this.chapterCount - 1) {
            String string2 = context.getString(R.string.player_chapter_next);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            arrayList2.add(string2);
            arrayList3.add(Integer.valueOf(R.drawable.ic_arrow_forward));
            arrayList.add(new SeekStepAction(i, 1));
        }
        // Edit is always added, so the dialog never has zero options.
        String string3 = context.getString(R.string.podcast_menu_edit);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        arrayList2.add(string3);
        arrayList3.add(Integer.valueOf(R.drawable.ic_edit));
        arrayList.add(new ActionTask(downloadTask, 6));
        String str = downloadTask.episodeTitle;
        // If the episode title is blank, a generic options title is used.
        if (StringsKt.isBlank(str)) {
            str = context.getString(R.string.dialog_title_options);
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
        }
        // The actions list is handed over in the same order as the labels and icons.
        DialogBuilder.createOptionsDialog(context, str, arrayList2, arrayList3, new ResultHandler(arrayList, 3, renderAction)).show();
    }
}
