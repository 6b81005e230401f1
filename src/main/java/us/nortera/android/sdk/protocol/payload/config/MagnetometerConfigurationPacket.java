/*
 * Reads and writes the magnetometer's event frequency and readout type, packed as two
 * little-endian frequency bytes and one type byte. A read reply is decoded by fromBytes and
 * reported through handleReadResponse. A configuration built with the two-argument constructor is
 * encoded by getData, and its write result is handled by handleWriteResponse. That handler
 * requests magnetometer notifications on success and reports failures under the magnetometer data
 * source.
 */
package us.nortera.android.sdk.protocol.payload.config;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

/**
 * Packet that holds the magnetometer configuration of the die
 */
public class MagnetometerConfigurationPacket extends DataPacket {

    private static final String TAG = MagnetometerConfigurationPacket.class.getSimpleName();

    /**
     * The factory either decodes incoming bytes into a fresh packet or hands out a blank one with
     * zeroed fields.
     */
    public static final DataPacketFactory<MagnetometerConfigurationPacket> CREATOR =
            new DataPacketFactory<MagnetometerConfigurationPacket>() {
                @Override
                public MagnetometerConfigurationPacket readPacket(Die die, byte[] data) {
                    MagnetometerConfigurationPacket packet = new MagnetometerConfigurationPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                @Override
                public MagnetometerConfigurationPacket getInstance() {
                    return new MagnetometerConfigurationPacket();
                }
            };

    /**
     * Magnetometer frequency
     */
    private int freq;

    /**
     * Readout type
     */
    private int type;

    /**
     * Default constructor
     */
    public MagnetometerConfigurationPacket() {
    }

    /**
     * Standard constructor
     * @param freq Frequency of magnetometer events
     * @param type Readout type
     */
    public MagnetometerConfigurationPacket(int freq, int type) {
        this.freq = freq;
        this.type = type;
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The low byte comes first, so bytes 32 00 decode to a frequency of 50; the type follows
        // in the third byte.
        freq = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8);
        type = buffer.get();
        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        // The frequency is split low byte then high byte, for example 50 becomes 32 00, and the
        // type is truncated to its low 8 bits. Position is left at 3 when returned.
        ByteBuffer result = ByteBuffer.allocate(3);
        result.put((byte) (freq & 0xFF));
        result.put((byte) ((freq & 0xFF00) >> 8));
        result.put((byte) (type & 0xFF));
        return result;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // On success the config change is followed by a notify request for the magnetometer
        // readouts; listeners hear about the update only on failure here.
        if (status == 0) {
            NotifyRequest notifyRequest = new NotifyRequest(UUIDs.SensorMagnetometer, true);
            DiceController.sendPacket(notifyRequest, die);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
                    Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // A zero status means this packet's decoded freq and type are passed on; any other status
        // is reported as a failed configuration read.
        if (status == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersMagnetometerConfig(die, freq, type);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
                    Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
        }
    }
}
