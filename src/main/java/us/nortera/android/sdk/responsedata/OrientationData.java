/*
 * Holds one orientation readout: a timestamp with roll, pitch and yaw.
 */
package us.nortera.android.sdk.responsedata;

public class OrientationData {
    public long timestamp;
    public int roll;
    public int pitch;
    public int yaw;
}
