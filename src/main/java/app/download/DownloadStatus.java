/*
 * Lifecycle states of a download task, stored by name in JSON.
 */
package app.download;

public enum DownloadStatus {
    PENDING,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}
