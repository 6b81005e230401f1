package us.nortera.android.sdk.responsedata;

import us.nortera.android.sdk.protocol.constants.Constants;

/**
 * mode is null when the die reports a power mode that Constants.PowerMode does not know.
 */
public class PowerModeData {
    public long timestamp;
    public Constants.PowerMode mode;
}
