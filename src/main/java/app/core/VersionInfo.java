/*
 * Immutable record of an available app release: version code and name, APK download URL, a message
 * to show, a force-update flag and two optional numeric ids. The constructor shown always leaves
 * releaseId and apkAssetId null. equals, hashCode and toString cover all seven fields, so equality
 * requires every field to match.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class VersionInfo {
    public final String apkUrl;
    public final Long apkAssetId;
    public final boolean forceUpdate;
    public final Long releaseId;
    public final String updateMessage;
    public final int versionCode;
    public final String versionName;

    /**
     * Takes only five values, and releaseId and apkAssetId stay null, so objects built here always
     * match each other on those two fields.
     */
    public VersionInfo(int versionCode, String versionName, String apkUrl, String updateMessage, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.updateMessage = updateMessage;
        this.forceUpdate = forceUpdate;
        this.releaseId = null;
        this.apkAssetId = null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VersionInfo)) {
            return false;
        }
        VersionInfo versionInfo = (VersionInfo) other;
        // The int versionCode is compared first. The text fields and ids then use null-aware
        // equality, and forceUpdate is compared directly.
        if (this.versionCode != versionInfo.versionCode) {
            return false;
        }
        return Intrinsics.areEqual(this.versionName, versionInfo.versionName) && Intrinsics.areEqual(this.apkUrl, versionInfo.apkUrl) && Intrinsics.areEqual(this.updateMessage, versionInfo.updateMessage) && this.forceUpdate == versionInfo.forceUpdate && Intrinsics.areEqual(this.releaseId, versionInfo.releaseId) && Intrinsics.areEqual(this.apkAssetId, versionInfo.apkAssetId);
    }

    @Override
    public final int hashCode() {
        // Hashes versionCode, versionName, apkUrl and updateMessage in that order with the
        // multiplier 31, then forceUpdate. Each nullable id adds 0 at its step when null.
        int textHash = (this.updateMessage.hashCode() + (this.apkUrl.hashCode() + (this.versionName.hashCode() + Integer.hashCode(this.versionCode) * 31) * 31) * 31) * 31;
        int forceUpdateHash = (Boolean.hashCode(this.forceUpdate) + textHash) * 31;
        Long releaseId = this.releaseId;
        int releaseIdHash = (forceUpdateHash + (releaseId == null ? 0 : releaseId.hashCode())) * 31;
        Long apkAssetId = this.apkAssetId;
        return releaseIdHash + (apkAssetId != null ? apkAssetId.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VersionInfo(versionCode=");
        sb.append(this.versionCode);
        sb.append(", versionName=");
        sb.append(this.versionName);
        sb.append(", apkUrl=");
        sb.append(this.apkUrl);
        sb.append(", updateMessage=");
        sb.append(this.updateMessage);
        sb.append(", forceUpdate=");
        sb.append(this.forceUpdate);
        sb.append(", releaseId=");
        sb.append(this.releaseId);
        sb.append(", apkAssetId=");
        sb.append(this.apkAssetId);
        sb.append(")");
        return sb.toString();
    }
}
