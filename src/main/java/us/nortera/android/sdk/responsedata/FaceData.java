/*
 * Holds one face readout: a timestamp and the reported face number.
 */
package us.nortera.android.sdk.responsedata;

public class FaceData {
    public long timestamp;
    public int face;
}
