package com.teltarix.threading;

import android.text.TextUtils;

import com.teltarix.KGLogger;

import java.util.Comparator;

/**
 * This is the raw Comparator, so compare() takes plain Objects and throws ClassCastException for
 * anything that is not a Version; the instance it is called on plays no part in the result.
 */
public class Version implements Comparator {

    String versionName = "";
    private int majorVersion = 0;
    private int minorVersion = 0;
    private int maintenanceVersion = 0;
    private int revision = 0;
    private String buildType = "release";

    @Override
    public int compare(Object v1, Object v2) {
        Version version1 = (Version) v1;
        Version version2 = (Version) v2;
        // Returns the first nonzero difference, checking major, then minor, maintenance and
        // revision; for example, 1.4.0 against 1.2.9 gives 4 - 2 = 2.
        int majorComp = version1.majorVersion - version2.majorVersion;
        if (majorComp == 0) {
            int minorComp = version1.minorVersion - version2.minorVersion;
            if (minorComp == 0) {
                int maintenanceComp = version1.maintenanceVersion - version2.maintenanceVersion;
                if (maintenanceComp == 0) {
                    return version1.revision - version2.revision;
                }
                return maintenanceComp;
            }
            return minorComp;
        }
        return majorComp;
    }

    public Version(String version) {
        KGLogger.debug("Version", "Version: " + version);

        try {
            // A null version throws here; the catch below logs it and leaves every field at its
            // default.
            String[] parts = version.split("\\-");

            versionName = parts[0];

            String[] numbers = versionName.split("\\.");

            KGLogger.debug("Version", "versions: " + numbers.length);

            // A non-numeric part throws NumberFormatException, which leaves that part, later parts
            // and the build type at their defaults; for example, 2.x.5-debug keeps major 2 but has
            // minor 0, maintenance 0 and build type "release".
            if (numbers.length >= 1 && !TextUtils.isEmpty(numbers[0])) {
                majorVersion = Integer.parseInt(numbers[0]);
            }

            if (numbers.length >= 2 && !TextUtils.isEmpty(numbers[1])) {
                minorVersion = Integer.parseInt(numbers[1]);
            }

            if (numbers.length >= 3 && !TextUtils.isEmpty(numbers[2])) {
                maintenanceVersion = Integer.parseInt(numbers[2]);
            }

            if (numbers.length >= 4 && !TextUtils.isEmpty(numbers[3])) {
                revision = Integer.parseInt(numbers[3]);
            }

            if (parts.length >= 2) {
                buildType = parts[1];
            }
        } catch (Exception e) {
            KGLogger.error("Version", e.toString(), e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        }

        Version other = (Version) obj;

        if (this.majorVersion != other.majorVersion) {
            return false;
        } else if (this.minorVersion != other.minorVersion) {
            return false;
        } else if (this.maintenanceVersion != other.maintenanceVersion) {
            return false;
        } else if (this.revision != other.revision) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "Version [version=" + versionName +
               ", majorVersion=" + majorVersion +
               ", minorVersion=" + minorVersion +
               ", maintenanceVersion=" + maintenanceVersion +
               ", revision=" + revision +
               ", buildType=" + buildType +
               "]";
    }
}
