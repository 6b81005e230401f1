/*
 * Checked base exception for die operations; the other exceptions in this package extend it.
 */
package us.nortera.android.sdk.exception;

public class DieException extends Exception {
    private static final long serialVersionUID = 4943147437326998414L;
    public DieException() {
        super();
    }
    public DieException(String detailMessage) {
        super(detailMessage);
    }
}
