/*
 * LRU cache of bitmaps whose capacity counts bytes, because sizeOf returns each bitmap's byte
 * count; the constructor's cacheSize is therefore a byte budget.
 */
package app.content;

/** 以 Bitmap 占用的字节数计算缓存大小 */
public final class ImageCache extends android.util.LruCache<String, android.graphics.Bitmap> {

    public ImageCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    public int sizeOf(String key, android.graphics.Bitmap bitmap) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "value");
        return bitmap.getByteCount();
    }
}
