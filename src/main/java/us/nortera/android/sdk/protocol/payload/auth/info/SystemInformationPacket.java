/*
 * Decodes the die's system information reply and uses it to finish authentication. The factory
 * builds a packet, fromBytes fills its fields from a fixed little-endian layout, and
 * handleReadResponse copies those fields onto the Die before accepting or rejecting it. A die is
 * accepted only when the read status is zero and its software major version is no higher than the
 * controller's maximum supported major. Both outcomes conditionally stop the auth timer and notify
 * the connection listeners. The rejecting paths first mark the die as failed and disconnect it.
 */
package us.nortera.android.sdk.protocol.payload.auth.info;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.exception.UnsupportedSoftwareVersion;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * Packet that holds information about the system, such as modules and version
 */
public class SystemInformationPacket extends DataPacket {

    /**
     * Each module value is a distinct power of two, so several can be combined in one int with OR
     * and tested with AND; for example, BATTERY | LED is 9.
     */
    public class Module {
        public static final int BATTERY = 1;
        public static final int CAPACITY = 2;
        public static final int I2C = 4;
        public static final int LED = 8;
        public static final int ACCELEROMETER = 16;
        public static final int MAGNETOMETER = 32;
        public static final int BLUETOOTH = 64;
        public static final int RADIO = 128;
    }

    private static final String TAG = SystemInformationPacket.class.getSimpleName();

    /**
     * readPacket decodes the received bytes into a new packet, while getInstance returns an empty
     * one whose fields stay at their defaults.
     */
    public static final DataPacketFactory<SystemInformationPacket> CREATOR =
            new DataPacketFactory<SystemInformationPacket>() {
                @Override
                public SystemInformationPacket readPacket(Die die, byte[] data) {
                    SystemInformationPacket result = new SystemInformationPacket();
                    result.fromBytes(die, data);
                    return result;
                }

                @Override
                public SystemInformationPacket getInstance() {
                    return new SystemInformationPacket();
                }
            };

    /** the die's system uid */
    private int[] uid = new int[3];
    /** the die status */
    private int dieStatus;
    /** the software version */
    private SoftwareVersion softwareVersion;
    /** the hardware version */
    private HardwareVersion hardwareVersion;
    /** the optional model number */
    private long model;
    /** the number of LEDs */
    private int ledCount;
    /** the number of faces */
    private int faceCount;
    /** the remote animation refresh rate */
    private int anim_fps;

    /**
     * Standard constructor
     */
    public SystemInformationPacket() {
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        // The first 25 bytes are read in order with no length check, so a shorter array makes get
        // throw BufferUnderflowException out of this method; only the trailing model number is
        // optional.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Each 32-bit field is assembled least significant byte first, with every byte masked to
        // 0..255 before shifting; bytes 01 02 03 04 give 0x04030201.
        uid[0] = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8) |
            ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 24);
        uid[1] = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8) |
            ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 24);
        uid[2] = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8) |
            ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 24);
        dieStatus = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8) |
            ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 24);
        // Major and minor come as single bytes, followed by a third component read as a 16-bit
        // little-endian value.
        softwareVersion = new SoftwareVersion(buffer.get(),
                buffer.get(), (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8));
        hardwareVersion = new HardwareVersion(buffer.get(), buffer.get());
        ledCount = buffer.get() & 0xFF;
        faceCount = buffer.get() & 0xFF;
        anim_fps = buffer.get() & 0xFF;

        // Try to get the model number, do not throw exception if it is unavailable.
        try {
            // Four more bytes must remain here; if fewer do, get throws and the model falls back
            // to 1.
            this.model = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8) |
                ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 24);
        } catch (Exception e) {
            this.model = 1;
        }

        // The returned buffer is positioned just after the last byte this method consumed.
        return buffer;
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // Die fields are set only when the status is zero; on failure the values decoded by
        // fromBytes are ignored.
        if (status == 0) {
            die.setLedCount(ledCount);
            die.setSoftwareVersion(softwareVersion);
            die.setHardwareVersion(hardwareVersion);
            die.setFaceCount(faceCount);
            die.setAnimFps(anim_fps);
            die.setUID(uid);
            die.setStatus(dieStatus);
            die.setModelNumber(model);

            // For example, with a maximum supported major of 2, a die reporting major 1 or 2 is
            // accepted, and one reporting 3 is rejected with UnsupportedSoftwareVersion.
            boolean svmatch = DiceController.getMaxSupportedMajorSoftwareVersion().getMajor() >=
                              softwareVersion.getMajor();

            if (svmatch) {
                DiceController.markDieAsAuthenticated(die);
                DiceController.disableAuthTimerConditionally();
                DiceControllerNotifier.notifyConnectionListenersConnectionEstabilished(die);
            } else {
                // Disconnect from that die and mark it as connection failed
                DiceController.markDieAsFailure(die);
                DiceController.kill(die);
                DiceController.disableAuthTimerConditionally();
                DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die,
                        new UnsupportedSoftwareVersion(die, softwareVersion));

            }
        } else {
            // A nonzero status fails authentication whatever the version, and the exception passed
            // to listeners carries the die address and the status.
            DiceController.markDieAsFailure(die);

            // Disconnect from that die and mark it as connection failed
            DiceController.kill(die);
            DiceController.disableAuthTimerConditionally();
            DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die,
                    new AuthenticationException("Die " + die.getAddress() +
                            "has failed to authenticate: Status: " + status));
        }
    }

}
