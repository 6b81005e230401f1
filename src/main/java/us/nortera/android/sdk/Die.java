/*
 * Holds one dice device: its Bluetooth device, the signal strength seen at creation, the socket
 * streams, and device details such as face and LED counts, versions, model number, animation rate,
 * status and UID. The detail fields start null and stay null until their setters fill them, so
 * callers must null-check the getters. Identity comes from the Bluetooth address, which equals,
 * hashCode and toString all read.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

@SuppressWarnings("unused")
public class Die {
    private static final String TAG = Die.class.getSimpleName();
    private BluetoothDevice btDevice;
    private short rssi;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Integer faceCount = null;
    private Integer ledCount = null;
    private SoftwareVersion softwareVersion = null;
    private HardwareVersion hardwareVersion = null;
    private Integer fps = null;
    private Integer status = null;
    private Long model = null;
    private String uid = null;
    private boolean kill = false;
    /**
     * persistent storage value descriptions
     * the keys are the handles, descriptions (of the respective handles) are the values
     */
    public final Map<Integer, PStorageRecordDescription> valueDescriptions;

    @Deprecated
    Die(BluetoothDevice bluetoothDev, short rssi) {
        super();
        this.valueDescriptions = new HashMap<>();
        this.btDevice = bluetoothDev;
        // The RSSI is stored only here and has no setter, so it keeps the value from the moment
        // this object was created.
        this.rssi = rssi;
    }

    /**
     * Returns the signal strength this die was created with
     *
     * @return RSSI value
     */
    public short getRSSI(){
        return this.rssi;
    }

    @Deprecated
    public boolean isKill() {
        return kill;
    }

    @Deprecated
    public void setKill(boolean kill) {
        this.kill = kill;
    }

    public String getAddress() {
        return this.btDevice.getAddress();
    }

    @Deprecated
    public BluetoothDevice getDevice() {
        return btDevice;
    }

    @Deprecated
    public void setSocket(BluetoothSocket socket) {
        // A null socket is ignored, leaving the previous socket and streams in place; otherwise
        // both streams are taken from the socket before it is stored.
        if (null != socket) {
            try {
                this.inputStream = socket.getInputStream();
                this.outputStream = socket.getOutputStream();
            } catch (IOException e) {
            }
            this.socket = socket;
        }
    }

    @Deprecated
    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public String toString() {
        return btDevice.getAddress();
    }

    @Override
    public boolean equals(Object o) {
        // Two Die objects are equal when their Bluetooth addresses match, so separate instances
        // for the same device count as one in sets and as map keys.
        return o instanceof Die && this.getAddress().equals(((Die) o).getAddress());
    }

    @Override
    public int hashCode() {
        // Uses the same address as equals. Because setDevice can change that address, replacing
        // the device while the Die sits in a hashed collection leaves it filed under the old hash.
        return this.getAddress() != null ? this.getAddress().hashCode() : 0;
    }

    @Deprecated
    public void setDevice(BluetoothDevice dev) {
        this.btDevice = dev;
    }

    @Deprecated
    public InputStream getInputStream() {
        return inputStream;
    }

    @Deprecated
    public OutputStream getOutputStream() {
        return outputStream;
    }

    public Integer getFaceCount() {
        return faceCount;
    }

    @Deprecated
    public void setFaceCount(Integer faceCount) {
        this.faceCount = faceCount;
    }

    public Integer getAnimFps() {
        return fps;
    }

    @Deprecated
    public void setAnimFps(Integer fps) {
        this.fps = fps;
    }

    public Integer getStatus() {
        return status;
    }

    @Deprecated
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUID() {
        return uid;
    }

    @Deprecated
    public void setUID(int[] uid) {
        // Formats the first three ints as eight-digit lowercase hex joined by hyphens. The array
        // needs at least three elements, and any past index 2 are ignored. Example: {1, 255, -1}
        // gives 00000001-000000ff-ffffffff, because %x prints a negative int as its two's
        // complement.
        this.uid = String.format("%08x-%08x-%08x", uid[0], uid[1], uid[2]);
    }

    public Integer getLedCount() {
        return ledCount;
    }

    @Deprecated
    public void setLedCount(Integer ledCount) {
        this.ledCount = ledCount;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    @Deprecated
    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public HardwareVersion getHardwareVersion() {
        return hardwareVersion;
    }

    @Deprecated
    public void setHardwareVersion(HardwareVersion hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public Long getModelNumber() {
        return model;
    }

    @Deprecated
    public void setModelNumber(Long model) {
        this.model = model;
    }
}
