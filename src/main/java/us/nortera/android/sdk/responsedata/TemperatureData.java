package us.nortera.android.sdk.responsedata;

/**
 * temperature is in degrees Celsius.
 */
public class TemperatureData {
    public long timestamp;
    public float temperature;
}
