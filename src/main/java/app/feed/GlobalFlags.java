package app.feed;

/** Process-wide switch read by PodcastUtils.isEnabled. */
public final class GlobalFlags {
    public static boolean enabled;

    private GlobalFlags() {
    }
}
