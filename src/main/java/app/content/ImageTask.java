/*
 * Runs a request's continuation with the downloaded bytes for a URL. It decodes them with
 * ImageLoader.decodeSampled, stores a non-null bitmap in ImageLoader.memoryCache under key, and
 * posts the result to the main thread through ImageLoader.mainHandler. Mode 0 posts to the
 * ImageView only when decoding succeeded. Every other mode always posts, so a failed decode still
 * gives its callback null.
 */
package app.content;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;

/** 下载完成后的解码回调：mode 为 0 时结果显示到 ImageView，否则交给回调 */
public final class ImageTask implements Function1 {
    public final String url;
    public final int sample;
    public final String key;
    public final Object target;
    public final int mode;

    public ImageTask(String url, int sample, String key, Object target, int mode) {
        this.mode = mode;
        this.url = url;
        this.sample = sample;
        this.key = key;
        this.target = target;
    }

    /**
     * target is cast according to mode: an ImageView for 0, a Function1 otherwise. A mismatched target
     * throws ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // The argument is cast to a byte array; null passes through, and decodeSampled returns
        // null for it.
        byte[] bytes = (byte[]) obj;
        switch (mode) {
            case 0: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "$key");
                ImageView imageView = (ImageView) target;
                Bitmap bitmap = ImageLoader.decodeSampled(bytes, url, sample);
                if (bitmap != null) {
                    ImageLoader.memoryCache.put(key, bitmap);
                    ImageLoader.mainHandler.post(new app.work.ModeRunnable(imageView, url, bitmap, 12));
                }
                return unit;
            }
            default: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "$key");
                Function1 callback = (Function1) target;
                Bitmap bitmap = ImageLoader.decodeSampled(bytes, url, sample);
                if (bitmap != null) {
                    ImageLoader.memoryCache.put(key, bitmap);
                }
                ImageLoader.mainHandler.post(new app.content.CoverDelivery(callback, 8, bitmap));
                return unit;
            }
        }
    }
}
