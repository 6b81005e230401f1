/*
 * Carries a single mode byte to and from the die: fromBytes reads it, getData writes it, and a
 * write response is passed to listeners as a success or a DieCommunicationException. Construction
 * with a mode goes through setMode, so both the constructor and callers store the value the same
 * way.
 */
package us.nortera.android.sdk.protocol.payload.config;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;

/**
 * Mode configuration packet
 */
public class ModeConfigurationPacket extends DataPacket {

    private static final String TAG = ModeConfigurationPacket.class.getSimpleName();

    /**
     * readPacket decodes the received byte into a new packet, while getInstance gives one with
     * mode zero.
     */
    public static final DataPacketFactory<ModeConfigurationPacket> CREATOR =
            new DataPacketFactory<ModeConfigurationPacket>() {
                @Override
                public ModeConfigurationPacket readPacket(Die die, byte[] data) {
                    ModeConfigurationPacket packet = new ModeConfigurationPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                @Override
                public ModeConfigurationPacket getInstance() {
                    return new ModeConfigurationPacket();
                }
            };


    /**
     * mode
     */
    private int mode;


    /**
     * Default constructor
     */
    public ModeConfigurationPacket() {

    }

    /**
     * Standard constructor
     *
     * @param _mode The mode to use
     */
    public ModeConfigurationPacket(int _mode) {
        setMode(_mode);
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Masking keeps the decoded mode in 0..255.
        mode = buffer.get() & 0xFF;
        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer result = ByteBuffer.allocate(1);
        // Only the low 8 bits are sent, so a mode of 258 goes out as 2.
        result.put((byte) mode);
        return result;
    }

    /**
     * Set the mode
     *
     * @param mode The new mode to use.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Get the mode
     *
     * @return The mode currently set.
     */
    public int getMode() {
        return mode;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // Listeners receive null when the status is zero, and otherwise an exception holding the
        // nonzero status.
        DiceControllerNotifier.notifyDiceResponseListenersSetMode(die,
                status == 0 ? null :
                        new DieCommunicationException("Set mode request failed", status));
    }
}
