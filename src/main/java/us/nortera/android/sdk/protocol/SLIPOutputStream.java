/*
 * Encodes each outgoing byte array as one SLIP frame, with a frame byte at each end and escaped
 * frame and escape bytes in between. writePacket serializes a die packet through getData and
 * flushes, so each frame is handed on whole.
 */
package us.nortera.android.sdk.protocol;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Wraps any output stream and implements the SLIP protocol
 * 
 */
public class SLIPOutputStream extends FilterOutputStream {
    private static final String TAG = SLIPOutputStream.class.getSimpleName();

    /**
     * Constructs a SLIPOutputStream from any OutputStream
     * 
     * @param out
     */
    public SLIPOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes a Die packet as a single SLIP frame and flushes the stream
     * 
     * @param packet
     */
    public void writePacket(DicePacket packet) throws IOException {
        // The whole backing array is sent, whatever the buffer's position, so getData must return
        // an array holding exactly the packet bytes.
        write(packet.getData().array());
        flush();
    }

    @Override
    public void write(byte[] packet) throws IOException {
        // Escaping can double each byte and two delimiters are added, so a payload of n bytes
        // needs up to 2n+2 bytes; more than 1024 makes put throw.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.put((byte) SLIPConstants.SLIP_FRAME);
        for (byte b : packet) {
            switch (b & 0xff) {
                case SLIPConstants.SLIP_FRAME:
                    buffer.put((byte) SLIPConstants.ESC);
                    buffer.put((byte) SLIPConstants.ESC_FRAME);
                    break;
                case SLIPConstants.ESC:
                    buffer.put((byte) SLIPConstants.ESC);
                    buffer.put((byte) SLIPConstants.ESC_ESC);
                    break;
                default:
                    buffer.put(b);
            }
        }
        buffer.put((byte) SLIPConstants.SLIP_FRAME);
        // Only the bytes actually encoded are written, not the unused rest of the 1024-byte
        // buffer.
        out.write(buffer.array(), 0, buffer.position());
        StringBuilder logstring = new StringBuilder();
        for (int i = 0; i < buffer.position(); i++) {
            logstring.append(String.format("%#x ", buffer.get(i)));
        }
    }
}
