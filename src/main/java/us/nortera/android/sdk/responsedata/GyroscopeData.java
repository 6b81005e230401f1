package us.nortera.android.sdk.responsedata;

/**
 * Gyroscope readout; no packet of the protocol carries one yet.
 */
public class GyroscopeData {
}
