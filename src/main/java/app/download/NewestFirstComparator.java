/*
 * Orders download tasks by createdAt, newest first, by swapping the arguments to Long.compare.
 */
package app.download;

import java.util.Comparator;

public final class NewestFirstComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return Long.compare(((DownloadTask) second).createdAt, ((DownloadTask) first).createdAt);
    }
}
