/*
 * Loads images for ImageViews or callbacks. A memory-cache hit is served at once. Otherwise the
 * request joins a per-URL waiting list, and only the first request for a URL submits a background
 * job. Cache keys combine sample and URL, so one image loaded at two sample values is stored
 * twice. cacheFile maps a URL to a file under cacheDir, download fetches bytes over OkHttp with a
 * size cap, and decodeSampled picks a power-of-two subsample and deletes the cache file when
 * decoding fails.
 */
package app.content;

import com.github.torletra.R;
import app.chapters.ItemMapper;
import app.image.UiTask;
import app.download.cache.HttpClientHolder;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * 图片加载：内存缓存命中直接使用，否则同一地址的请求合并后交给后台线程加载，并按采样率解码。
 */
public abstract class ImageLoader {

    /**
     * One eighth of the VM's maximum heap, in bytes, matching ImageCache's byte-based sizeOf.
     */
    public static final ImageCache memoryCache;

    public static final java.util.concurrent.ExecutorService executor;
    public static final android.os.Handler mainHandler;

    // 同一地址的并发请求进同一待处理列表，避免重复下载
    public static final Object lock = new Object();
    /**
     * Guarded by lock; a URL present as a key means a job for it has already been submitted.
     */
    public static final java.util.HashMap<String, List<Function1>> pending = new java.util.HashMap<>();

    // 文件缓存目录；为空时不使用文件缓存
    public static volatile File cacheDir;

    static {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new ImageCache(cacheSize);
        // Three worker threads, so at most three background jobs run at once.
        executor = java.util.concurrent.Executors.newFixedThreadPool(3);
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    }

    // 缓存文件名为地址的 MD5
    public static File cacheFile(String url) {
        File dir = cacheDir;
        if (dir == null) return null;
        // The directory is created on demand; if that fails or the path is a file, null is
        // returned and the file cache is skipped.
        if (!dir.exists()) dir.mkdirs();
        if (!dir.isDirectory()) return null;
        String fileName = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = url.getBytes(kotlin.text.Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = md.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            // The digest bytes are joined with no separator and no limit; ItemMapper(3) formats
            // each byte.
            fileName = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ItemMapper(3));
        } catch (Exception e) {
            // Any failure, such as a missing digest algorithm, yields null so callers skip the
            // file cache.
            return null;
        }
        if (fileName == null) return null;
        return new File(dir, fileName);
    }

    public static byte[] download(String url) throws IOException {
        OkHttpClient client = HttpClientHolder.getClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", "Torletra/1.0");
        Request request = requestBuilder.build();

        // execute blocks until the response arrives, so this must not run on the main thread.
        Response response = client.newCall(request).execute();
        byte[] result;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) throw new IOException("图片内容为空");
            result = body.bytes();
            // The 8 MiB limit is checked only after the whole body has been read into memory.
            if (result.length > 8 * 1024 * 1024) {
                throw new IOException("图片过大: " + result.length + " 字节");
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(response, e);
            }
        }
        CloseableKt.closeFinally(response, null);
        return result;
    }

    public static android.graphics.Bitmap decodeSampled(byte[] data, String url, int sample) {
        if (data == null) return null;
        // sample acts as a lower bound on the decoded long edge in pixels; zero or negative values
        // become 1.
        int sampleSize = sample > 0 ? sample : 1;
        try {
            android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // This bounds-only pass reads width and height without allocating pixels; unreadable
            // data leaves them non-positive.
            android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            
            if (width > 0 && height > 0) {
                int longEdge = Math.max(width, height);
                int inSampleSize = 1;
                // A 4000 px long edge with sample 600 checks 2000 and 1000, which pass, then 500,
                // which is below 600, so inSampleSize ends at 4 and decodes to about 1000 px.
                while (true) {
                    int next = inSampleSize * 2;
                    if (longEdge / next < sampleSize) break;
                    inSampleSize = next;
                }
                // A fresh Options clears inJustDecodeBounds, so the second decode returns pixels.
                opts = new android.graphics.BitmapFactory.Options();
                opts.inSampleSize = inSampleSize;
                android.graphics.Bitmap result = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                if (result != null) {
                    return result;
                }
            }
            // 解码失败时删除对应的缓存文件
            java.io.File file = cacheFile(url);
            if (file != null) file.delete();
            return null;
        } catch (Exception e) {
            android.util.Log.w("ImageLoader", "decode cover failed: " + url, e);
            java.io.File file = cacheFile(url);
            if (file != null) file.delete();
        }
        return null;
    }

    public static void enqueue(String url, Function1 task) {
        synchronized (lock) {
            // The first caller for a URL creates the list and is the only one to submit the job;
            // later callers only append and return.
            java.util.List<Function1> waiters = pending.get(url);
            if (waiters != null) {
                waiters.add(task);
                return;
            }
            pending.put(url, new java.util.ArrayList<>(java.util.Arrays.asList(new Function1[]{task})));
        }
        executor.execute(new UiTask(12, url));
    }

    // ===== 插图加载 =====
    public static void loadInto(String url, android.widget.ImageView imageView, int sample) {
        // The tag records the URL this view currently wants, and the cache-hit path checks it
        // before showing a bitmap.
        imageView.setTag(url);
        imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        imageView.setClipToOutline(true);
        // The centered placeholder stays for blank URLs and until a bitmap is shown.
        imageView.setImageResource(R.drawable.image_placeholder);

        if (url == null || StringsKt.isBlank(url)) return;

        // Sample 300 and URL u give the key "300|u".
        String key = sample + "|" + url;
        android.graphics.Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            if (Intrinsics.areEqual(imageView.getTag(), url)) {
                imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(cached);
            }
            return;
        }

        enqueue(url, new ImageTask(url, sample, key, imageView, 0));
    }

    public static void loadCallback(String url, int sample, Function1 callback) {
        if (StringsKt.isBlank(url)) {
            // A blank URL gets a null result synchronously, on the caller's thread.
            callback.invoke(null);
            return;
        }
        String key = sample + "|" + url;
        android.graphics.Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            // Cache hits also call back synchronously, while misses call back later on the main
            // thread through ImageTask.
            callback.invoke(cached);
            return;
        }
        enqueue(url, new ImageTask(url, sample, key, callback, 1));
    }
}
