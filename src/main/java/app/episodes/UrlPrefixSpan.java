package app.episodes;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Clickable text that inserts a URL scheme into the given field. It is drawn without an underline.
 */
public final class UrlPrefixSpan extends ClickableSpan {
    public final SubscriptionFragment this$0;
    public final EditText editText;
    public final String prefix;

    public UrlPrefixSpan(final SubscriptionFragment this$0, final EditText editText, final String prefix) {
        this.this$0 = this$0;
        this.editText = editText;
        this.prefix = prefix;
    }

    // Puts the prefix in front of the entered address, replacing any existing scheme
    public void onClick(final View view) {
        final String editableText = this.editText.getText().toString();
        final Pattern compile = Pattern.compile("^https?://", 66);
        final String prefix = this.prefix;
        String input = prefix;
        // An empty field receives the prefix alone.
        if (editableText.length() != 0) {
            if (compile.matcher((CharSequence)editableText).find()) {
                final CharSequence input2 = (CharSequence)editableText;
                input = compile.matcher(input2).replaceFirst(prefix);
            }
            else {
                input = prefix + editableText;
            }
        }
        this.editText.setText(input);
        // The cursor moves to the end so typing continues after the address.
        this.editText.setSelection(input.length());
    }

    public void updateDrawState(final TextPaint textPaint) {
        textPaint.setUnderlineText(false);
    }
}
