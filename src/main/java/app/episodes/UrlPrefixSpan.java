/*
 * Clickable span that rewrites an EditText so its text starts with a fixed prefix, puts the cursor
 * at the end and draws without an underline.
 */
package app.episodes;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

public final class UrlPrefixSpan extends ClickableSpan {
    public final SubscriptionFragment fragment;
    public final EditText editText;
    public final String prefix;

    public UrlPrefixSpan(final SubscriptionFragment fragment, final EditText editText, final String prefix) {
        this.fragment = fragment;
        this.editText = editText;
        this.prefix = prefix;
    }

    // Puts the prefix in front of the entered address, replacing any existing scheme
    public void onClick(final View view) {
        final String current = this.editText.getText().toString();
        final Pattern schemePattern = Pattern.compile("^https?://", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        final String prefix = this.prefix;
        String input = prefix;
        if (current.length() != 0) {
            if (schemePattern.matcher(current).find()) {
                input = schemePattern.matcher(current).replaceFirst(prefix);
            }
            else {
                input = prefix + current;
            }
        }
        this.editText.setText(input);
        // Moves the cursor after the rewritten text so typing continues at the end of the address.
        this.editText.setSelection(input.length());
    }

    public void updateDrawState(final TextPaint textPaint) {
        textPaint.setUnderlineText(false);
    }
}
