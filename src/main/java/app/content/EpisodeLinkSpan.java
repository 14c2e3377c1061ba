/*
 * Clickable span that passes its fixed episode id, boxed as a Long, to a ResultHandler when
 * tapped, and draws its text in a fixed color.
 */
package app.content;

import android.view.View;

import app.playback.ResultHandler;

import kotlin.jvm.internal.Intrinsics;

/** 可点击文字：点击时把 episodeId 交给 listener，文字用给定颜色且不加下划线 */
public final class EpisodeLinkSpan extends android.text.style.ClickableSpan {
    
    public final long episodeId;
    public final int color;
    public final ResultHandler listener;

    public EpisodeLinkSpan(long episodeId, int color, ResultHandler listener) {
        this.episodeId = episodeId;
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        listener.invoke(Long.valueOf(episodeId));
    }

    @Override
    public void updateDrawState(android.text.TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        ds.setColor(color);
        // Turns off the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
