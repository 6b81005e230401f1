/*
 * Holds one LED state readout: timestamp, animation id, mask and type.
 */
package us.nortera.android.sdk.responsedata;

public class LedStateData {
    public long timestamp;
    public long animation_id;
    public long mask;
    public int type;
}
