package update;

import J0.HashUtils;

import x0.f;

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
        if (!f.a(this.versionName, updateInfo.versionName)) {
            return false;
        }
        if (!f.a(this.versionInfo, updateInfo.versionInfo)) {
            return false;
        }
        if (!f.a(this.downloadUrl, updateInfo.downloadUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.downloadUrl.hashCode() + HashUtils.combineHash(this.versionInfo, this.versionName.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "UpdateInfo(versionName=" + this.versionName + ", versionInfo=" + this.versionInfo + ", downloadUrl=" + this.downloadUrl + ")";
    }
}
