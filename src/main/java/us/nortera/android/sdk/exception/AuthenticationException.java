/*
 * Signals that a die failed authentication; it is a DieException, so callers can catch either
 * type.
 */
package us.nortera.android.sdk.exception;

public class AuthenticationException extends DieException {
    private static final long serialVersionUID = -4971954744155143027L;
    public AuthenticationException() {
        super();
    }
    public AuthenticationException(String detailMessage) {
        super(detailMessage);
    }
}
