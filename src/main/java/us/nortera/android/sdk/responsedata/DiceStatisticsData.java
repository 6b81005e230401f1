package us.nortera.android.sdk.responsedata;

/**
 * Counters the die keeps over its life; rolls holds one count per face.
 */
public class DiceStatisticsData {
    public long totalRolls;
    public long validRolls;
    public long timesAuthorized;
    public long chargingCycles;
    public long chargingTime;
    public long connectedTime;
    public long rollTime;
    public long wakeupCount;
    /**
     * statisticsCountTheDiesRolls reads these counts face 1 first.
     */
    public long[] rolls;
}
