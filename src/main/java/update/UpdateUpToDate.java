/*
 * Result of checkForUpdate when the server's version is not newer than the installed one. It
 * records the installed version name, which is empty when the package reports none, and compares
 * and hashes by that string.
 */
package update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateUpToDate extends UpdateResult {
    /**
     * The local side that was passed to compareVersions, so it names the version the check ran
     * against.
     */
    public final String currentVersionName;

    public UpdateUpToDate(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateUpToDate)) {
            return false;
        }
        UpdateUpToDate updateUpToDate = (UpdateUpToDate) obj;
        if (!Intrinsics.areEqual(this.currentVersionName, updateUpToDate.currentVersionName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.currentVersionName.hashCode();
    }

    @Override
    public final String toString() {
        return "UpToDate(currentVersionName=" + this.currentVersionName + ")";
    }
}
