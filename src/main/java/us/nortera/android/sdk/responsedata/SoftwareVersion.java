package us.nortera.android.sdk.responsedata;

/**
 * Firmware version as major.minor.build; the version bytes are read as unsigned.
 */
public class SoftwareVersion {
    private final int major;
    private final int minor;
    private final int build;

    public SoftwareVersion(byte major, byte minor, int build) {
        // Masking keeps a byte of 0xFF at 255; build is kept as given and may be negative.
        this.major = major & 0xFF;
        this.minor = minor & 0xFF;
        this.build = build;
    }

    /**
     * Compared against the highest supported major to refuse a connection with code 1.
     */
    public int getMajor() {
        return major;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }
}
