/*
 * An authentication failure caused by a die reporting a software version that is not accepted; the
 * message names the die's address and the version text.
 */
package us.nortera.android.sdk.exception;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

public class UnsupportedSoftwareVersion extends AuthenticationException {
    private static final long serialVersionUID = 9084540496074885209L;
    /**
     * The rejected version is kept so a handler can inspect it through getSoftwareVersion.
     */
    private SoftwareVersion sv;
    public UnsupportedSoftwareVersion(Die die, SoftwareVersion sv) {
        // Both die and sv must be non-null or this throws.
        super("Die " + die.getAddress() + " has unsupported software version: " + sv.toString());
        this.sv = sv;
    }
    public SoftwareVersion getSoftwareVersion() {
        return sv;
    }
}
