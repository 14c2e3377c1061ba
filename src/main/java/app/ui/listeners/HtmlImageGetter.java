/*
 * Supplies drawables for img tags in the description HTML. A web URL whose bitmap is already in
 * ImageLoader's memory cache is returned scaled to maxWidth. Otherwise a load is started through
 * ImageLoader.loadCallback, unless the URL is already in loadingUrls or failedUrls, and a 1×1
 * transparent placeholder is returned. The DescriptionPoster passed in is kept as retryCallback.
 */
package app.ui.listeners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import app.content.ImageLoader;
import app.playback.ResultHandler;
import kotlin.text.StringsKt;

import java.util.HashSet;

public final class HtmlImageGetter implements Html.ImageGetter {
    public final Context context;
    public final int maxWidth;
    public final DescriptionPoster retryCallback;
    /**
     * Guards loadingUrls and failedUrls, which are checked and updated together.
     */
    public final Object lock;
    public final HashSet loadingUrls;
    public final HashSet failedUrls;

    public HtmlImageGetter(Context context, int maxWidth, DescriptionPoster retryCallback) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.retryCallback = retryCallback;
        this.lock = new Object();
        this.loadingUrls = new HashSet<>();
        this.failedUrls = new HashSet<>();
    }

    @Override // android.text.Html.ImageGetter
    public final Drawable getDrawable(String source) {
        Bitmap bitmap = null;
        String url;
        if (source != null) {
            url = StringsKt.trim((CharSequence) source).toString();
        } else {
            url = null;
        }
        if (url == null) {
            url = "";
        }
        int minHeight = 1;
        // Only web images are loaded; protocol-relative URLs get https
        if (!StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) {
            if (StringsKt.startsWith(url, "//", false)) {
                url = "https:".concat(url);
            } else {
                url = null;
            }
        }
        if (url == null) {
            return null;
        }
        int maxWidth = this.maxWidth;
        if (!StringsKt.isBlank(url)) {
            // The key pairs the width with the URL, so the same image loaded for another maxWidth
            // is a separate cache entry.
            String key = maxWidth + "|" + url;
            bitmap = ImageLoader.memoryCache.get(key);
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int limit = this.maxWidth;
            if (width > limit) {
                width = limit;
            }
            if (width < 1) {
                width = 1;
            }
            // Keeps the aspect ratio: a 1200×800 bitmap with maxWidth 600 gets bounds of 600×400.
            // The long cast stops height × width from overflowing int.
            int scaledHeight = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
            int height = scaledHeight >= 1 ? scaledHeight : minHeight;
            Drawable drawable = new BitmapDrawable(this.context.getResources(), bitmap);
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }
        int shouldLoad;
        synchronized (lock) {
            // A URL that is loading or has failed gets only the placeholder, so repeated
            // getDrawable calls during re-renders start no duplicate loads.
            if (failedUrls.contains(url) || loadingUrls.contains(url)) {
                shouldLoad = 0;
            } else {
                loadingUrls.add(url);
                shouldLoad = 1;
            }
        }
        if (shouldLoad != 0) {
            ImageLoader.loadCallback(url, this.maxWidth, new ResultHandler(this, 2, url));
        }
        // Invisible placeholder until the image has been loaded
        Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
        placeholder.setBounds(0, 0, 1, 1);
        return placeholder;
    }
}
