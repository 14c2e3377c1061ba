package app.download;

import java.util.Comparator;

public final class NewestFirstComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // The arguments are swapped, so larger createdAt values sort first.
        return Long.compare(((DownloadTask) obj2).createdAt, ((DownloadTask) obj).createdAt);
    }
}
