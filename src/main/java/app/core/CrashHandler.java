/*
 * Wraps the previously installed uncaught-exception handler. On a crash it builds a header with
 * time, app version, device and thread name, adds the stack trace, and appends it to crash.log.
 * The log goes in the external files directory, or in internal storage when that is unavailable.
 * All logging is inside a catch of Throwable, so a failure while writing never prevents the
 * hand-off to the previous handler.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import kotlin.text.Charsets;

import com.github.torletra.TorletraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import update.CompatUtils;

/**
 * 全局崩溃处理器：捕获未捕获异常，将堆栈与应用信息追加写入文件 `crash.log`。
 * 记录完成后交回原先的处理器（保持正常的崩溃流程）。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final TorletraApp app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(@NotNull TorletraApp app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(@NotNull Thread t, @NotNull Throwable e) {
        // The application object is used only as a Context here, for the package manager and the
        // storage directories.
        Context app = this.app;
        try {
            // 准备堆栈文本
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stack = sw.toString();

            // 收集设备与应用信息
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            // If getPackageInfo throws, the outer catch skips the whole report, and control goes
            // straight to the hand-off.
            String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            String version = versionName == null ? "" : versionName;
            String device = Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + ")";

            String report = "===== " + time + " =====\n"
                    + "version: " + version + "\n"
                    + "device: " + device + "\n"
                    + "thread: " + t.getName() + "\n";

            // 写入 crash.log（带大小上限：超过 256KB 时删除后重新写）
            File dir = app.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, hence the
            // fallback to internal storage.
            if (dir == null) dir = app.getFilesDir();
            if (!dir.exists()) dir.mkdirs();
            File log = new File(dir, "crash.log");
            // The size check runs before appending, so one report can push the file past 262144
            // bytes; the next crash then starts a new file.
            if (log.length() > 256 * 1024) {
                //noinspection ResultOfMethodCallIgnored
                log.delete();
            }
            // The true flag opens the file in append mode, so earlier reports stay ahead of the
            // new one.
            try (FileOutputStream fos = new FileOutputStream(log, true)) {
                CompatUtils.writeString(fos, report + stack + "\n\n", Charsets.UTF_8);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }

        // 记录完成后，交回原先的处理器
        if (defaultHandler != null) {
        	// Handing off after logging keeps the platform's normal crash behaviour; with no
        	// previous handler, the method simply returns.
        	defaultHandler.uncaughtException(t, e);
        }
    }
}
