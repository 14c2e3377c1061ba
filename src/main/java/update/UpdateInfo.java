/*
 * Value object for one release as read from the update server's JSON. It holds the version name
 * that compareVersions checks, a versionInfo text that is empty when the JSON omits it, and the
 * URL that downloadApk fetches. Equality compares all three fields.
 */
package update;

import app.util.HashUtils;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo {
    public final String downloadUrl;
    public final String versionInfo;
    public final String versionName;

    public UpdateInfo(String versionName, String versionInfo, String downloadUrl) {
        this.versionName = versionName;
        this.versionInfo = versionInfo;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo updateInfo = (UpdateInfo) obj;
        if (!Intrinsics.areEqual(this.versionName, updateInfo.versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionInfo, updateInfo.versionInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.downloadUrl, updateInfo.downloadUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All three fields feed the hash, matching what equals compares. versionName and
        // downloadUrl are dereferenced directly, so they must be non-null; checkForUpdate reads
        // both with JSONObject.getString.
        return this.downloadUrl.hashCode() + HashUtils.combine(this.versionInfo, this.versionName.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "UpdateInfo(versionName=" + this.versionName + ", versionInfo=" + this.versionInfo + ", downloadUrl=" + this.downloadUrl + ")";
    }
}
