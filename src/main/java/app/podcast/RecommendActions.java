/*
 * Implements a single Kotlin Function1 whose behaviour is picked by kind, with captured holding
 * the object each branch needs. Kinds 0 and 1 are feed-URL predicates over a Podcast argument, and
 * SubscriptionStore.addSubscription passes kind 0 to removeAll to drop entries that share the new
 * podcast's feedUrl. Kind 2 runs a Function0 picked by index from a captured list, and kind 3
 * shows an error dialog from a RecommendedActivity. Every other kind handles an Integer menu
 * choice for a SubscriptionFragment. Kinds 0 and 1 return a Boolean and all other kinds return
 * Unit.
 */
package app.podcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.github.torletra.R;
import com.github.torletra.ui.recommend.RecommendedActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import app.dialog.BottomDialog;
import app.episodes.HidingTextWatcher;
import app.episodes.SubscriptionFragment;
import app.episodes.UrlPrefixSpan;
import app.dialog.DialogBuilder;
import ui.settings.SelectionHandler;

/**
 * 按字段 {@code kind} 分发的单参数回调。
 *
 * <p>字段 {@code captured} 为各分支所用的捕获对象，按 {@code kind} 转换为对应类型取用。
 */
public final class RecommendActions implements Function1 {

    /** 分支编号。 */
    public final int kind;

    /** 各分支的捕获对象（按 {@code kind} 转换为对应类型）。 */
    public final Object captured;

    /**
     * Nothing ties kind to the type of captured, so a mismatch only shows up on invoke, as a
     * ClassCastException when the branch casts the value.
     */
    public RecommendActions(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        Object capturedValue = this.captured;
        switch (this.kind) {
            case 0: {
                // feedUrl 与捕获的播客相同则返回 true
                Podcast it = (Podcast) arg;
                Podcast podcast = (Podcast) capturedValue;
                // Both values are null-checked before the comparison, and areEqual also treats two
                // null feedUrls as equal, so such a pair gives TRUE.
                Intrinsics.checkNotNullParameter(podcast, "$podcast");
                Intrinsics.checkNotNullParameter(it, "it");
                boolean equal = Intrinsics.areEqual(it.feedUrl, podcast.feedUrl);
                Boolean result = Boolean.valueOf(equal);
                return result;
            }
            case 1: {
                // feedUrl 与捕获的地址相同则返回 true
                Podcast it = (Podcast) arg;
                // Kind 1 runs the same test as kind 0 but against a bare URL string; for example,
                // captured "u1" and it.feedUrl "u1" give TRUE.
                String feedUrl = (String) capturedValue;
                Intrinsics.checkNotNullParameter(feedUrl, "$feedUrl");
                Intrinsics.checkNotNullParameter(it, "it");
                boolean matches = Intrinsics.areEqual(it.feedUrl, feedUrl);
                Boolean result = Boolean.valueOf(matches);
                return result;
            }
            case 2: {
                // 执行列表中对应位置的动作
                ((Function0) ((ArrayList) capturedValue).get(((Integer) arg).intValue())).invoke();
                return unit;
            }
            case 3: {
                String message = (String) arg;
                int defaultIndex = RecommendedActivity.DEFAULT_INDEX;
                Context activity = (RecommendedActivity) capturedValue;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null message shows nothing, and a non-null one is shown under the error title
                // string.
                if (message != null) {
                    DialogBuilder.make(activity, activity.getString(R.string.dialog_error_title), message, 3400L).show();
                }
                return unit;
            }
            default: {
                // 0：弹出添加订阅对话框；1：选择文件；2：打开推荐页
                int choice = ((Integer) arg).intValue();
                SubscriptionFragment fragment = (SubscriptionFragment) capturedValue;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (choice == 0) {
                    View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_add_subscription, null);
                    final EditText etUrl = (EditText) dialogView.findViewById(R.id.etUrl);
                    final View clearUrl = dialogView.findViewById(R.id.btnClearUrl);
                    // checkNotNull throws if the inflated layout has no etUrl view, before any
                    // listener is attached.
                    Intrinsics.checkNotNull(etUrl);
                    etUrl.addTextChangedListener(new HidingTextWatcher(clearUrl, 0));
                    TextView prefixHintView = (TextView) dialogView.findViewById(R.id.tvException);
                    Intrinsics.checkNotNullExpressionValue(prefixHintView, "findViewById(...)");
                    String text = prefixHintView.getText().toString();
                    SpannableString spannableString = new SpannableString(text);
                    // 为文本中的 http(s) 字样设置可点击的 span
                    Sequence matches = new Regex("https?").findAll(text, 0);
                    Iterator matchIterator = matches.iterator();
                    while (matchIterator.hasNext()) {
                        MatchResult matchResult = (MatchResult) matchIterator.next();
                        String group = matchResult.getValue();
                        Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                        String prefix = group.equalsIgnoreCase("https") ? "https://" : "http://";
                        // getRange() is inclusive while setSpan takes an exclusive end, hence
                        // getLast() + 1; for the text "use https" the match covers 4..8 and the
                        // span runs from 4 to 9. Each span gets the prefix that matches its own
                        // word.
                        spannableString.setSpan(new UrlPrefixSpan(fragment, etUrl, prefix), matchResult.getRange().getFirst(), matchResult.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    prefixHintView.setText(spannableString);
                    // LinkMovementMethod makes the TextView pass taps on to the clickable spans in
                    // its text, and the transparent highlight hides the selection colour while a
                    // span is tapped.
                    prefixHintView.setMovementMethod(LinkMovementMethod.getInstance());
                    prefixHintView.setHighlightColor(Color.TRANSPARENT);
                    BottomDialog dialog = DialogBuilder.create(fragment.requireContext(), fragment.getString(R.string.dialog_add_channel_title), dialogView, fragment.getString(R.string.dialog_ok), fragment.getString(R.string.dialog_cancel), new SelectionHandler(etUrl, clearUrl, fragment, 2), 32);
                    dialog.setTitleIcon(R.drawable.ic_direction_rss_line);
                    dialog.show();
                    // Focus moves to the URL field after the dialog is shown, and the window flag
                    // below asks for the soft keyboard to stay visible.
                    etUrl.requestFocus();
                    Window window = dialog.dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                } else if (choice == 1) {
                    String[] mimeTypes = {"*/*"};
                    fragment.importLauncher.launch(mimeTypes);
                } else if (choice == 2) {
                    Intent intent = new Intent(fragment.requireContext(), RecommendedActivity.class);
                    fragment.recommendedLauncher.launch(intent);
                }
                // Any choice other than 0, 1 or 2 does nothing and still returns Unit.
                return unit;
            }
        }
    }
}
