/*
 * Base type for characteristic payloads carried inside read, write and notification packets. Each
 * response handler here only logs and does nothing else, and getData returns an empty buffer, so a
 * payload type takes effect only through overrides.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;

public class DataPacket {
    private static String TAG = DataPacket.class.getSimpleName();


    public void handleReadResponse(Die die, int status) {
        SDKLog.d(TAG, "handleReadResponse - invalid packet");
    }

    public void handleNotification(Die die) {
        SDKLog.d(TAG, "handleNotification - invalid packet");
    }

    public void handleNotifyResponse(Die die, int status) {
        SDKLog.d(TAG, "handleNotifyResponse - invalid packet");
    }

    public void handleWriteResponse(Die die, int status) {
        SDKLog.d(TAG, "handleWriteResponse - invalid packet");
    }

    /**
     * Returns the wrapped input unchanged, with its position at zero.
     */
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return buffer;
    }

    /**
     * Returns the inverse of the fromBytes method.
     * 
     * @return The serialized payload
     */
    public ByteBuffer getData() {
        // A zero-length buffer serializes to no payload bytes, so a WriteRequest built on this
        // class sends only its header.
        ByteBuffer result = ByteBuffer.allocate(0);
        return result;
    }

}
