/*
 * Result of checkForUpdate when the server reports a strictly newer version. It carries that
 * release's UpdateInfo, and it compares, hashes and prints by that value alone.
 */
package update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAvailable extends UpdateResult {
    /**
     * The newer release, whose downloadUrl and versionName downloadApk reads.
     */
    public final UpdateInfo info;

    public UpdateAvailable(UpdateInfo info) {
        this.info = info;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable updateAvailable = (UpdateAvailable) obj;
        if (!Intrinsics.areEqual(this.info, updateAvailable.info)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.info.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(info=" + this.info + ")";
    }
}
