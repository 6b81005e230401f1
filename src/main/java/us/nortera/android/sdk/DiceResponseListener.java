/*
 * Callbacks through which DiceControllerNotifier passes back the answers to DiceController's
 * requests and the readouts of subscribed data. There is one method per kind of data, and each one
 * names the die it came from.
 */
package us.nortera.android.sdk;

import us.nortera.android.sdk.protocol.constants.Constants;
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
 * Responses and readouts from DiceControllerNotifier. A callback that carries an Exception gets
 * null on success and the failure of that request otherwise.
 */
public interface DiceResponseListener {
    void onSetModeStatus(Die die, Exception exc);

    void onRunLedAnimationStatus(Die die, Exception exc);

    /**
     * responseData is null whenever exc is set, as DiceStatisticsPacket shows for a non-zero
     * status.
     */
    void onDiceStatistics(Die die, DiceStatisticsData responseData, Exception exc);

    /**
     * The three overloads match the three value kinds that writePStorageValue can store: string,
     * three-axis vector and integer.
     */
    void onPStorageValueRead(Die die, int requestID, String value);

    void onPStorageValueRead(Die die, int requestID, Vector3 value);

    void onPStorageValueRead(Die die, int requestID, int value);

    void onPStorageCommunicationInitialized(Die die);

    /**
     * Receives the PStorageException that carries the die's status.
     */
    void onPStorageOperationFailed(Die die, Exception exc);

    void onPStorageValueWrite(Die die, int handle);

    void onFaceReadout(Die die, FaceData faceResponseData, Exception exc);

    void onRoll(Die die, RollData rollResponseData, Exception exc);

    void onAccelerometerReadout(Die die, AccelerometerData responseData, Exception exc);

    void onMagnetometerReadout(Die die, MagnetometerData responseData, Exception exc);

    void onOrientationReadout(Die die, OrientationData responseData, Exception exc);

    void onTemperatureReadout(Die die, TemperatureData responseData, Exception exc);

    void onProximityReadout(Die die, ProximityData responseData, Exception exc);

    void onTapReadout(Die die, TapData responseData, Exception exc);

    void onTouchReadout(Die die, TouchData responseData, Exception exc);

    /**
     * Besides the state, the battery report carries the capacity and whether the die is charging.
     */
    void onBatteryState(Die die, Constants.BatteryState responseData, int capacity, boolean charging, Exception exc);

    void onPowerMode(Die die, PowerModeData responseData, Exception exc);

    void onLedState(Die die, LedStateData responseData, Exception exc);

    void onSleepStatus(Die die, Exception exc);

    void onPStorageReset(Die die, Exception exc);

    /**
     * dataSource tells which readout the subscribe or unsubscribe request concerned.
     */
    void onSubscriptionChangeStatus(Die die, Constants.DataSource dataSource, Exception exc);
}
