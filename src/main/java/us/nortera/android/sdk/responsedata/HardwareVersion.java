package us.nortera.android.sdk.responsedata;

/**
 * Hardware revision as major.minor; the version bytes are read as unsigned.
 */
public class HardwareVersion {
    private final int major;
    private final int minor;

    public HardwareVersion(byte major, byte minor) {
        // Masking keeps a byte of 0xFF at 255 instead of -1.
        this.major = major & 0xFF;
        this.minor = minor & 0xFF;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
