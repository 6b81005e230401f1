/*
 * Decodes a SLIP-framed byte stream into die packets. The private readPacket unescapes bytes into
 * parsedBuffer and returns a frame once a SLIP_FRAME byte closes a non-empty buffer. The public
 * readPacket picks a factory by the frame's first byte, the opcode, builds the packet and attaches
 * the raw frame. parsedBuffer is shared state that is rewound after every frame.
 */
package us.nortera.android.sdk.protocol;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.basic.FailSafePacket;

/**
 * Reads a byte array using SLIP protocol
 * 
 */
public class SLIPInputStream extends BufferedInputStream {
    private static final String TAG = SLIPInputStream.class.getSimpleName();
    private ByteBuffer parsedBuffer;

    /**
     * Constructs a SLIPInputStream from any InputStream
     * 
     * @param input
     */
    public SLIPInputStream(InputStream input) {
        super(input);
        // Sized to the inherited buffer's length, so a decoded frame longer than that makes put
        // throw BufferOverflowException.
        this.parsedBuffer = ByteBuffer.allocate(buf.length);
    }

    /**
     * Reads a full BLE packet and transforms into a Die packet
     * 
     * @param readers
     * @return DicePacket - Structured packet
     */
    public DicePacket readPacket(Die die, Map<Byte, DicePacketFactory<?>> readers) throws IOException {
        byte[] rawData = readPacket();
        DicePacket packet = null;
        // A one-byte frame carries only an opcode and is dropped, so the method returns null for
        // it.
        if (rawData != null && rawData.length != 1) {
            byte opcode = rawData[0];
            DicePacketFactory<?> reader = readers.get(opcode);
            if (reader == null) {
                // Opcodes with no registered factory are kept as raw bytes rather than rejected.
                reader = FailSafePacket.CREATOR;
            }
            packet = reader.readPacket(die, rawData);
            packet.setRawData(rawData);
        }
        return packet;
    }

    private byte[] prepareResult() {
        byte[] result = new byte[parsedBuffer.position()];
        ((Buffer) parsedBuffer).position(0);
        parsedBuffer.get(result, 0, result.length);
        StringBuilder logstring = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            logstring.append(String.format("%#x ", result[i]));
        }
        ((Buffer) parsedBuffer).rewind();
        return result;
    }

    private byte[] readPacket() throws IOException {
        int c;
        while (true) {
            // read blocks until a byte arrives; at end of stream it returns -1, and the link is
            // gone.
            c = read();
            switch (c) {
                case SLIPConstants.NOTHING_TO_READ:
                    throw new EOFException();
                case SLIPConstants.ESC:
                    // A byte after ESC that is neither ESC_FRAME nor ESC_ESC is discarded together
                    // with the ESC.
                    c = read();
                    switch (c) {
                        case SLIPConstants.ESC_FRAME:
                            c = SLIPConstants.SLIP_FRAME;
                            parsedBuffer.put((byte) c);
                            break;

                        case SLIPConstants.ESC_ESC:
                            c = SLIPConstants.ESC;
                            parsedBuffer.put((byte) c);
                            break;
                    }
                    continue;

                case SLIPConstants.SLIP_FRAME:
                    // Back-to-back frame bytes give an empty frame, which is skipped; for example
                    // C0 01 DB DC 02 C0 returns 01 C0 02.
                    if (parsedBuffer.position() > 0) {
                        return prepareResult();
                    }
                    continue;

                default:
                    parsedBuffer.put((byte) c);
            }
        }
    }
}
