/*
 * Reports a failed write to a die's persistent storage, carrying the error code and the handle of
 * the storage item involved.
 */
package us.nortera.android.sdk.exception;

/**
 * Thrown when writing a die's persistent storage fails
 */
public class PStorageWriteException extends PStorageException {
    private static final long serialVersionUID = 6771583954488416060L;
    /**
     * The handle passed at construction, exposed to the caller through getHandle.
     */
    private int handle;
    public PStorageWriteException(String msg, int errorCode, int handle) {
        super(msg, errorCode);
        this.handle = handle;
    }
    public int getHandle() {
        return handle;
    }
}
