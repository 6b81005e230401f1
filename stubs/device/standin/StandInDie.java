package standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.Opcodes;
import us.nortera.android.sdk.protocol.constants.UUIDs;

/**
 * Stand-in for the die, a device that can't be had here. It answers the protocol over the RFCOMM
 * socket that the phone opens to its address, from its own state: a random authentication
 * challenge, whose answer it checks against the developer key it was made with; its system
 * information; the sources the phone subscribed to, and a notification for each of those when it
 * is rolled, tapped, touched, moved, turned, warmed or charged; the sensor configuration, die
 * mode, power mode and LED animations it was sent; statistics of its own rolls; and a small
 * persistent storage (DieStorage). Status codes are those of Constants.Status.
 */
public class StandInDie {
    /** A device name that the SDK takes for a die. */
    public static final String NAME = "Dice+ stand-in";

    private static final int OK = Constants.Status.STATUS_OK.index();
    private static final int AUTHENTICATED = 2;
    private static final int NOT_AUTHENTICATED = 1;
    private static final int FACES = 6;

    public final String address;
    private final int[] developerKey;
    private final Random random = new Random();
    private final long bootTime = System.currentTimeMillis();
    private final int[] uid;

    private int softwareMajor = 1;
    private boolean answering = true;

    private volatile Thread link;
    private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();
    private long linkedSince;

    private int challenge;
    private boolean keyAccepted;
    private boolean authenticated;
    private final Set<Integer> subscriptions = new HashSet<Integer>();

    private int accelerometerTypes = Constants.AccelerometerReadoutType.ACCELEROMETER_READOUT_RAW;
    private int magnetometerTypes = Constants.MagnetometerReadoutType.MAGNETOMETER_READOUT_RAW;
    private final int[] accelerationLowPass = new int[3];
    private final int[] fieldLowPass = new int[3];
    private int mode = Constants.DieMode.DIE_MODE_NORMAL.index();
    private int powerMode = Constants.PowerMode.POWER_MODE_NORMAL.index();
    private int touchMask;
    private boolean charging;
    private long chargingSince;
    private String lastAnimation = "";

    private long totalRolls;
    private long timesAuthorized;
    private long chargingCycles;
    private long chargingTime;
    private long connectedTime;
    private long rollTime;
    private long wakeupCount;
    private final long[] faceRolls = new long[FACES];

    private final DieStorage storage = new DieStorage();
    private byte[] storageResponse;

    public StandInDie(String address, int[] developerKey) {
        this.address = address;
        this.developerKey = developerKey;
        this.uid = new int[] { random.nextInt(), random.nextInt(), random.nextInt() };
    }

    /** The firmware's major version, as the system information reports it. */
    public synchronized void setSoftwareMajorVersion(int major) {
        softwareMajor = major;
    }

    /** A die that does not answer still reads what the phone sends. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized boolean isLinked() {
        return link != null;
    }

    /** The last LED animation as the die read it: id, priority, repeats, then per sequence the LED mask and its keyframes (flags, r, g, b, duration). */
    public synchronized String lastAnimation() {
        return lastAnimation;
    }

    /** Ends the link from the die's side, as when it goes out of reach. */
    public void dropLink() {
        link = null;
    }

    synchronized void link(BluetoothSocket socket, PipedOutputStream toPhone, PipedInputStream fromPhone) throws IOException {
        if (link != null) {
            throw new IOException("The die is already linked");
        }
        outbox.clear();
        subscriptions.clear();
        authenticated = false;
        keyAccepted = false;
        linkedSince = System.currentTimeMillis();
        final Thread thread = new Thread(() -> serve(socket, toPhone, fromPhone), "stand-in die " + address);
        link = thread;
        thread.start();
    }

    /**
     * Runs as long as the link: writes what the die sends and answers what the phone sends. The
     * phone reads from a pipe whose writer must stay alive, so all writing happens here.
     */
    private void serve(BluetoothSocket socket, PipedOutputStream toPhone, PipedInputStream fromPhone) {
        SLIPInputStream in = new SLIPInputStream(fromPhone);
        SLIPOutputStream out = new SLIPOutputStream(toPhone);
        try {
            while (link == Thread.currentThread() && socket.isConnected()) {
                byte[] frame = outbox.poll(5, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    out.write(frame);
                    out.flush();
                }
                while (in.available() > 0) {
                    DicePacket packet = in.readPacket(null, Collections.emptyMap());
                    if (packet != null) {
                        answer(packet.getRawData());
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // The phone closed its end.
        }
        synchronized (this) {
            if (link == Thread.currentThread()) {
                link = null;
            }
            connectedTime += (System.currentTimeMillis() - linkedSince) / 1000;
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void send(int opcode, int uuid, int status, byte[] payload) {
        if (!answering) {
            return;
        }
        ByteBuffer frame = buffer(3 + (status < 0 ? 0 : 1) + payload.length);
        frame.put((byte) opcode).putShort((short) uuid);
        if (status >= 0) {
            frame.put((byte) status);
        }
        outbox.add(frame.put(payload).array());
    }

    private void respond(int opcode, int uuid, int status) {
        send(opcode, uuid, status, new byte[0]);
    }

    /** Sends a notification if the phone subscribed to the source. */
    private void notifySubscribed(int uuid, ByteBuffer payload) {
        if (authenticated && subscriptions.contains(uuid)) {
            send(Opcodes.CMD_NOTIFICATION, uuid, -1, payload.array());
        }
    }

    private ByteBuffer stamped(int size) {
        return buffer(4 + size).putInt((int) (System.currentTimeMillis() - bootTime));
    }

    private synchronized void answer(byte[] frame) {
        ByteBuffer request = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        int opcode = request.get();
        int uuid = request.getShort() & 0xFFFF;
        boolean handshake = uuid == UUIDs.Challenge || uuid == UUIDs.Key || uuid == UUIDs.ChallengeStatus;
        if (!authenticated && !handshake) {
            respond(opcode + 1, uuid, Constants.Status.STATUS_PERMISSION_DENIED.index());
            return;
        }
        switch (opcode) {
            case Opcodes.CMD_READ_REQ:
                read(uuid);
                break;
            case Opcodes.CMD_WRITE_REQ:
                write(uuid, request);
                break;
            case Opcodes.CMD_NOTIFY_REQ:
                if (isNotifiable(uuid)) {
                    if (request.get() != 0) {
                        subscriptions.add(uuid);
                    } else {
                        subscriptions.remove(uuid);
                    }
                    respond(Opcodes.CMD_NOTIFY_RES, uuid, OK);
                } else {
                    respond(Opcodes.CMD_NOTIFY_RES, uuid, Constants.Status.STATUS_UNKNOWN_UUID.index());
                }
                break;
            default:
                respond(opcode + 1, uuid, Constants.Status.STATUS_UNKNOWN_CMD.index());
        }
    }

    private static boolean isNotifiable(int uuid) {
        return (uuid >= UUIDs.RollStatus && uuid <= UUIDs.Led) || uuid == UUIDs.PowerMode || uuid == UUIDs.BatteryState;
    }

    private void read(int uuid) {
        switch (uuid) {
            case UUIDs.Challenge:
                challenge = random.nextInt();
                send(Opcodes.CMD_READ_RES, uuid, OK, buffer(4).putInt(challenge).array());
                break;
            case UUIDs.ChallengeStatus:
                authenticated = keyAccepted;
                if (authenticated) {
                    timesAuthorized++;
                }
                send(Opcodes.CMD_READ_RES, uuid, OK, new byte[] { (byte) (authenticated ? AUTHENTICATED : NOT_AUTHENTICATED) });
                break;
            case UUIDs.SystemInformation:
                ByteBuffer info = buffer(31);
                info.putInt(uid[0]).putInt(uid[1]).putInt(uid[2]).putInt(powerMode);
                info.put((byte) softwareMajor).put((byte) 2).putShort((short) 300);
                info.put((byte) 2).put((byte) 1);
                info.put((byte) FACES).put((byte) FACES).put((byte) 25).putInt(3);
                send(Opcodes.CMD_READ_RES, uuid, OK, info.array());
                break;
            case UUIDs.DiceStats:
                ByteBuffer stats = buffer(4 * (8 + FACES));
                long chargedFor = chargingTime + (charging ? (System.currentTimeMillis() - chargingSince) / 1000 : 0);
                long connectedFor = connectedTime + (System.currentTimeMillis() - linkedSince) / 1000;
                for (long counter : new long[] { totalRolls, totalRolls, timesAuthorized, chargingCycles, chargedFor, connectedFor, rollTime, wakeupCount }) {
                    stats.putInt((int) counter);
                }
                for (long rolls : faceRolls) {
                    stats.putInt((int) rolls);
                }
                send(Opcodes.CMD_READ_RES, uuid, OK, stats.array());
                break;
            case UUIDs.PersistentStorage:
                if (storageResponse == null) {
                    respond(Opcodes.CMD_READ_RES, uuid, Constants.Status.STATUS_WRONG_PAYLOAD.index());
                } else {
                    send(Opcodes.CMD_READ_RES, uuid, OK, storageResponse);
                    storageResponse = null;
                }
                break;
            default:
                respond(Opcodes.CMD_READ_RES, uuid, Constants.Status.STATUS_UNKNOWN_UUID.index());
        }
    }

    private void write(int uuid, ByteBuffer data) {
        int status = OK;
        switch (uuid) {
            case UUIDs.Key:
                keyAccepted = true;
                for (int expected : challengeKey()) {
                    keyAccepted &= data.get() == (byte) expected;
                }
                break;
            case UUIDs.SetMode:
                int newMode = data.get() & 0xFF;
                if (Constants.DieMode.getMode(newMode) == null) {
                    status = Constants.Status.STATUS_WRONG_PAYLOAD.index();
                } else {
                    mode = newMode;
                }
                break;
            case UUIDs.Sleep:
                respond(Opcodes.CMD_WRITE_RES, uuid, OK);
                setPowerMode(Constants.PowerMode.POWER_MODE_SLEEP.index());
                return;
            case UUIDs.Led:
                respond(Opcodes.CMD_WRITE_RES, uuid, OK);
                playAnimation(data);
                return;
            case UUIDs.SensorAccelerometerConfig:
            case UUIDs.SensorMagnetometerConfig:
            case UUIDs.SensorOrientationConfig:
            case UUIDs.SensorProximityConfig:
                // A readout period of zero is refused; the readout types follow it, where the
                // sensor has them.
                if (data.getShort() == 0) {
                    status = Constants.Status.STATUS_WRONG_PAYLOAD.index();
                } else if (uuid == UUIDs.SensorAccelerometerConfig) {
                    accelerometerTypes = data.get() & 0xFF;
                } else if (uuid == UUIDs.SensorMagnetometerConfig) {
                    magnetometerTypes = data.get() & 0xFF;
                }
                break;
            case UUIDs.PersistentStorage:
                storageResponse = storage.answer(data);
                if (storageResponse == null) {
                    status = Constants.Status.STATUS_WRONG_PAYLOAD.index();
                }
                break;
            default:
                status = Constants.Status.STATUS_UNKNOWN_UUID.index();
        }
        respond(Opcodes.CMD_WRITE_RES, uuid, status);
    }

    /** The answer to the challenge, worked out with the SDK's own algorithm. */
    private int[] challengeKey() {
        try {
            Method method = Class.forName("us.nortera.android.sdk.Authentication").getDeclaredMethod("challenge_key", int[].class, int.class);
            method.setAccessible(true);
            return (int[]) method.invoke(null, developerKey, challenge);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void playAnimation(ByteBuffer data) {
        StringBuilder read = new StringBuilder();
        int id = data.getInt();
        read.append(id).append(' ').append(data.get() & 0xFF);
        int sequences = data.get() & 0xFF;
        read.append(' ').append(data.get() & 0xFF);
        int mask = 0;
        for (int s = 0; s < sequences; s++) {
            int sequenceMask = data.getInt();
            mask |= sequenceMask;
            read.append(" mask ").append(sequenceMask);
            int keyframes = data.get() & 0xFF;
            for (int k = 0; k < keyframes; k++) {
                read.append(" [").append(data.get() & 0xFF).append(',').append(data.get() & 0xFF).append(',')
                        .append(data.get() & 0xFF).append(',').append(data.get() & 0xFF).append(',')
                        .append(data.getShort() & 0xFFFF).append(']');
            }
        }
        lastAnimation = read.toString();
        reportLedState(id, mask);
    }

    /** Reports the animation that the LEDs played. */
    private void reportLedState(int animationId, int mask) {
        notifySubscribed(UUIDs.Led, stamped(9).putInt(animationId).putInt(mask).put((byte) 0));
    }

    private void setPowerMode(int newMode) {
        if (newMode != powerMode) {
            powerMode = newMode;
            notifySubscribed(UUIDs.PowerMode, stamped(1).put((byte) newMode));
        }
    }

    private void wakeUp() {
        if (powerMode != Constants.PowerMode.POWER_MODE_NORMAL.index()) {
            wakeupCount++;
            setPowerMode(Constants.PowerMode.POWER_MODE_NORMAL.index());
        }
    }

    /** The die is rolled and comes to rest on the face, from 1 up. */
    public synchronized void roll(int face) {
        wakeUp();
        int duration = 400 + random.nextInt(1200);
        totalRolls++;
        rollTime += duration;
        faceRolls[face - 1]++;
        notifySubscribed(UUIDs.RollStatus, stamped(4).putShort((short) duration).put((byte) 0).put((byte) face));
        notifySubscribed(UUIDs.FaceChanged, stamped(1).put((byte) face));
        if (mode == Constants.DieMode.DIE_MODE_NORMAL.index()) {
            reportLedState(Constants.LedAnimationType.ANIMATION_ROLL_OK.index(), 1 << (face - 1));
        }
    }

    public synchronized void tap(int x, int y, int z) {
        notifySubscribed(UUIDs.Tap, stamped(6).putShort((short) x).putShort((short) y).putShort((short) z));
    }

    /** The faces in the mask are touched now, the others not; the proximity readout follows. */
    public synchronized void touch(int faceMask) {
        notifySubscribed(UUIDs.SensorProximityTouch, stamped(8).putInt(faceMask).putInt(faceMask ^ touchMask));
        touchMask = faceMask;
        ByteBuffer proximity = stamped(FACES);
        for (int face = 0; face < FACES; face++) {
            proximity.put((byte) ((faceMask & (1 << face)) != 0 ? 0xFF : 0));
        }
        notifySubscribed(UUIDs.SensorProximity, proximity);
    }

    /** One readout for each readout type set: raw, low-pass and high-pass of the new value. */
    private ByteBuffer readouts(int types, int[] lowPass, int x, int y, int z) {
        int[] raw = { x, y, z };
        ByteBuffer readouts = stamped(1 + 6 * Integer.bitCount(types & 0x7)).put((byte) (types & 0x7));
        for (int i = 0; i < 3; i++) {
            lowPass[i] += (raw[i] - lowPass[i]) / 4;
        }
        for (int type = 1; type <= 4; type <<= 1) {
            for (int i = 0; (types & type) != 0 && i < 3; i++) {
                readouts.putShort((short) (type == 1 ? raw[i] : type == 2 ? lowPass[i] : raw[i] - lowPass[i]));
            }
        }
        return readouts;
    }

    /** The die is moved: its accelerometer reads x, y and z. */
    public synchronized void move(int x, int y, int z) {
        notifySubscribed(UUIDs.SensorAccelerometer, readouts(accelerometerTypes, accelerationLowPass, x, y, z));
    }

    /** The die is turned to this roll, pitch and yaw, in a magnetic field of x, y and z. */
    public synchronized void turn(int roll, int pitch, int yaw, int x, int y, int z) {
        notifySubscribed(UUIDs.SensorOrientation, stamped(6).putShort((short) roll).putShort((short) pitch).putShort((short) yaw));
        notifySubscribed(UUIDs.SensorMagnetometer, readouts(magnetometerTypes & 0x3, fieldLowPass, x, y, z));
    }

    /** The die's temperature becomes this many tenths of a degree Celsius. */
    public synchronized void warm(int tenthsOfDegree) {
        notifySubscribed(UUIDs.SensorThermometer, stamped(2).putShort((short) tenthsOfDegree));
    }

    /** The battery reaches this charge, in percent, while charging or not. */
    public synchronized void charge(int percent, boolean charging) {
        if (charging && !this.charging) {
            chargingCycles++;
            chargingSince = System.currentTimeMillis();
        } else if (!charging && this.charging) {
            chargingTime += (System.currentTimeMillis() - chargingSince) / 1000;
        }
        this.charging = charging;
        int state = (charging ? 1 : 0) | (percent <= 10 ? 2 : 0);
        notifySubscribed(UUIDs.BatteryState, buffer(2).put((byte) state).put((byte) percent));
    }
}
