/*
 * Saves and loads the download task list as JSON in downloads.json, inside the app's internal
 * files directory. DownloadManager uses the single INSTANCE, and the load and save methods are
 * synchronized on it, so a load never overlaps a save. Saving goes through a temporary file and a
 * rename. Loading turns a missing, blank or unreadable file into an empty list rather than an
 * error.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.EmptyList;
import kotlin.Result.Failure;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import update.CompatUtils;

public final class TaskStore {

    public static final TaskStore INSTANCE = new TaskStore();

    /**
     * Any read or parse failure is caught and gives an empty list, so a corrupt file starts the
     * app with no tasks instead of failing.
     */
    public final synchronized List loadTasks(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getFilesDir(), "downloads.json");
        if (!file.exists()) {
            return EmptyList.INSTANCE;
        }
        try {
            return parseTasks(CompatUtils.readText(file));
        } catch (Exception e) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Writes the full JSON to downloads.json.tmp and then renames it over downloads.json, so an
     * interrupted write touches only the temp file. If the first rename fails, the old file is
     * deleted and the rename is tried again. A second failure throws IOException, which
     * DownloadManager.saveTasks ignores.
     */
    public final synchronized void saveTasks(Context context, List list) throws IOException, JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getFilesDir(), "downloads.json");
        File tmpFile = new File(context.getFilesDir(), "downloads.json.tmp");
        String json = toJson(list);
        CompatUtils.writeText(tmpFile, json);
        if (!tmpFile.renameTo(file)) {
            file.delete();
            if (!tmpFile.renameTo(file)) {
                throw new IOException("无法保存下载任务");
            }
        }
    }

    /**
     * Produces an object with version 1 and a tasks array holding one object per task. Status is
     * stored by enum name, and every key matches what parseTasks reads back.
     */
    public static String toJson(List list) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("version", 1);
        JSONArray tasks = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            DownloadTask task = (DownloadTask) it.next();
            JSONObject item = new JSONObject();
            item.put("id", task.id);
            item.put("episodeTitle", task.episodeTitle);
            item.put("podcastTitle", task.podcastTitle);
            item.put("feedUrl", task.feedUrl);
            item.put("imageUrl", task.imageUrl);
            item.put("audioUrl", task.audioUrl);
            item.put("filePath", task.filePath);
            item.put("status", task.status.name());
            item.put("downloadedBytes", task.downloadedBytes);
            item.put("totalBytes", task.totalBytes);
            item.put("error", task.error);
            item.put("createdAt", task.createdAt);
            item.put("completedAt", task.completedAt);
            tasks.put(item);
        }
        root.put("tasks", tasks);
        String json = root.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    /**
     * Rebuilds tasks from toJson output. Blank text or a missing tasks array gives an empty list,
     * and entries that are not objects are skipped. Missing fields become empty strings or 0
     * through optString and optLong. Text that is not a JSON object throws JSONException to the
     * caller.
     */
    public static List parseTasks(String json) throws JSONException {
        if (StringsKt.isBlank(json)) {
            return EmptyList.INSTANCE;
        }
        JSONArray tasks = new JSONObject(json).optJSONArray("tasks");
        if (tasks == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList list = new ArrayList();
        int length = tasks.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = tasks.optJSONObject(i);
            if (item != null) {
                // Unknown status names fall back to PAUSED.
                Object statusResult;
                try {
                    String statusName = item.optString("status");
                    Intrinsics.checkNotNullExpressionValue(statusName, "optString(...)");
                    // valueOf throws for an empty or unknown name, and the catch below turns that
                    // into a Failure.
                    statusResult = DownloadStatus.valueOf(statusName);
                } catch (Throwable th) {
                    statusResult = new Failure(th);
                }
                if (statusResult instanceof Failure) {
                    statusResult = DownloadStatus.PAUSED;
                }
                DownloadStatus status = (DownloadStatus) statusResult;
                String id = item.optString("id");
                Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                String episodeTitle = item.optString("episodeTitle");
                Intrinsics.checkNotNullExpressionValue(episodeTitle, "optString(...)");
                String podcastTitle = item.optString("podcastTitle");
                Intrinsics.checkNotNullExpressionValue(podcastTitle, "optString(...)");
                String feedUrl = item.optString("feedUrl");
                Intrinsics.checkNotNullExpressionValue(feedUrl, "optString(...)");
                String imageUrl = item.optString("imageUrl");
                Intrinsics.checkNotNullExpressionValue(imageUrl, "optString(...)");
                String audioUrl = item.optString("audioUrl");
                Intrinsics.checkNotNullExpressionValue(audioUrl, "optString(...)");
                String filePath = item.optString("filePath");
                Intrinsics.checkNotNullExpressionValue(filePath, "optString(...)");
                long downloadedBytes = item.optLong("downloadedBytes");
                long totalBytes = item.optLong("totalBytes");
                String error = item.optString("error");
                Intrinsics.checkNotNullExpressionValue(error, "optString(...)");
                long createdAt = item.optLong("createdAt");
                long completedAt = item.optLong("completedAt");
                list.add(new DownloadTask(id, episodeTitle, podcastTitle, feedUrl, imageUrl, audioUrl, filePath, status, downloadedBytes, totalBytes, error, createdAt, completedAt));
            }
        }
        // Entries with a blank id or filePath are dropped, because DownloadManager keys tasks by
        // id and finds their files by filePath.
        ArrayList valid = new ArrayList();
        for (Object element : list) {
            DownloadTask task = (DownloadTask) element;
            if (!StringsKt.isBlank(task.id) && !StringsKt.isBlank(task.filePath)) {
                valid.add(element);
            }
        }
        return valid;
    }
}
