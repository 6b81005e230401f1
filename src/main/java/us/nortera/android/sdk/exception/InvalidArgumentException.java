package us.nortera.android.sdk.exception;

/**
 * Thrown when something is wrong with method arguments.
 */
public class InvalidArgumentException extends DieException {
    private static final long serialVersionUID = -4892319228731210876L;
    /**
     * Carries only a message; there is no no-arg form, so a reason must always be given.
     */
    public InvalidArgumentException(String msg) {
        super(msg);
    }
}
