/*
 * Reports a failed read of a die's persistent storage, carrying the error code and the handle of
 * the storage item involved.
 */
package us.nortera.android.sdk.exception;

/**
 * Thrown when reading a die's persistent storage fails
 */
public class PStorageReadException extends PStorageException {
    private static final long serialVersionUID = 7431022680720388627L;
    /**
     * The handle passed at construction, exposed to the caller through getHandle.
     */
    private int handle;
    public PStorageReadException(String msg, int errorCode, int handle) {
        super(msg, errorCode);
        this.handle = handle;
    }
    public int getHandle() {
        return handle;
    }
}
