package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ShadowRadio;
import standin.StandInDie;
import standin.UnityMessages;
import us.nortera.unitywrapper.DicePlusActivity;
import us.nortera.unitywrapper.Wrapper;

/**
 * The game's part, on the Robolectric host: it launches the activity, starts the bridge, finds a
 * stand-in die by scanning, connects to it, reads its information, subscribes to its rolls, rolls
 * it twice, disconnects and stops. Every message that reaches Unity is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The wrapper and the die are given the same key, since the handshake answers the die's
     * challenge from it.
     */
    private static final int[] DEVELOPER_KEY = { 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0 };

    private final UnityMessages unity = new UnityMessages();

    /** Waits for the next message of that method to reach Unity, and gives its payload. */
    private String await(String method) throws InterruptedException {
        // A null payload means no such message came; failing here stops later steps from acting on
        // a die that never appeared.
        String payload = unity.await(method);
        if (payload == null) {
            throw new AssertionError("Unity got no " + method);
        }
        return payload;
    }

    @Test
    public void run() throws Exception {
        // Clears radio state from an earlier run before any device is put in range.
        ShadowRadio.reset();
        // Granted before the wrapper scans or connects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowRadio.turn(true);

        ActivityController<DicePlusActivity> game = Robolectric.buildActivity(DicePlusActivity.class).setup();
        Wrapper wrapper = Wrapper.create(game.get(), DEVELOPER_KEY);

        StandInDie die = new StandInDie("00:11:22:AA:BB:01", DEVELOPER_KEY);
        ShadowRadio.putInRange(die, -48);
        ShadowRadio.putInRange("00:11:22:AA:BB:02", "Headphones", -60);

        System.out.println("startScan: " + wrapper.startScan());
        // The part before the first '#' is the address that names the die in every later call.
        String found = await("onNewDie").split("#")[0];
        // The scan has to finish before the connect starts.
        await("onScanFinished");

        wrapper.connect(found);
        await("onConnectionEstablished");
        System.out.println("hasConnectionEstabilished: " + wrapper.hasConnectionEstabilished(found));
        System.out.println("model " + wrapper.getModelNumber(found) + ", software " + wrapper.getSoftwareVersion(found)
                + ", hardware " + wrapper.getHardwareVersion(found) + ", status " + wrapper.getStatus(found)
                + ", uid " + wrapper.getUID(found) + ", LEDs " + wrapper.getLedCount(found)
                + ", faces " + wrapper.getFaceCount(found));

        wrapper.subscribeRolls(found);
        // The die rolls only after the subscription is confirmed, so neither roll is sent before
        // there is someone to receive it.
        await("onSubscriptionChangeStatus");
        die.roll(4);
        await("onRoll");
        die.roll(6);
        await("onRoll");

        // Waiting for onConnectionLost before stopping the activity and destroying the wrapper.
        wrapper.disconnect(found);
        await("onConnectionLost");
        game.stop();
        wrapper.destroy();
    }
}
