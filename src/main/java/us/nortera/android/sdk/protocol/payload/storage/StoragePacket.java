/*
 * Base for persistent-storage payloads. By default it parses nothing, serializes to an empty
 * buffer and only logs on a read response, so subclasses override these methods to carry real
 * data.
 */
package us.nortera.android.sdk.protocol.payload.storage;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;
import us.nortera.android.sdk.protocol.basic.DataPacket;

public class StoragePacket {

    private static String TAG = DataPacket.class.getSimpleName();

    protected int ps_status;

    public StoragePacket() {
    }

    public ByteBuffer fromBytes(Die die, byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        return buffer;
    }

    public ByteBuffer getData() {
        ByteBuffer result = ByteBuffer.allocate(0);
        return result;
    }

    public void handleReadResponse(Die die) {
        SDKLog.d(TAG, "handleReadResponse - invalid storage packet");
    }

    /**
     * Cuts the decoded text at the first NUL: bytes 'a','b',0,'c' give "ab", and with no NUL the
     * whole array is kept. Decoding uses the platform default charset.
     */
    protected static String nullTerminatedToString(byte[] bytes) {
        String name = new String(bytes);

        int i = name.indexOf('\0');
        if (i >= 0) {
            name = name.substring(0, i);
        }

        return name;
    }

}
