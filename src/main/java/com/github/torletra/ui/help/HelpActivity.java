/*
 * Shows the help page bundled in the app's assets inside a WebView, coloured to match the current
 * theme. onCreate reads help.html as UTF-8 and fills its placeholder tokens with theme colours,
 * which toHexColor builds from resolveThemeColor. It then loads the page with the asset folder as
 * its base. applyFullscreen reads the "fullscreen" flag from the "settings" preferences and hides
 * or shows the system bars. It runs on create, on resume and whenever the window regains focus, so
 * the bars match the setting again after anything else changes them.
 */
package com.github.torletra.ui.help;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.text.StringsKt;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.ui.listeners.ThemedActivity;

import app.download.ui.ScreenClickListener;

import com.github.torletra.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import update.CompatUtils;

import kotlin.io.TextStreamsKt;

public final class HelpActivity extends ThemedActivity {

    public static final int STABLE = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        applyFullscreen();
        CompatUtils.animateStatusBarFade(this);

        ImageButton back = findViewById(R.id.btnBack);
        back.setOnClickListener(new ScreenClickListener(1, this));

        WebView webView = findViewById(R.id.helpWebView);
        webView.setBackgroundColor(resolveThemeColor(R.attr.clSurface));

        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);

        String html;
        try {
            // If the asset can't be opened or read, the IOException is rethrown unchecked, so
            // onCreate fails rather than showing an empty page.
            InputStream in = getAssets().open("help.html");
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, kotlin.text.Charsets.UTF_8), 8192)) {
                html = TextStreamsKt.readText(reader);
            }
        } catch (IOException e) {
            // sneakyThrow never returns; writing throw here tells the compiler the block ends, so
            // html counts as assigned below.
            throw sneakyThrow(e);
        }

        // Substitute theme colours as hex values into the page's placeholders
        html = StringsKt.replace(html, "{{background}}", toHexColor(R.attr.clSurface), false);
        html = StringsKt.replace(html, "{{text}}",
                toHexColor(R.attr.clOnSurface), false);
        html = StringsKt.replace(html, "{{muted}}", toHexColor(R.attr.clOnSurfaceVariant), false);
        html = StringsKt.replace(html, "{{accent}}", toHexColor(R.attr.clPrimary), false);
        html = StringsKt.replace(html, "{{divider}}",
                toHexColor(R.attr.clOutlineVariant), false);

        // With this base URL, relative links and images in the page resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html,
                "text/html", "utf-8", null);
    }

    @Override public final void onResume()         { super.onResume();         applyFullscreen(); }
    @Override public final void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if (hasFocus) applyFullscreen(); }

    public final void applyFullscreen() {
        boolean fullscreen = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("fullscreen", false);
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (fullscreen) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // The legacy flags are ORed onto the existing visibility bits, so other flags already
            // set on the decor view are kept.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            // Clears only the three flags set in the fullscreen branch and leaves any other bits
            // unchanged.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN));
        }
    }

    public final int resolveThemeColor(int attr) {
        TypedValue value = new TypedValue();
        // An attribute the theme doesn't define yields 0, which toHexColor renders as #000000.
        if (!getTheme().resolveAttribute(attr, value, true)) return 0;
        // A theme attribute that points to a colour resource is looked up through that resource;
        // otherwise data already holds the colour value.
        if (value.resourceId != 0) return CompatUtils.getColorCompat(this, value.resourceId);
        return value.data;
    }

    public final String toHexColor(int attr) {
        // Masking drops the alpha byte, so 0xFF1E88E5 becomes "#1E88E5".
        return String.format("#%06X", resolveThemeColor(attr) & 0xFFFFFF);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged and no RuntimeException is ever returned.
        throw (T) thrown;
    }
}
