package us.nortera.android.sdk.responsedata;

/**
 * flags holds Constants.RollFlag bits.
 */
public class RollData {
    public long timestamp;
    public int duration;
    public int face;
    public int flags;
}
