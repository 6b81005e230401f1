/*
 * Reads and writes the accelerometer's event frequency and readout type as a three-byte payload.
 * fromBytes decodes a reply, getData encodes values set through the constructor, and the response
 * handlers route the result to the controller or the listeners. A successful write leads to a
 * notify request on the accelerometer characteristic. Reads report the decoded pair, or a failure
 * tagged with the accelerometer data source.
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
 * Packet that holds the accelerometer configuration of the die
 */
public class AccelerometerConfigurationPacket extends DataPacket {

    private static final String TAG = AccelerometerConfigurationPacket.class.getSimpleName();

    /**
     * readPacket returns a packet already filled from the received bytes, while getInstance
     * returns one with freq and type left at zero.
     */
    public static final DataPacketFactory<AccelerometerConfigurationPacket> CREATOR =
            new DataPacketFactory<AccelerometerConfigurationPacket>() {
                @Override
                public AccelerometerConfigurationPacket readPacket(Die die, byte[] data) {
                    AccelerometerConfigurationPacket packet = new AccelerometerConfigurationPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                @Override
                public AccelerometerConfigurationPacket getInstance() {
                    return new AccelerometerConfigurationPacket();
                }
            };

    /**
     * Accelerometer frequency
     */
    private int freq;

    /**
     * Readout type
     */
    private int type;

    /**
     * Default constructor
     */
    public AccelerometerConfigurationPacket() {
    }

    /**
     * Standard constructor
     * @param freq Frequency of accelerometer events
     * @param type Readout type
     */
    public AccelerometerConfigurationPacket(int freq, int type) {
        this.freq = freq;
        this.type = type;
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // freq is a 16-bit little-endian value, so bytes 2C 01 give 300; type is taken from the
        // third byte.
        freq = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8);
        type = buffer.get();
        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        // The layout mirrors fromBytes: freq low byte, freq high byte, then type. Bits of freq
        // above 16 are dropped, so 300 goes out as 2C 01. The buffer is returned with position 3,
        // not flipped.
        ByteBuffer result = ByteBuffer.allocate(3);
        result.put((byte) (freq & 0xFF));
        result.put((byte) ((freq & 0xFF00) >> 8));
        result.put((byte) (type & 0xFF));
        return result;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // On success the config change is followed by a notify request for the accelerometer
        // readouts; listeners hear about the update only on failure here.
        if (status == 0) {
            NotifyRequest notifyRequest = new NotifyRequest(UUIDs.SensorAccelerometer, true);
            DiceController.sendPacket(notifyRequest, die);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
                    Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // The freq and type reported here are the ones fromBytes decoded into this packet.
        if (status == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersAccelerometerConfig(die, freq, type);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
                    Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
        }
    }
}
