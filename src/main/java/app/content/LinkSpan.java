/*
 * Clickable span that opens its URL with an ACTION_VIEW intent from the clicked view's context,
 * and shows a short toast if the launch throws.
 */
package app.content;

import android.view.View;

import com.github.torletra.R;

/** 链接点击：用 ACTION_VIEW 交给系统打开，失败时提示 */
public final class LinkSpan extends android.text.style.ClickableSpan {
    
    public final String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(widget, "widget");
        android.content.Context context = widget.getContext();
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Catches every Exception, including the case where no installed app handles the URL.
            android.widget.Toast.makeText(context, R.string.text_open_link_failed, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
