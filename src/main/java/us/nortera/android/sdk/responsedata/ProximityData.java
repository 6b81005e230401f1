package us.nortera.android.sdk.responsedata;

/**
 * readouts holds one value per face of the die.
 */
public class ProximityData {
    public long timestamp;
    public int[] readouts;
}
