/*
 * Immutable per-episode listening record: an id, playback position and duration in milliseconds, a
 * played flag and a last-played time, with equality and hashing over all five fields.
 */
package app.podcast;

import kotlin.jvm.internal.Intrinsics;

/**
 * 单集收听状态。
 */
public final class EpisodeState {
    public final String episodeId;
    public final long positionMs;
    public final long durationMs;
    public final boolean played;
    public final long lastPlayedAt;

    /**
     * The id parameter is stored as episodeId and must be non-null; the other values are taken as
     * given, with no range checks.
     */
    public EpisodeState(String id, long positionMs, long durationMs, boolean played,
                        long lastPlayedAt) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.episodeId = id;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.played = played;
        this.lastPlayedAt = lastPlayedAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EpisodeState)) return false;
        EpisodeState episodeState = (EpisodeState) o;
        if (!Intrinsics.areEqual(episodeId, episodeState.episodeId)) return false;
        if (positionMs != episodeState.positionMs) return false;
        if (durationMs != episodeState.durationMs) return false;
        if (played != episodeState.played) return false;
        if (lastPlayedAt != episodeState.lastPlayedAt) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each long is folded to an int by xoring its high and low halves before the 31-multiplier
        // step.
        int hash = ((episodeId.hashCode() * 31) + ((int) (positionMs ^ (positionMs >>> 32))))
                * 31;
        // The boolean contributes 1231 or 1237, the same values Boolean.hashCode returns.
        return ((((hash + ((int) (durationMs ^ (durationMs >>> 32)))) * 31)
                + (played ? 1231 : 1237))) * 31
                + ((int) (lastPlayedAt ^ (lastPlayedAt >>> 32)));
    }

    @Override
    public final String toString() {
        // Prints the id field as id=, after the constructor parameter name, not the field name.
        return "EpisodeState(id=" + episodeId + ", positionMs=" + positionMs + ", durationMs="
                + durationMs + ", played=" + played + ", lastPlayedAt=" + lastPlayedAt + ")";
    }
}
