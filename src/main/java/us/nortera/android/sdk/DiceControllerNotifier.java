/*
 * Fans events out from SDK code to every registered connection or response listener. Each notify
 * method forwards its arguments unchanged, or first turns an integer status into an exception. Two
 * LinkedBlockingQueues hold the listeners; their weakly consistent iterators let listeners be
 * added or removed during a notification without ConcurrentModificationException. Status-based
 * variants map 0 to a null exception and any other value to a DieCommunicationException or
 * PStorageException built from it. Callbacks run synchronously on the caller's thread, in
 * registration order.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.exception.PStorageException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.GyroscopeData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.MagnetometerData;
import us.nortera.android.sdk.responsedata.OrientationData;
import us.nortera.android.sdk.responsedata.PowerModeData;
import us.nortera.android.sdk.responsedata.ProximityData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

public class DiceControllerNotifier {

    /**
     * Iterated head to tail, so listeners are called in the order they registered; one added
     * mid-notification may or may not be reached by that pass.
     */
    private static LinkedBlockingQueue<DiceConnectionListener> connectionListeners = new LinkedBlockingQueue<DiceConnectionListener>();
    private static LinkedBlockingQueue<DiceResponseListener> diceResponseListeners = new LinkedBlockingQueue<DiceResponseListener>();

    /**
     * A listener already queued, compared by equals, is not added again, so it receives one
     * callback per event.
     */
    public static void registerDiceConnectionListener(DiceConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /**
     * Removes one matching entry; an unknown listener is ignored.
     */
    public static void unregisterDiceConnectionListener(DiceConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public static void registerDiceResponseListener(DiceResponseListener listener) {
        if (!diceResponseListeners.contains(listener)) {
            diceResponseListeners.add(listener);
        }
    }

    public static void unregisterDiceResponseListener(DiceResponseListener listener) {
        diceResponseListeners.remove(listener);
    }

	/**
	 * Notify about correctly established dice connection (plus authentication)
	 */
	@Deprecated
	public static void notifyConnectionListenersConnectionEstabilished(Die die) {
        for (DiceConnectionListener l : connectionListeners) {
            l.onConnectionEstablished(die);
        }
	}
	
	/**
	 * Notify all listeners about the loss of connection
	 */
	@Deprecated
	public static void notifyConnectionListenersConnectionLost(Die die) {
		for (DiceConnectionListener l : connectionListeners) {
			l.onConnectionLost(die);
		}
	}
	
	/**
	 * Notify all listeners about the failed connection attempt
	 */
	@Deprecated
	public static void notifyConnectionListenersConnectionFailed(Die die, Exception connectionException) {
        for (DiceConnectionListener l : connectionListeners) {
            l.onConnectionFailed(die, connectionException);
        }
	}

	/**
	 * Notify about dice' roll
	 */

	@Deprecated
	public static void notifyRoll(Die die, RollData rolls, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onRoll(die, rolls, exception);
        }
	}

	
	/**
	 * Notify about sleep status update received from the die
	 */
	@Deprecated
	public static void notifyDiceResponseListenersSleepStatus(Die die, int status) {
        for (DiceResponseListener l : diceResponseListeners) {
            // Status 0 means success and yields a null exception; e.g. status 3 reaches
            // onSleepStatus as a DieCommunicationException built from the message and 3.
            l.onSleepStatus(die, status == 0 ? null : new DieCommunicationException("Sleep request failed", status));
        }
	}
	
	/**
	 * Notify about led animation status read
	 */
	@Deprecated
	public static void notifyDiceResponseListenersLedAnimationStatus(Die die, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onRunLedAnimationStatus(die, exception);
        }
	}
	
	@Deprecated
	public static void notifyAccelerometerReadout(Die die, AccelerometerData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onAccelerometerReadout(die, readouts, exception);
        }
	}
	
	@Deprecated
	public static void notifyGyroscopeReadout(Die die, GyroscopeData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
        }
	}
	
	@Deprecated
	public static void notifyDiceResponseListenersDiceStats(Die die,
			DiceStatisticsData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onDiceStatistics(die, readouts, exception);
        }
	}

	@Deprecated
	public static void notifyPowerModeReadout(Die die,
			PowerModeData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPowerMode(die, readouts, exception);
        }
	}

	@Deprecated
	public static void notifyOrientationReadout(Die die, OrientationData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onOrientationReadout(die, readouts, exception);
        }		
	}

	@Deprecated
	public static void notifyThermometerReadout(Die die, TemperatureData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onTemperatureReadout(die, readouts, exception);
        }				
	}

	/**
	 * Notify about the event control status update received from the die.
	 * 
	 * @param status status update
	 */
	@Deprecated
	public static void notifyDiceResponseListenersEventControlStatus(Die die, int status, Constants.DataSource notifyCode) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onSubscriptionChangeStatus(die, notifyCode, status == 0 ? null : new DieCommunicationException("Subscribtion status change failed", status));
        }				
	}

	@Deprecated
	public static void notifyDiceResponseListenersFailedRead(Die die, int status, int notifyCode) {
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersConfigurationFailedRead(Die die, int status, Constants.DataSource notifyCode) {
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersEventConfigUpdated(Die die, int status, Constants.DataSource notifyCode) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onSubscriptionChangeStatus(die, notifyCode, status == 0 ? null : new DieCommunicationException("Subscribtion configuration change failed", status));
        }				
		
	}
	
	
	/**
	 * Takes a ready-made exception instead of a status code; null still means success.
	 */
	public static void notifyDiceResponseListenersEventConfigUpdated(Die die, Constants.DataSource notifyCode, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onSubscriptionChangeStatus(die, notifyCode, exception);
        }
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersAccelerometerConfig(Die die, int freq, int type) {
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersProximityConfig(Die die, int freq) {
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersMagnetometerConfig(Die die, int freq, int type) {
		
	}
	
	@Deprecated
	public static void notifyDiceResponseListenersOrientationConfig(Die die, int freq) {
		
	}
	
	@Deprecated
	public static void notifyDiceResponseListenersGyroscopeConfig(Die die, int freq) {
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersSetMode(Die die, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onSetModeStatus(die, exception);
        }
		
	}

	@Deprecated
	public static void notifyBatteryState(Die die, Constants.BatteryState state,
			int percentage, boolean alarm, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onBatteryState(die, state, percentage, alarm, exception);
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersCapacitiveStatus(Die die, TouchData data, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onTouchReadout(die, data, exception);
        }
	}

	@Deprecated
	public static void notifyCapacitiveReadout(Die die, ProximityData readouts,
			Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onProximityReadout(die, readouts, exception);
        }
	}

	@Deprecated
	public static void notifyMagnetometerReadout(Die die, MagnetometerData readouts, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onMagnetometerReadout(die, readouts, exception);
        }
	}

	@Deprecated
	public static void notifyAnimationFinished(Die die, LedStateData data, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onLedState(die, data, exception);
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersInvaildPSCommunication(Die die, int status) {

        for (DiceResponseListener l : diceResponseListeners) {
            // Status 0 still triggers onPStorageOperationFailed, but with a null exception; any
            // other value becomes a DieCommunicationException.
            l.onPStorageOperationFailed(die, status == 0 ? null : new DieCommunicationException("Sleep request failed", status));
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersPSFailedOperation(Die die, Exception exception) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageOperationFailed(die, exception);
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersPersistentStorageInitialized(Die die) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageCommunicationInitialized(die);
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersGotIntValue(Die die, int handle, int value) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageValueRead(die, handle, value);
        }
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersGotVector3Value(Die die, int handle, Vector3 vector) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageValueRead(die, handle, vector);
        }
		
	}

	@Deprecated
	public static void notifyDiceResponseListenersGotStringValue(Die die, int handle, String str) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageValueRead(die, handle, str);
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersRestored(Die die, int status) {
        for (DiceResponseListener l : diceResponseListeners) {
            // Storage resets report failure as a PStorageException rather than a
            // DieCommunicationException; status 0 again gives null.
            l.onPStorageReset(die, status == 0 ? null : new PStorageException("Reset failed failed", status));
        }
	}

	@Deprecated
	public static void notifyDiceResponseListenersValueSet(Die die, int handle) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onPStorageValueWrite(die, handle);
        }
	}
	
	/**
	 * Not deprecated; the exception is forwarded as given, with null presumably meaning a
	 * successful readout.
	 */
	public static void notifyFaceReadout(Die die, FaceData readout, Exception dieCommunicationException) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onFaceReadout(die, readout, dieCommunicationException);
        }
	}
	
	public static void notifyTapReadout(Die die, TapData results, Exception dieCommunicationException) {
        for (DiceResponseListener l : diceResponseListeners) {
            l.onTapReadout(die, results, dieCommunicationException);
        }
	}
}
