/*
 * Holds one tap readout: a timestamp with x, y and z.
 */
package us.nortera.android.sdk.responsedata;

public class TapData {
    public long timestamp;
    public int x;
    public int y;
    public int z;
}
