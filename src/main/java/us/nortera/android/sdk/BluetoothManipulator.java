/*
 * Finds dice through the platform Bluetooth adapter and reports scan progress to registered
 * listeners. initiate stores the Context and must run first, because startScan needs it to
 * register three broadcast receivers before starting discovery. The discovery-finished receiver
 * unregisters all three and reports onScanFinished. A device counts as a die when its name starts
 * with "Dice+" in any letter case, and each address is reported at most once between two startScan
 * calls. getBondedDice applies the same name test to the adapter's already-bonded devices.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothManipulator {

	private static final String TAG = BluetoothManipulator.class.getSimpleName();
	/**
	 * Set by initiate; startScan throws IllegalStateException while it is still null.
	 */
	private static Context context = null;
	/**
	 * Null on hardware without Bluetooth; cancelScan then does nothing and startScan returns
	 * false.
	 */
	private static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Copy-on-write: writers swap in a fresh set under diceScanningListenersLock and never mutate
	 * a published one, so the notify loops can iterate whatever set they read without locking.
	 */
	private static HashSet<DiceScanningListener> diceScanningListeners = new HashSet<DiceScanningListener>();
	/**
	 * MAC addresses already reported in the current scan; cleared by startScan so a die seen in an
	 * earlier scan is reported again.
	 */
	private static final Set<String> foundDevices = new HashSet<String>();
	/**
	 * Shared result of getBondedDice, cleared and refilled on each call, so callers holding it see
	 * its contents change on the next call.
	 */
	private static final Set<Die> bondedDice = new HashSet<Die>();
	private static final Set<String> bondedDiceAddresses = new HashSet<String>();
	@Deprecated
	public static final UUID uuid=java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private static Object diceScanningListenersLock = new Object();
	
	private BluetoothManipulator() {
		
	}
	
	/**
	 * Initialize this object. Must be invoked before any other calls
	 * @param context Context to use for registering and unregistering receivers, etc.
	 */
	public static void initiate(Context context) {
		BluetoothManipulator.context = context;
		context.registerReceiver(deviceDisconnectedReceiver,
				deviceDisconnectedFilter);
	}
	
	public static void registerDiceScanningListener(DiceScanningListener diceListener) {
		synchronized (diceScanningListenersLock) {
			// A duplicate registration is ignored, and the set is copied only when it actually
			// changes.
			if(!diceScanningListeners.contains(diceListener)) {
				//should add - need to make a copy of the set (to support add and subscribe using concurrent thread)
				@SuppressWarnings("unchecked") HashSet<DiceScanningListener> diceScanningListenersTmp = ((HashSet<DiceScanningListener>) diceScanningListeners.clone());
				diceScanningListenersTmp.add(diceListener);
				diceScanningListeners = diceScanningListenersTmp;
			}
		}
	}
	
	public static void unregisterDiceScanningListener(DiceScanningListener diceListener) {
		synchronized (diceScanningListenersLock) {
			//need to make a copy of the set (to support concurrent modification)
			@SuppressWarnings("unchecked") HashSet<DiceScanningListener> diceScanningListenersTmp = ((HashSet<DiceScanningListener>) diceScanningListeners.clone());
			diceScanningListenersTmp.remove(diceListener);
			diceScanningListeners = diceScanningListenersTmp;
		}
	}

    private static void notifyScanningListenersScanStarted() {
        // Runs every callback synchronously on the calling thread; a listener that registers or
        // unregisters during the loop does not affect this pass, because the set is replaced
        // rather than changed.
        for (Iterator<DiceScanningListener> it = diceScanningListeners.iterator(); it.hasNext();) {
            DiceScanningListener listener = it.next();
            listener.onScanStarted();
        }
    }

	private static void notifyScanningListenersScanFinished() {
		for (Iterator<DiceScanningListener> it = diceScanningListeners.iterator(); it.hasNext();) {
			DiceScanningListener listener = it.next();
			listener.onScanFinished();
		}		
	}

	private static void notifyScanningListenersNewDie(Die die) {
		for (Iterator<DiceScanningListener> it = diceScanningListeners.iterator(); it.hasNext();) {
			DiceScanningListener listener = it.next();
			listener.onNewDie(die);
		}		
	}
	
	private static final IntentFilter deviceDisconnectedFilter = new IntentFilter(
			BluetoothDevice.ACTION_ACL_DISCONNECTED);

	private static final BroadcastReceiver deviceDisconnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				@SuppressWarnings("unused")
				final BluetoothDevice die = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			}
		}
	};
	
	/**
	 * Reports onScanFinished itself right after cancelDiscovery, leaving the receivers registered
	 * by startScan in place; a RuntimeException from cancelDiscovery is logged and rethrown before
	 * any listener is told.
	 */
	public static void cancelScan() {
		if (null != bluetoothAdapter) {
            Log.d("RESP", "pre cancelDiscovery");
            try {
			    bluetoothAdapter.cancelDiscovery();
            } catch (RuntimeException e) {
                Log.d("RESP", "exc cancelDiscovery");
                throw e;
            }
            Log.d("RESP", "post cancelDiscovery");

            notifyScanningListenersScanFinished();
            Log.d("RESP", "post scan finished");
		}
	}

    private static final IntentFilter discoveryStartedFilter = new IntentFilter(
            BluetoothAdapter.ACTION_DISCOVERY_STARTED);

    private static final BroadcastReceiver discoveryStartedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                notifyScanningListenersScanStarted();
            }
        }
    };
	
	/**
	 * Initialize the dice discovery and returns if the operation was succesfull.
	 * When the discovery is finished, DiceScanningListener.onScanFinished() will be called
	 * and new dice will call DiceScanningListener.onNewDie()
	 * @return true if the operation has succeeded
	 * @throws IllegalStateException If this object is not properly initialised (Context was not set)
	 */
	public static boolean startScan() throws IllegalStateException {
		if (context == null) {
			throw new IllegalStateException(
					"Object not properly initialised. Context is null.");
		}
		boolean started = false;
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			// Any running discovery is cancelled and the seen-address set cleared first, so every
			// die found from here on is reported as new.
			bluetoothAdapter.cancelDiscovery();
			foundDevices.clear();
            // Receivers are registered before startDiscovery so the started and found broadcasts
            // of this scan can reach them.
            context.registerReceiver(discoveryStartedReceiver, discoveryStartedFilter);
			context.registerReceiver(newDeviceReceiver, newDiceFilter);
			context.registerReceiver(bluetoothDiscoveryFinished, scanFinishedFilter);
			started = bluetoothAdapter.startDiscovery();
			// No discovery, so no finished broadcast will unregister them.
			if (!started) {
				context.unregisterReceiver(discoveryStartedReceiver);
				context.unregisterReceiver(newDeviceReceiver);
				context.unregisterReceiver(bluetoothDiscoveryFinished);
			}
		}
		// False when there is no adapter, the adapter is disabled, or startDiscovery refused.
		return started;
	}

	private static final IntentFilter newDiceFilter = new IntentFilter(
			BluetoothDevice.ACTION_FOUND);

	private static final BroadcastReceiver newDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Short.MIN_VALUE marks a broadcast without an RSSI extra, the same value
				// getBondedDice gives bonded dice.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				// Null for devices without the die name prefix and for addresses already reported
				// in this scan, so those produce no onNewDie.
				Die die = processBTDevice(device, true, rssi);
				if (die != null)
					notifyScanningListenersNewDie(die);
				
			}   
		}
	};

	private static final IntentFilter scanFinishedFilter = new IntentFilter(
			BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

	private static final BroadcastReceiver bluetoothDiscoveryFinished = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SDKLog.i(TAG, "Bluetooth discovery finished.");

            // Each unregister is guarded separately, so a receiver that is already unregistered
            // only logs an IllegalArgumentException; the remaining receivers are still
            // unregistered and listeners still get onScanFinished.
            try
            {
                context.unregisterReceiver(discoveryStartedReceiver);
            }
            catch(IllegalArgumentException iae)
            {
                SDKLog.e(TAG, "Unregister discovery started reciever", iae);
            }

            try
            {
                context.unregisterReceiver(newDeviceReceiver);
            }
            catch(IllegalArgumentException iae)
            {
                SDKLog.e(TAG, "Unregister new device reciever", iae);
            }

            try
            {
                context.unregisterReceiver(bluetoothDiscoveryFinished);
            }
            catch(IllegalArgumentException iae)
            {
                SDKLog.e(TAG, "Unregister bluetooth discovery finished recieved", iae);
            }
			notifyScanningListenersScanFinished();
		}
	};
	
	/**
	 * Reads the bonded list synchronously and returns the same shared set object on every call;
	 * the address set keeps two bonded entries with one address from producing two dice.
	 */
	static Set<Die> getBondedDice() {
		bondedDiceAddresses.clear();
		bondedDice.clear();
		Set<BluetoothDevice> devs = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		for(BluetoothDevice dev : devs) {
			if(isBTDeviceADie(dev) 
					&& !bondedDiceAddresses.contains(dev.getAddress())) {
				//die bonded
				bondedDiceAddresses.add(dev.getAddress());
				bondedDice.add(new Die(dev, Short.MIN_VALUE));
			}
		}
		
		return bondedDice;
	}
	
	private static boolean isBTDeviceADie(BluetoothDevice device) {

        if (hasDeviceCorrectName(device)) {
            return true;
        }

		return false;
	}
	
	/**
	 * Returns a new Die only for a die-named device whose address has not been reported since the
	 * last startScan, otherwise null.
	 */
	private static Die processBTDevice(BluetoothDevice device, boolean tryFetchingUuids, short rssi) {
		Die die = null;
		boolean hasName = hasDeviceCorrectName(device);
		
		if(hasName) {
			//a device with the die name prefix is considered a die
			die = dieDeviceFound(device, rssi);
		} else {
			die = null;
		}
		
		return die;
	}
	
	private static boolean hasDeviceCorrectName(BluetoothDevice device) {
		String deviceName = device.getName();
		
		if(deviceName == null)
			return false;
		
		// Case-insensitive prefix test: "dice+ 7" and "DICE+X" match, but "My Dice+" does not, and
		// an unnamed device never matches.
		return deviceName.toUpperCase().startsWith("Dice+".toUpperCase());
	}
	
	private static Die dieDeviceFound(BluetoothDevice device, short rssi) {
		Die die = null;
		
		// Keyed by MAC only, so a die seen again with a different RSSI is logged as already seen
		// and yields null.
		if (!foundDevices.contains(device.getAddress())) {
			SDKLog.i(TAG, "dieDeviceFound(..), Found a new dice! MAC: " + device.getAddress());
			foundDevices.add(device.getAddress());
			die = new Die(device, rssi);
		} else {
			SDKLog.i(TAG, "dieDeviceFound(..), die " + device.getAddress() + " already seen");
		}
		return die;
	}

	static Context getContext() {
		return context;
	}
	
}
