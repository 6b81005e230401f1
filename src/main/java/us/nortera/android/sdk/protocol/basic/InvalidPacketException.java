/*
 * Unchecked parse failure; the packet factories catch it and mark the packet invalid.
 */
package us.nortera.android.sdk.protocol.basic;

public class InvalidPacketException extends RuntimeException {

    public InvalidPacketException(String msg) {
        super(msg);
    }
}
