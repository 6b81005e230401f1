package us.nortera.android.sdk.exception;

/**
 * Thrown when the die refuses a persistent storage operation; the status ends the message.
 */
public class PStorageException extends DieException {
    private static final long serialVersionUID = -1722310951209851375L;
    public PStorageException(String detailMessage, int status) {
        // ("Write failed", 2) gives the message "Write failed: Status: 2".
        super(detailMessage + ": Status: " + status);
    }
}
