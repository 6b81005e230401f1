package us.nortera.android.sdk.exception;

/**
 * Thrown when the die answers a request with a non-zero status; the status ends the message.
 */
public class DieCommunicationException extends DieException {
    private static final long serialVersionUID = 2894771630548319262L;
    public DieCommunicationException(String detailMessage, int status) {
        // ("Read failed", 3) gives the message "Read failed: Status: 3".
        super(detailMessage + ": Status: " + status);
    }
}
