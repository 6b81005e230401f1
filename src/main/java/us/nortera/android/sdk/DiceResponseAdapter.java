/*
 * Implements DiceResponseListener with empty callback bodies, so a subclass overrides only the die
 * responses it cares about and every other notification is ignored. Each callback receives the Die
 * that produced the event. Most callbacks also carry a typed response object and an Exception,
 * while the persistent storage callbacks pass request IDs, handles or plain values instead.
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

public class DiceResponseAdapter implements DiceResponseListener {
    @Override
    public void onSetModeStatus(Die die, Exception exc) {

    }

    @Override
    public void onRunLedAnimationStatus(Die die, Exception exc) {

    }

    @Override
    public void onDiceStatistics(Die die, DiceStatisticsData responseData, Exception exc) {

    }

    /**
     * Three overloads share this name and differ only in value type (String, Vector3, int).
     * Overriding one does not catch reads delivered through the others, so override each type the
     * caller expects.
     */
    @Override
    public void onPStorageValueRead(Die die, int requestID, String value) {

    }

    @Override
    public void onPStorageValueRead(Die die, int requestID, Vector3 value) {

    }

    @Override
    public void onPStorageValueRead(Die die, int requestID, int value) {

    }

    /**
     * Signals that the persistent storage link is ready and carries only the die, with no payload
     * or exception.
     */
    @Override
    public void onPStorageCommunicationInitialized(Die die) {

    }

    @Override
    public void onPStorageOperationFailed(Die die, Exception exc) {

    }

    @Override
    public void onPStorageValueWrite(Die die, int handle) {

    }

    @Override
    public void onFaceReadout(Die die, FaceData faceResponseData, Exception exc) {

    }

    @Override
    public void onRoll(Die die, RollData rollResponseData, Exception exc) {

    }

    @Override
    public void onAccelerometerReadout(Die die, AccelerometerData responseData, Exception exc) {

    }

    @Override
    public void onMagnetometerReadout(Die die, MagnetometerData responseData, Exception exc) {

    }

    @Override
    public void onOrientationReadout(Die die, OrientationData responseData, Exception exc) {

    }

    @Override
    public void onTemperatureReadout(Die die, TemperatureData responseData, Exception exc) {

    }

    @Override
    public void onProximityReadout(Die die, ProximityData responseData, Exception exc) {

    }

    @Override
    public void onTapReadout(Die die, TapData responseData, Exception exc) {

    }

    @Override
    public void onTouchReadout(Die die, TouchData responseData, Exception exc) {

    }

    /**
     * Unlike the other readouts, battery data arrives as separate arguments rather than a wrapped
     * response object: a BatteryState constant plus capacity and charging values.
     */
    @Override
    public void onBatteryState(Die die, Constants.BatteryState responseData, int capacity, boolean charging, Exception exc) {

    }

    @Override
    public void onPowerMode(Die die, PowerModeData responseData, Exception exc) {

    }

    @Override
    public void onLedState(Die die, LedStateData responseData, Exception exc) {

    }

    @Override
    public void onSleepStatus(Die die, Exception exc) {

    }

    @Override
    public void onPStorageReset(Die die, Exception exc) {

    }

    /**
     * Receives the Constants.DataSource whose subscription changed, so one override can tell apart
     * changes for different data sources.
     */
    @Override
    public void onSubscriptionChangeStatus(Die die, Constants.DataSource dataSource, Exception exc) {

    }
}
