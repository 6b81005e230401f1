package us.nortera.android.sdk.responsedata;

/**
 * One magnetometer readout; flags holds the single readout type bit that produced it.
 */
public class MagnetometerData {
    public long timestamp;
    public int x;
    public int y;
    public int z;
    public int flags;
}
