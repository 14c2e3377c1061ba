/*
 * Fills a table, once at class load, from each download status's ordinal to a fixed case number
 * that does not depend on the enum's declaration order.
 */
package app.episodes;

import app.download.DownloadStatus;

/** Maps each DownloadStatus to its case in PodcastEpisodeAdapter's status switch. */
public final class StatusSwitchMap {
    /**
     * Statuses not set below stay 0.
     */
    public static final int[] statusIndex = new int[DownloadStatus.values().length];

    static {
        statusIndex[DownloadStatus.PENDING.ordinal()] = 1;
        statusIndex[DownloadStatus.DOWNLOADING.ordinal()] = 2;
        statusIndex[DownloadStatus.PAUSED.ordinal()] = 3;
        statusIndex[DownloadStatus.FAILED.ordinal()] = 4;
        statusIndex[DownloadStatus.COMPLETED.ordinal()] = 5;
    }

    private StatusSwitchMap() {
    }
}
