package app.feed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/** ChapterLoader's name for the tag readers in PodcastUtils; it inherits their static methods. */
public abstract class MediaTagReader extends PodcastUtils {
    public static List readOggTags(RandomAccessFile file) throws IOException {
        return readVorbisTags(file);
    }
}
