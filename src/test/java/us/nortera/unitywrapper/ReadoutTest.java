package us.nortera.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import us.nortera.android.sdk.protocol.constants.Constants.AccelerometerReadoutType;
import us.nortera.android.sdk.protocol.constants.Constants.DataSource;
import us.nortera.android.sdk.protocol.constants.Constants.LedAnimationType;
import us.nortera.android.sdk.protocol.constants.Constants.MagnetometerReadoutType;
import us.nortera.android.sdk.protocol.constants.Constants.PowerMode;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimationPacket;

/**
 * Readouts, configured readouts, LED animations, die mode and sleep, statistics.
 */
public class ReadoutTest extends BridgeTestBase {
    /**
     * Matches the '#' and digits of a timestamp field, whose value the tests do not fix.
     */
    private static final String TIME = "#\\d+";

    /**
     * Lets the wrapper's subscribe and unsubscribe methods, which take an address, be passed as
     * method references.
     */
    private interface Call {
        void on(String address);
    }

    /**
     * Subscribed, the die's action reaches Unity as the message; unsubscribed, nothing does.
     */
    private void readout(Call subscribe, Call unsubscribe, DataSource source, Runnable action,
            String method, String values) throws Exception {
        subscribe.on(ADDRESS);
        // A status ending in '#' with nothing after it means success; a refusal carries error:
        // text there.
        await("onSubscriptionChangeStatus", ADDRESS + "#" + source.index() + "#");
        action.run();
        String payload = await(method);
        // String.matches needs the whole payload to match; the address holds no regex
        // metacharacters, so it can lead the pattern as is.
        assertTrue(method + ": " + payload, payload.matches(ADDRESS + values));

        unsubscribe.on(ADDRESS);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + source.index() + "#");
        action.run();
        assertNone(method);
    }

    @Test
    public void eachSubscribedSourceReachesUnityUntilUnsubscribed() throws Exception {
        connect();
        // Fields after the timestamp: a duration of any digits, the face rolled, then 0.
        readout(wrapper::subscribeRolls, wrapper::unsubscribeRolls, DataSource.DATA_SOURCE_ROLL,
                () -> die.roll(5), "onRoll", TIME + "#\\d+#5#0");
        readout(wrapper::subscribeFaceReadouts, wrapper::unsubscribeFaceReadouts, DataSource.DATA_SOURCE_FACE,
                () -> die.roll(2), "onFaceReadout", TIME + "#2");
        readout(wrapper::subscribeTapReadouts, wrapper::unsubscribeTapReadouts, DataSource.DATA_SOURCE_TAP,
                () -> die.tap(12, -300, 7), "onTapReadout", TIME + "#12#-300#7");
        // 0b101 is mask 5; the change field may read 5 or 0, and both are accepted.
        readout(wrapper::subscribeTouchReadouts, wrapper::unsubscribeTouchReadouts, DataSource.DATA_SOURCE_TOUCH,
                () -> die.touch(0b101), "onTouchReadout", TIME + "#5#(5|0)");
        // 0b11 gives 255 on the first two of the six readouts and 0 on the rest.
        readout(wrapper::subscribeProximityReadouts, wrapper::unsubscribeProximityReadouts, DataSource.DATA_SOURCE_CAPACITIVE,
                () -> die.touch(0b11), "onProximityReadout", TIME + "#255#255#0#0#0#0");
        readout(wrapper::subscribeAccelerometerReadouts, wrapper::unsubscribeAccelerometerReadouts, DataSource.DATA_SOURCE_ACCELEROMETER,
                () -> die.move(100, -200, 980), "onAccelerometerReadout", TIME + "#100#-200#980#1");
        readout(wrapper::subscribeMagnetometerReadouts, wrapper::unsubscribeMagnetometerReadouts, DataSource.DATA_SOURCE_MAGNETOMETER,
                () -> die.turn(0, 0, 0, 30, -40, 50), "onMagnetometerReadout", TIME + "#30#-40#50#1");
        readout(wrapper::subscribeOrientationReadouts, wrapper::unsubscribeOrientationReadouts, DataSource.DATA_SOURCE_ORIENTATION,
                () -> die.turn(10, -20, 300, 0, 0, 0), "onOrientationReadout", TIME + "#10#-20#300");
        readout(wrapper::subscribeTemperatureReadouts, wrapper::unsubscribeTemperatureReadouts, DataSource.DATA_SOURCE_TEMPERATURE,
                () -> die.warm(-15), "onTemperatureReadout", TIME + "#-1.5");
        // The battery message carries no timestamp field, so TIME is left out.
        readout(wrapper::subscribeBatteryState, wrapper::unsubscribeBatteryState, DataSource.DATA_SOURCE_BATTERY_LEVEL,
                () -> die.charge(8, true), "onBatteryState", "#1#8#1");
        readout(wrapper::subscribeLedState, wrapper::unsubscribeLedState, DataSource.DATA_SOURCE_LED_STATE,
                () -> die.roll(3), "onLedState", TIME + "#4#" + LedAnimationType.ANIMATION_ROLL_OK.index() + "#0");
        // The power mode change is caused by the wrapper's own sleep call, not by the die.
        readout(wrapper::subscribePowerMode, wrapper::unsubscribePowerMode, DataSource.DATA_SOURCE_POWER_MODE,
                () -> wrapper.sleep(ADDRESS), "onPowerMode", TIME + "#" + PowerMode.POWER_MODE_SLEEP.index());
    }

    @Test
    public void configuredReadoutsFollowTheConfiguration() throws Exception {
        connect();
        wrapper.subscribeAndConfigureAccelerometerReadouts(ADDRESS, 50, AccelerometerReadoutType.ACCELEROMETER_READOUT_RAW
                | AccelerometerReadoutType.ACCELEROMETER_READOUT_LOW_PASS | AccelerometerReadoutType.ACCELEROMETER_READOUT_HIGH_PASS);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + DataSource.DATA_SOURCE_ACCELEROMETER.index() + "#");
        die.move(400, 0, -400);
        // With three readout types on, one move gives three messages in flag order 1, 2, 4: raw
        // 400, low pass 100 and high pass 300, the last two summing to the raw value.
        assertTrue(await("onAccelerometerReadout").matches(ADDRESS + TIME + "#400#0#-400#1"));
        assertTrue(await("onAccelerometerReadout").matches(ADDRESS + TIME + "#100#0#-100#2"));
        assertTrue(await("onAccelerometerReadout").matches(ADDRESS + TIME + "#300#0#-300#4"));

        wrapper.subscribeAndConfigureMagnetometerReadouts(ADDRESS, 50, MagnetometerReadoutType.MAGNETOMETER_READOUT_LOW_PASS);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + DataSource.DATA_SOURCE_MAGNETOMETER.index() + "#");
        die.turn(0, 0, 0, 80, 0, 0);
        // One type configured gives one message: low pass turns 80 into 20, the same quarter as
        // 400 into 100 above.
        assertTrue(await("onMagnetometerReadout").matches(ADDRESS + TIME + "#20#0#0#2"));
        assertNone("onMagnetometerReadout");

        wrapper.subscribeAndConfigureOrientationReadouts(ADDRESS, 20);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + DataSource.DATA_SOURCE_ORIENTATION.index() + "#");
        wrapper.subscribeAndConfigureProximityReadouts(ADDRESS, 20);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + DataSource.DATA_SOURCE_CAPACITIVE.index() + "#");
        // Both orientation and proximity are subscribed; only the orientation message is checked.
        die.turn(1, 2, 3, 0, 0, 0);
        assertTrue(await("onOrientationReadout").matches(ADDRESS + TIME + "#1#2#3"));
    }

    @Test
    public void aConfigurationTheDieRefusesCarriesTheError() throws Exception {
        connect();
        // With 0 as the first value the die refuses with status 5, and the subscription does not
        // take effect.
        wrapper.subscribeAndConfigureAccelerometerReadouts(ADDRESS, 0, AccelerometerReadoutType.ACCELEROMETER_READOUT_RAW);
        await("onSubscriptionChangeStatus", ADDRESS + "#" + DataSource.DATA_SOURCE_ACCELEROMETER.index()
                + "#error:Subscribtion configuration change failed: Status: 5");
        die.move(1, 2, 3);
        assertNone("onAccelerometerReadout");
    }

    @Test
    public void ledAnimationsReachTheDieAsBuilt() throws Exception {
        connect();
        wrapper.subscribeLedState(ADDRESS);
        await("onSubscriptionChangeStatus");

        // LED_1 | LED_6 reaches the die as mask 33, and the 400 given after 100 is recorded as a
        // 100 step then a 300 step.
        wrapper.runBlinkAnimation(ADDRESS, NLedAnimationPacket.LED_1 | NLedAnimationPacket.LED_6, 2, 255, 0, 10, 100, 400, 3);
        await("onRunLedAnimationStatus", ADDRESS + "#");
        assertTrue(await("onLedState").matches(ADDRESS + TIME + "#33#256#0"));
        assertEquals("256 2 3 mask 33 [1,255,0,10,100] [2,0,0,0,300]", die.lastAnimation());

        wrapper.runFadeAnimation(ADDRESS, NLedAnimationPacket.LED_ALL, 1, 0, 0, 255, 500, 1000);
        await("onRunLedAnimationStatus", ADDRESS + "#");
        // LED_ALL gives mask 63.
        assertEquals("256 1 1 mask 63 [5,0,0,255,500] [4,0,0,0,500] [2,0,0,0,1000]", die.lastAnimation());

        wrapper.runStandardAnimation(ADDRESS, NLedAnimationPacket.LED_ALL, 1, LedAnimationType.ANIMATION_ROLL_FAILED.index());
        await("onRunLedAnimationStatus", ADDRESS + "#");
        assertEquals("5 1 1 mask 63", die.lastAnimation());

        // 2 is not accepted as a standard animation here: no status arrives and the die still
        // holds the previous animation.
        wrapper.runStandardAnimation(ADDRESS, NLedAnimationPacket.LED_ALL, 1, 2);
        assertNone("onRunLedAnimationStatus");
        assertEquals("5 1 1 mask 63", die.lastAnimation());
    }

    @Test
    public void theDieFollowsItsModeAndSleeps() throws Exception {
        connect();
        wrapper.subscribeLedState(ADDRESS);
        await("onSubscriptionChangeStatus");
        wrapper.setMode(ADDRESS, 1);
        await("onSetModeStatus", ADDRESS + "#");
        // In mode 1 a roll gives no LED state message; mode 0 brings it back.
        die.roll(1);
        assertNone("onLedState");
        wrapper.setMode(ADDRESS, 0);
        await("onSetModeStatus", ADDRESS + "#");
        die.roll(1);
        await("onLedState");
        // Mode 7 gets no status message at all.
        wrapper.setMode(ADDRESS, 7);
        assertNone("onSetModeStatus");

        wrapper.sleep(ADDRESS);
        await("onSleepStatus", ADDRESS + "#");
    }

    @Test
    public void statisticsCountTheDiesRolls() throws Exception {
        connect();
        die.roll(2);
        die.roll(6);
        die.roll(2);
        wrapper.getDiceStatistics(ADDRESS);
        String[] stats = await("onDiceStatistics").split("#");
        assertEquals(ADDRESS, stats[0]);
        assertEquals("3", stats[1]);
        assertEquals("3", stats[2]);
        assertEquals("1", stats[3]);
        // Of the six per-face counts in fields 9 to 14, face 2 counts two rolls and face 6 one.
        assertEquals("0 2 0 0 0 1", String.join(" ", java.util.Arrays.copyOfRange(stats, 9, 15)));
    }
}
