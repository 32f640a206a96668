/*
 * Parses a dotted major.minor.patch string into three ints and orders versions numerically, field
 * by field. SystemUpdateUtils uses this to compare the installed firmware with update entries.
 */
package tv.zalvetra.console.config;

public final class FirmwareVersion implements Comparable {
    private int major;
    private int minor;
    private int patch;

    @Override
    public int compareTo(Object another) {
        return compareVersion((FirmwareVersion) another);
    }

    /**
     * Example: "1.2.3" gives major 1, minor 2, patch 3. The text needs two dots, and everything
     * after the second dot is parsed as the patch.
     */
    FirmwareVersion(String version) {
        int firstDot = version.indexOf('.');
        this.major = Integer.parseInt(version.substring(0, firstDot));
        int secondDot = version.indexOf('.', firstDot + 1);
        this.minor = Integer.parseInt(version.substring(firstDot + 1, secondDot));
        this.patch = Integer.parseInt(version.substring(secondDot + 1));
    }

    /**
     * Returns the first non-zero field difference. For example, 1.2.9 against 1.3.0 gives 2 - 3 =
     * -1. Only the sign matters.
     */
    public int compareVersion(FirmwareVersion another) {
        int comparison = this.major - another.major;
        if (comparison == 0) {
            comparison = this.minor - another.minor;
            if (comparison == 0) {
                comparison = this.patch - another.patch;
                if (comparison == 0) {
                    return 0;
                }
            }
        }
        return comparison;
    }

    @Override
    public String toString() {
        return String.format("v%d.%d.%d", Integer.valueOf(this.major), Integer.valueOf(this.minor), Integer.valueOf(this.patch));
    }
}
