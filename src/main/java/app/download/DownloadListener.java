package app.download;

/** Told on the main thread when the download tasks change (PlayerNotifier case 0). */
public interface DownloadListener {
    void onDownloadsChanged();
}
