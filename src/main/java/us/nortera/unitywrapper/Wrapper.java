/*
 * Bridges a Unity game and a dice SDK on Android. Unity calls the public methods with a die's
 * address string, which is resolved to a Die through the static diceMap and passed on to
 * DiceController or BluetoothManipulator. The SDK answers through the three listener interfaces,
 * and each callback turns its data into a '#'-separated string sent with UnitySendMessage to one
 * game object. create must run first: it builds the static instance, registers the SDK listeners
 * on the UI thread, registers the Bluetooth receiver and reports the current adapter state. Most
 * calls catch any Exception, log it and return an empty string, false or nothing, so Unity sees
 * failures only as empty results or later error messages.
 */
package us.nortera.unitywrapper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.UnsupportedSoftwareVersion;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.MagnetometerData;
import us.nortera.android.sdk.responsedata.OrientationData;
import us.nortera.android.sdk.responsedata.PowerModeData;
import us.nortera.android.sdk.responsedata.ProximityData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * Implements the scanning, response and connection listeners so the SDK calls back into the same
 * object that create registered. Each callback builds a payload that starts with the die's
 * address.
 */
public class Wrapper implements DiceScanningListener, DiceResponseListener,
		DiceConnectionListener {
	/**
	 * Log tag used by every catch block in the class.
	 */
	private static final String	TAG							= Wrapper.class.getSimpleName();
	/**
	 * Target of every UnitySendMessage here. The Unity scene needs a game object with exactly this
	 * name whose methods match the message names used below, such as onRoll or
	 * onBluetoothStateChanged.
	 */
	private static final String	UNITY_GAMEOBJECT_NAME		= "DicePlusConnector";

	/**
	 * Value 1 is the only nonzero code that onConnectionFailed sends in its second field.
	 */
	public static final int		ERR_VERSION_MISSMATCH		= 1;

	/**
	 * True for wrappers built with an Activity and false for the placeholder built by the
	 * no-argument constructor. It stays true even if a later step inside create throws, so it only
	 * tells Unity whether an Activity was supplied.
	 */
	private boolean				valid						= true;
	/**
	 * Activity used to register the Bluetooth receiver, launch the enable request and run SDK
	 * setup on its UI thread. It is null in the invalid placeholder.
	 */
	final Activity				activity;
	/**
	 * The one live wrapper. Each create call replaces it and destroy sets it to null; the
	 * UI-thread setup block and destroy act on this field rather than on this.
	 */
	private static Wrapper		instance;
	/**
	 * Shared across instances and keyed by die address. The first Die object seen for an address
	 * is kept, and later ones for the same address are ignored. An address that was never seen
	 * through getBoundedDice or onNewDie gives null here. That null is then passed on to the SDK,
	 * or it raises an exception that the method catches and logs.
	 */
	private static final Map<String, Die> diceMap = new HashMap<>();

	/* Request code used for launching the BT Intent and acquiring the result */
	static final int			REQUEST_ENABLE_BT			= 3114873;

	/**
	 * Unity can check this right after create to see whether it got the placeholder.
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * valid is already true from its field initializer, so the assignment only restates it.
	 */
	private Wrapper(Activity activity) {
		valid = true;
		this.activity = activity;
	}

	/*
	 * Invalid instance, returned by create() when no Activity is given
	 * or initialization fails.
	 */
	private Wrapper() {
		valid = false;
		this.activity = null;
	}

	/**
	 * instance is first set to the invalid placeholder, so a null Activity returns it without
	 * touching Android or the SDK. Otherwise a valid wrapper replaces it before any other work. If
	 * a later step throws, the exception is logged and that valid but partly set-up wrapper is
	 * still returned. Calling create again replaces instance and registers the shared receiver
	 * with the new Activity once more.
	 */
	public static Wrapper create(final Activity context, final int[] developerKey) {
		instance = new Wrapper();
		try {
			if (context == null) return instance;
			instance = new Wrapper(context);

			// runOnUiThread runs the block at once when called on the UI thread and otherwise
			// posts it. So SDK initialization and listener registration may finish only after
			// create has returned. BluetoothManipulator and DiceController are initiated before
			// any listener is registered with them.
			instance.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BluetoothManipulator.initiate(instance.activity);
					// developerKey is handed to the SDK unchanged.
					DiceController.initiate(developerKey);
					DiceController.registerDiceConnectionListener(instance);
					BluetoothManipulator.registerDiceScanningListener(instance);
					DiceController.registerDiceResponseListener(instance);
				}
			});
			
			// The receiver is registered on the calling thread right away, so adapter changes
			// reach Unity even before the posted SDK setup has run.
			final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			instance.activity.registerReceiver(mReceiver, filter);
			// ACTION_STATE_CHANGED only fires on later changes, so the present state is sent once
			// here.
			instance.broadcastInitialBTState();
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return instance;
	}
	
	/**
	 * Reports whether Bluetooth is on. If an adapter exists but is off, it asks the user to turn
	 * it on through the system dialog and reports false right away. If the user agrees, mReceiver
	 * later reports true once the state reaches STATE_ON. A device without an adapter gets no
	 * message at all.
	 */
	void broadcastInitialBTState() {
		try {
			final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter != null) {   
				if (!mBluetoothAdapter.isEnabled()) {
					final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    // The dialog's result goes to the Activity's onActivityResult under
				    // REQUEST_ENABLE_BT. This class does not read it and relies on the broadcast
				    // instead.
				    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				    UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBluetoothStateChanged", "false");
				} else UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBluetoothStateChanged", "true");
			}
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	
	/**
	 * Undoes create: it unregisters the receiver, stops any scan, drops all connections and
	 * removes the three listeners, then clears instance and the shared dice map. The steps run in
	 * order inside one try. If unregisterReceiver throws, for example on a second destroy where
	 * instance is already null, the remaining steps are skipped and only a log entry results.
	 */
	public void destroy() {
		try {
			instance.activity.unregisterReceiver(mReceiver);
			BluetoothManipulator.cancelScan();
			DiceController.disconnectAllDice();
			DiceController.unregisterDiceConnectionListener(instance);
			BluetoothManipulator.unregisterDiceScanningListener(instance);
			DiceController.unregisterDiceResponseListener(instance);
			instance = null;
			// After this the map is empty, so an address must be found again through
			// getBoundedDice or a scan before address-based calls can resolve a Die.
			diceMap.clear();
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	/**
	 * Unlike destroy, this keeps the listeners, the receiver and the cached dice, so connect can
	 * be called again on the same addresses.
	 */
	public void disconnectAll() {
		try {
			DiceController.disconnectAllDice();
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Static, so one receiver object serves whatever wrapper registered it. It holds no reference
	 * to an instance and only forwards the adapter state to Unity.
	 */
	private final static BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	        // When Bluetooth state has changed
	        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
	                                                 BluetoothAdapter.ERROR);
	            // Only STATE_ON sends true. Turning on, turning off, off, and the ERROR default
	            // used when the extra is missing all send false. Switching Bluetooth on can
	            // therefore produce false for STATE_TURNING_ON, followed by true.
	            switch (state) {
		            case BluetoothAdapter.STATE_ON: {
		            	UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBluetoothStateChanged", "true");
		            	break;
		            }
		            default: {
		            	UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBluetoothStateChanged", "false");
		            	break;
		            }
		        }
	        }
	    }
	};
	
	/**
	 * Lists the bonded dice as their addresses joined by '#', and caches each Die so later
	 * address-based calls can find it. Example: bonded dice with addresses a and b build "a#b#",
	 * and the trailing '#' is then cut to give "a#b". An empty set gives "". The order is the
	 * iteration order of the returned Set.
	 */
	public String getBoundedDice () {
		try {
			String result = "";
			final Set<Die> data = DiceController.getBondedDice();
	
			for (final Iterator<Die> itr = data.iterator(); itr.hasNext();) {
				final Die die = itr.next();
				// A die already cached under this address keeps its first object, so a fresh Die
				// from the SDK does not replace it.
				if (!diceMap.containsKey(die.getAddress())) diceMap.put(die.getAddress(), die);
				result += die.getAddress() + "#";
				
			}
			// Trims only when at least one address was added; on an empty string, length minus one
			// is -1 and substring would throw.
			if (!result.equals("")) result = result.substring(0, result.length() - 1);
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Returns the model number as decimal text, or "" when the die reports none. For an unknown
	 * address, diceMap.get returns null and the call throws. After the exception is logged, the
	 * same "" comes back, so Unity cannot tell these cases apart.
	 */
	public String getModelNumber(String address) {
		try {
			String result = "";
			final Long data = diceMap.get(address).getModelNumber();
			if (data != null) result = data.toString();
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Same lookup as getModelNumber. A null version object makes toString throw, and the caught
	 * path then returns "".
	 */
	public String getSoftwareVersion(String address) {
		try {
			String result = diceMap.get(address).getSoftwareVersion().toString();
			if (result == null) result = "";
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	public String getHardwareVersion(String address) {
		try {
			String result = diceMap.get(address).getHardwareVersion().toString();
			if (result == null) result = "";
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Returns whatever text the status object's toString produces.
	 */
	public String getStatus(String address) {
		try {
			String result = diceMap.get(address).getStatus().toString();
			if (result == null) result = "";
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Unlike the other getters, the UID is already a String and is returned without conversion.
	 */
	public String getUID(String address) {
		try {
			String result = diceMap.get(address).getUID();
			if (result == null) result = "";
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Returns the LED count as text. A null count and an unknown address both come back as "".
	 */
	public String getLedCount(String address) {
		try {
			String result = "";
			final Integer data = diceMap.get(address).getLedCount();
			if (data != null) result = data.toString();
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Works like getLedCount but for the face count.
	 */
	public String getFaceCount(String address) {
		try {
			String result = "";
			final Integer data = diceMap.get(address).getFaceCount();
			if (data != null) result = data.toString();
			return result;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * Only sends the request; the numbers reach Unity later as an onDiceStatistics message.
	 */
	public void getDiceStatistics(String address) {
		try {
			DiceController.getDiceStatistics(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Also returns false when the lookup or SDK call throws, so false does not separate unknown
	 * addresses from dice that are not authenticated.
	 */
	public boolean hasConnectionEstabilished(String address) {
		try {
			return DiceController.isDieAuthenticated(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return false;
	}

	/**
	 * Unity receives the outcome as an onPStorageReset message.
	 */
	public void resetPStorage(String address) {
		try {
			DiceController.resetPStorage(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Unity later receives onPStorageCommunicationInitialized, carrying the number of value
	 * descriptions the die holds; getPStorageRecordDescription reads those descriptions by handle.
	 */
	public void initializePStorageCommunication(String address) {
		try {
			DiceController.initializePStorageCommunication(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * The value comes back through one of the three onPStorageValueRead overloads below, each
	 * mapped to its own Unity message name by value type.
	 */
	public void readPStorageValue(String address, int handle) {
		try {
			DiceController.readPStorageValue(diceMap.get(address), handle);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * The log line is written once the SDK call returns without throwing. It records the request,
	 * not a confirmation from the die, which comes as an onPStorageValueWrite message.
	 */
	public void writePStorageIntValue(String address, int handle, int intvalue) {
		try {
			DiceController.writePStorageValue(diceMap.get(address), handle, intvalue);
			Log.e("write", "handle: " + handle + " intvalue: " + intvalue);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Same as the int write, with three components passed in x, y, z order.
	 */
	public void writePStorageVecValue(String address, int handle, int x, int y, int z) {
		try {
			DiceController.writePStorageValue(diceMap.get(address), handle, x, y, z);
			Log.e("write", "handle: " + handle + " vector: " + x + "," + y + "," + z);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Same as the int write, with a String value.
	 */
	public void writePStorageStrValue(String address, int handle, String str) {
		try {
			DiceController.writePStorageValue(diceMap.get(address), handle, str);
			Log.e("write", "handle: " + handle + " str: " + str);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Joins nine fields with '#': handle, type index, flags, name, description, unit, min, max and
	 * default. Example: handle 2, type 1, flags 0, name n, description d, unit u, min 0, max 10,
	 * default 5 gives "2#1#0#n#d#u#0#10#5". It returns "" when no description exists for the
	 * handle or its type is null. A null default value throws and also yields "".
	 */
	public String getPStorageRecordDescription(String address, int handle) {
		try {
			String readout = "";
			final PStorageRecordDescription vd = diceMap.get(address).valueDescriptions.get(handle);
			if (vd != null) {
				if (vd.getType() == null) return "";
				readout += Integer.toString(vd.getHandle()) + "#";
				readout += Integer.toString(vd.getType().index()) + "#";
				readout += Integer.toString(vd.getFlags()) + "#";
				// A null name, description or unit is turned into the text null by string
				// concatenation, so it still takes up its field.
				readout += vd.getName() + "#";
				readout += vd.getDescription() + "#";
				readout += vd.getUnit() + "#";
				readout += Integer.toString(vd.getMinValue()) + "#";
				readout += Integer.toString(vd.getMaxValue()) + "#";
				readout += vd.getDefaultValue().toString();
			}
			return readout;
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return "";
	}

	/**
	 * The payload is only the address, with no '#' fields.
	 */
	@Override
	public void onConnectionEstablished(Die die) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onConnectionEstablished",
					address);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onNewDie(Die die) {
		try {
			if (!diceMap.containsKey(die.getAddress())) diceMap.put(die.getAddress(), die);
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onNewDie",
					address + "#" + Short.toString(die.getRSSI()));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	/**
	 * Resolves the address through diceMap and passes the Die on. The outcome reaches Unity
	 * through the connection listener callbacks below, not through a return value.
	 */
	public void connect (String address) {
		try {
			DiceController.connect(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	/**
	 * Disconnects one die and leaves the others and the cache unchanged.
	 */
	public void disconnect (String address) {
		try {
			DiceController.disconnectDie(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Both ways a scan ends go to Unity's onScanFinished. Here the argument "true" marks a
	 * failure, while onScanFinished below sends "false" for a normal end.
	 */
	@Override
	public void onScanFailed() {
		try {
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onScanFinished", "true");
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onScanFinished() {
		try {
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onScanFinished", "false");
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * The payload is empty because no address applies yet.
	 */
	@Override
	public void onScanStarted() {
		try {
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onScanStarted", "");
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Returns the SDK's answer on whether the scan began, or false if it threw. Each die found is
	 * sent to Unity through onNewDie.
	 */
	public boolean startScan() {
		try {
			return BluetoothManipulator.startScan();
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
		return false;
	}

	/**
	 * Uses the same cancelScan call that destroy uses.
	 */
	public void stopScan() {
		try {
			BluetoothManipulator.cancelScan();
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	/**
	 * Builds the error suffix shared by the callbacks: "#error:" plus the message, or a lone "#"
	 * when exception is null. Example: a message of timeout gives "#error:timeout", so Unity
	 * receives "addr#error:timeout", and a status callback with no error sends "addr#". A null
	 * message gives "#error:null".
	 */
	private String wrapException(Exception exception) {
		String readout = "";
		String errorInfo = "";
		if (exception != null) errorInfo = "error:" + exception.getMessage();
		readout += "#" + errorInfo;
		return readout;
	}

	/**
	 * A success sends address#timestamp#x#y#z#flags. An error sends address#error:message, so the
	 * second field starts with error: only in the error case.
	 */
	@Override
	public void onAccelerometerReadout(Die die, AccelerometerData rd,
			Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onAccelerometerReadout",
			address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.x);
			readout += "#" + Integer.toString(rd.y);
			readout += "#" + Integer.toString(rd.z);
			readout += "#" + Integer.toString(rd.flags);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onAccelerometerReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	/**
	 * Has three outcomes: the exception suffix, a fixed error for a null state, or
	 * address#stateIndex#percentage#low, with low written as 1 or 0. Example: state index 2, 80
	 * percent and not low give "addr#2#80#0".
	 */
	@Override
	public void onBatteryState(Die die, Constants.BatteryState data, int percentage, boolean low, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBatteryState",
				address + wrapException(exception));
		else if (data == null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBatteryState",
				address + "#error:Unknown battery state");
		else {
			try {
				UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onBatteryState",
						address + "#" + Integer.toString(data.index()) + "#" + percentage + "#" + (low ? 1 : 0));
			} catch (Exception e) {
				Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
			}
		}
	}

	/**
	 * Sends address#timestamp#currentMask#changeMask, each as a decimal number.
	 */
	@Override
	public void onTouchReadout(Die die, TouchData cd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTouchReadout",
			address + wrapException(exception));
		else try {
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTouchReadout",
			address + "#" + Long.toString(cd.timestamp) + "#" + Long.toString(cd.current_state_mask) + "#"
					+ Long.toString(cd.change_mask));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * The field count varies: after the timestamp there is one field per entry of readouts. Three
	 * readouts therefore give the address plus four fields.
	 */
	@Override
	public void onProximityReadout(Die die, ProximityData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onProximityReadout",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			for (int i=0;i<rd.readouts.length;i++) readout += "#" + Integer.toString(rd.readouts[i]);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onProximityReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Carries no data, only a status: "addr#" on success or "addr#error:message" on failure.
	 */
	@Override
	public void onRunLedAnimationStatus(Die die, Exception exception) {
		final String address = die.getAddress();
		try {
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onRunLedAnimationStatus",
				address + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#timestamp#duration#face#flags.
	 */
	@Override
	public void onRoll(Die die, RollData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onRoll",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.duration);
			readout += "#" + Integer.toString(rd.face);
			readout += "#" + Integer.toString(rd.flags);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onRoll", address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Uses the same five-field layout as the accelerometer readout.
	 */
	@Override
	public void onMagnetometerReadout(Die die, MagnetometerData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onMagnetometerReadout",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.x);
			readout += "#" + Integer.toString(rd.y);
			readout += "#" + Integer.toString(rd.z);
			readout += "#" + Integer.toString(rd.flags);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onMagnetometerReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#timestamp#mask#animationId#type, each as a decimal number.
	 */
	@Override
	public void onLedState(Die die, LedStateData ledData, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onLedState",
				address + wrapException(exception));
		else try {
			String readout = "#" + Long.toString(ledData.timestamp) + "#" + Long.toString(ledData.mask) + "#"
					+ Long.toString(ledData.animation_id) + "#" + Long.toString(ledData.type);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onLedState", address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends only the address, like onConnectionEstablished.
	 */
	@Override
	public void onConnectionLost(Die die) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onConnectionLost",
					address);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onConnectionFailed(Die die, Exception excp) {
		try {
			final String address = die.getAddress();
			int errorCode = 0;
			// An unsupported version is sent as ERR_VERSION_MISSMATCH; every other failure as 0.
			// Payload is address#code#error:message, or address#code# when excp is null.
			if (excp instanceof UnsupportedSoftwareVersion) { errorCode = ERR_VERSION_MISSMATCH; }
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onConnectionFailed",
					address + "#" + Integer.toString(errorCode) + wrapException(excp));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * A null data source sends -1 with a fixed error text and drops any exception. Otherwise it
	 * sends address#index plus the exception suffix, e.g. "addr#3#" on success.
	 */
	@Override
	public void onSubscriptionChangeStatus(Die die,
			Constants.DataSource subscriptionCode, Exception exception) {
		try {
			final String address = die.getAddress();
			if (subscriptionCode == null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onSubscriptionChangeStatus",
					address + "#" + Integer.toString(-1) + "#error:Unknown data source");
			else UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onSubscriptionChangeStatus",
					address + "#" + Integer.toString(subscriptionCode.index()) + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * A status-only reply in the same form as onRunLedAnimationStatus.
	 */
	@Override
	public void onSetModeStatus(Die die, Exception exception) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onSetModeStatus",
					address + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * A status-only reply in the same form as onSetModeStatus.
	 */
	@Override
	public void onSleepStatus(Die die, Exception exception) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onSleepStatus",
					address + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Like each subscribe and unsubscribe method below, this resolves the address through diceMap
	 * and forwards the Die. Any exception is only logged, and Unity gets no reply from the call
	 * itself.
	 */
	public void subscribeRolls(String address) {
		try {
			DiceController.subscribeRolls(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeLedState(String address) {
		try {
			DiceController.subscribeLedState(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeAccelerometerReadouts(String address) {
		try {
			DiceController.subscribeAccelerometerReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * period and mode are passed to the SDK unconverted, so their units and allowed values are set
	 * by the SDK.
	 */
	public void subscribeAndConfigureAccelerometerReadouts(String address,
			int period, int mode) {
		try {
			DiceController.subscribeAccelerometerReadouts(diceMap.get(address),
					period, mode);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeBatteryState(String address) {
		try {
			DiceController.subscribeBatteryState(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeTouchReadouts(String address) {
		try {
			DiceController.subscribeTouchReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeProximityReadouts(String address) {
		try {
			DiceController.subscribeProximityReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Proximity configuration takes a period but no mode, unlike the accelerometer and
	 * magnetometer variants.
	 */
	public void subscribeAndConfigureProximityReadouts(String address, int period) {
		try {
			DiceController.subscribeProximityReadouts(diceMap.get(address), period);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeOrientationReadouts(String address) {
		try {
			DiceController.subscribeOrientationReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeAndConfigureOrientationReadouts(String address, int period) {
		try {
			DiceController.subscribeOrientationReadouts(diceMap.get(address), period);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeTemperatureReadouts(String address) {
		try {
			DiceController.subscribeTemperatureReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribePowerMode(String address) {
		try {
			DiceController.subscribePowerMode(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeMagnetometerReadouts(String address) {
		try {
			DiceController.subscribeMagnetometerReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void subscribeAndConfigureMagnetometerReadouts(String address,
			int period, int mode) {
		try {
			DiceController.subscribeMagnetometerReadouts(diceMap.get(address),
					period, mode);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Mirrors subscribeRolls, with the same lookup and logging behaviour.
	 */
	public void unsubscribeRolls(String address) {
		try {
			DiceController.unsubscribeRolls(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeLedState(String address) {
		try {
			DiceController.unsubscribeLedState(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeAccelerometerReadouts(String address) {
		try {
			DiceController.unsubscribeAccelerometerReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeBatteryState(String address) {
		try {
			DiceController.unsubscribeBatteryState(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeTouchReadouts(String address) {
		try {
			DiceController.unsubscribeTouchReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeProximityReadouts(String address) {
		try {
			DiceController.unsubscribeProximityReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeMagnetometerReadouts(String address) {
		try {
			DiceController.unsubscribeMagnetometerReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeOrientationReadouts(String address) {
		try {
			DiceController.unsubscribeOrientationReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeTemperatureReadouts(String address) {
		try {
			DiceController.unsubscribeTemperatureReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribePowerMode(String address) {
		try {
			DiceController.unsubscribePowerMode(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * The integer is turned into a DieMode by Constants.DieMode.getMode before the SDK call, so
	 * Unity passes the numeric code rather than an enum.
	 */
	public void setMode(String address, int modeCode) {
		try {
			DiceController.setMode(diceMap.get(address),
					Constants.DieMode.getMode(modeCode));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * A status reply can come back as onSleepStatus.
	 */
	public void sleep(String address) {
		try {
			DiceController.sleep(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * All nine arguments after the address are passed straight through in the same order.
	 */
	public void runBlinkAnimation(String address, int ledMask, int priority, int r, int g, int b,
			int ledOnPeriod, int ledCyclePeriod, int blinkNumber) {
		try {
			DiceController.runBlinkAnimation(diceMap.get(address), ledMask, priority, r, g, b, ledOnPeriod,
					ledCyclePeriod, blinkNumber);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void runFadeAnimation(String address, int ledMask, int priority, int r, int g, int b,
			int fadeInOutTime, int pauseTime) {
		try {
			DiceController.runFadeAnimation(diceMap.get(address), ledMask, priority, r, g, b, fadeInOutTime,
					pauseTime);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * id is turned into an animation type by Constants.LedAnimationType.getType before the call.
	 */
	public void runStandardAnimation(String address, int ledMask, int priority, int id) {
		try {
			DiceController.runStandardAnimation(diceMap.get(address), ledMask, priority,
					Constants.LedAnimationType.getType(id));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Eight fixed counters follow the address, then one field per entry of rolls. Example: a rolls
	 * array of six entries gives fourteen fields after the address, so the layout Unity must parse
	 * depends on that array's length.
	 */
	@Override
	public void onDiceStatistics(Die die, DiceStatisticsData stats,
			Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onDiceStatistics",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(stats.totalRolls);
			readout += "#" + Long.toString(stats.validRolls);
			readout += "#" + Long.toString(stats.timesAuthorized);
			readout += "#" + Long.toString(stats.chargingCycles);
			readout += "#" + Long.toString(stats.chargingTime);
			readout += "#" + Long.toString(stats.connectedTime);
			readout += "#" + Long.toString(stats.rollTime);
			readout += "#" + Long.toString(stats.wakeupCount);
			for (int i=0;i<stats.rolls.length;i++) readout += "#" + Long.toString(stats.rolls[i]);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onDiceStatistics",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#timestamp#roll#pitch#yaw.
	 */
	@Override
	public void onOrientationReadout(Die die, OrientationData rd,
			Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onOrientationReadout",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.roll);
			readout += "#" + Integer.toString(rd.pitch);
			readout += "#" + Integer.toString(rd.yaw);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onOrientationReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * A null mode sends a fixed error text instead of a mode index. Otherwise it sends
	 * address#timestamp#modeIndex.
	 */
	@Override
	public void onPowerMode(Die die, PowerModeData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPowerMode",
				address + wrapException(exception));
		else if (rd.mode == null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPowerMode",
				address + "#error:Unknown power mode");
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.mode.index());
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPowerMode",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onTemperatureReadout(Die die, TemperatureData rd,
			Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTemperatureReadout",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			// Float.toString does not depend on the locale, so 21.5 is always sent as "21.5" and
			// never with a comma.
			readout += "#" + Float.toString(rd.temperature);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTemperatureReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Reports how many value descriptions the die holds, e.g. "addr#4".
	 */
	@Override
	public void onPStorageCommunicationInitialized(Die die) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME,
					"onPStorageCommunicationInitialized", address + "#"
							+ die.valueDescriptions.size());
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Integer values go to the Unity method onPStorageIntValueRead as address#handle#value. The
	 * string and vector overloads below use their own method names.
	 */
	@Override
	public void onPStorageValueRead(Die die, int handle, int value) {
		try {
			final String address = die.getAddress();
			String readout = "";
			readout += "#" + Long.toString(handle);
			readout += "#" + Long.toString(value);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPStorageIntValueRead",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onPStorageOperationFailed(Die die, Exception exception) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME,
					"onPStorageOperationFailed", address + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onPStorageReset(Die die, Exception exception) {
		try {
			final String address = die.getAddress();
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPStorageReset", 
					address + wrapException(exception));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	@Override
	public void onPStorageValueRead(Die die, int handle, String value) {
		try {
			final String address = die.getAddress();
			// The string is appended as it is, so a value containing '#' adds extra separators to
			// the payload.
			final String readout = "#" + Long.toString(handle) + "#" + value;
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPStorageStrValueRead",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#handle to confirm the write for that handle.
	 */
	@Override
	public void onPStorageValueWrite(Die die, int handle) {
		try {
			final String address = die.getAddress();
			final String readout = "#" + Long.toString(handle);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPStorageValueWrite",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}
	
	@Override
	public void onPStorageValueRead(Die die, int handle, Vector3 value) {
		try {
			final String address = die.getAddress();
			// Sends address#handle#x#y#z.
			final String readout = "#" + Long.toString(handle) + "#" + value.x + "#" + value.y + "#" + value.z;
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onPStorageVec3ValueRead",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Forwards the face subscription in the same way as the other subscribe methods.
	 */
	public void subscribeFaceReadouts(String address) {
		try {
			DiceController.subscribeFaceReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeFaceReadouts(String address) {
		try {
			DiceController.unsubscribeFaceReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Forwards the tap subscription in the same way as the other subscribe methods.
	 */
	public void subscribeTapReadouts(String address) {
		try {
			DiceController.subscribeTapReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	public void unsubscribeTapReadouts(String address) {
		try {
			DiceController.unsubscribeTapReadouts(diceMap.get(address));
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#timestamp#face.
	 */
	@Override
	public void onFaceReadout(Die die, FaceData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onFaceReadout",
			address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.face);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onFaceReadout",
			address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

	/**
	 * Sends address#timestamp#x#y#z; unlike the accelerometer layout, there is no flags field.
	 */
	@Override
	public void onTapReadout(Die die, TapData rd, Exception exception) {
		final String address = die.getAddress();
		if (exception != null) UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTapReadout",
				address + wrapException(exception));
		else try {
			String readout = "";
			readout += "#" + Long.toString(rd.timestamp);
			readout += "#" + Integer.toString(rd.x);
			readout += "#" + Integer.toString(rd.y);
			readout += "#" + Integer.toString(rd.z);
			UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, "onTapReadout",
					address + readout);
		} catch (Exception e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[1].getMethodName(), e);
		}
	}

}
