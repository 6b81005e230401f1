package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the phone's Bluetooth radio, a device that can't be had here. Robolectric's
 * adapter only keeps flags; this shadow of it holds the one radio's state, shared by every
 * adapter object: on or off (a change is broadcast as the system does), the devices in range,
 * which a discovery reports through the system's broadcasts, and the bonded devices. Call
 * reset() before each run.
 */
@Implements(BluetoothAdapter.class)
public class ShadowRadio extends ShadowBluetoothAdapter {
    private static boolean on;
    private static final Map<String, String> names = new HashMap<String, String>();
    private static final Map<String, Short> inRange = new LinkedHashMap<String, Short>();
    private static final Map<String, StandInDie> dice = new HashMap<String, StandInDie>();
    private static final Set<String> bonded = new HashSet<String>();

    public static synchronized void reset() {
        on = false;
        names.clear();
        inRange.clear();
        dice.clear();
        bonded.clear();
    }

    /**
     * Turns the radio on or off and broadcasts the new state.
     */
    public static void turn(boolean on) {
        ShadowRadio.on = on;
        // Goes straight to STATE_ON or STATE_OFF and sends no previous state, unlike Android,
        // which passes through the turning states and adds EXTRA_PREVIOUS_STATE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /**
     * A device with this name is in range at this signal strength.
     */
    public static synchronized void putInRange(String address, String name, int rssi) {
        names.put(address, name);
        inRange.put(address, (short) rssi);
    }

    public static synchronized void putInRange(StandInDie die, int rssi) {
        dice.put(die.address, die);
        putInRange(die.address, StandInDie.NAME, rssi);
    }

    public static synchronized void bond(String address, String name) {
        names.put(address, name);
        bonded.add(address);
    }

    /**
     * The die that answers at this address, or null when none is in range.
     */
    static synchronized StandInDie dieInRange(String address) {
        return inRange.containsKey(address) ? dice.get(address) : null;
    }

    private static BluetoothDevice device(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(names.get(address));
        return device;
    }

    @Implementation
    protected boolean isEnabled() {
        return on;
    }

    @Implementation
    protected int getState() {
        return on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
    }

    /**
     * Reports every device in range, each with its signal strength, between the started and
     * finished broadcasts.
     */
    @Implementation
    protected boolean startDiscovery() {
        if (!on) {
            return false;
        }
        super.startDiscovery();
        // Every broadcast goes out before this returns, unlike Android, whose discovery runs on
        // afterwards.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        synchronized (ShadowRadio.class) {
            for (Map.Entry<String, Short> device : inRange.entrySet()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device(device.getKey()))
                        .putExtra(BluetoothDevice.EXTRA_RSSI, device.getValue().shortValue()));
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return true;
    }

    @Implementation
    protected Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
        synchronized (ShadowRadio.class) {
            for (String address : bonded) {
                devices.add(device(address));
            }
        }
        return devices;
    }
}
