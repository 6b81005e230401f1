package us.nortera.android.sdk.responsedata;

/**
 * One bit per face: current_state_mask is what is touched now, change_mask what changed.
 */
public class TouchData {
    public long timestamp;
    public long current_state_mask;
    public long change_mask;
}
