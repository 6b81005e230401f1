package us.nortera.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ShadowRadio;
import standin.StandInDie;
import standin.UnityMessages;

/**
 * Runs the bridge as the game does: DicePlusActivity, Wrapper.create and its calls, with the
 * game's messages read from the Unity stand-in and a stand-in die in range.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    static final int[] KEY = { 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0 };
    static final String ADDRESS = "00:11:22:AA:BB:01";

    ActivityController<DicePlusActivity> game;
    Wrapper wrapper;
    StandInDie die = new StandInDie(ADDRESS, KEY);
    private final UnityMessages unity = new UnityMessages();

    @Before
    public void launch() {
        // The radio and Unity message list are static and outlive a test, so both are reset before
        // each one.
        ShadowRadio.reset();
        synchronized (UnityPlayer.messages) {
            // Cleared under the list's own monitor.
            UnityPlayer.messages.clear();
        }
        // Granted before setup so the activity starts with the Bluetooth permissions it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        game = Robolectric.buildActivity(DicePlusActivity.class).setup();
    }

    @After
    public void destroy() {
        if (wrapper != null) {
            // Tests that destroy the wrapper themselves set it to null so it is not destroyed
            // twice.
            wrapper.destroy();
        }
    }

    /** Bluetooth on, the bridge created, and the die found by a scan. */
    void start() throws InterruptedException {
        ShadowRadio.turn(true);
        wrapper = Wrapper.create(game.get(), KEY);
        // Waits for Bluetooth to be reported on before the die is put in range and the scan
        // begins.
        await("onBluetoothStateChanged", "true");
        ShadowRadio.putInRange(die, -48);
        wrapper.startScan();
        await("onScanFinished", "false");
    }

    /** As start(), then connected to the die. */
    void connect() throws InterruptedException {
        start();
        wrapper.connect(ADDRESS);
        await("onConnectionEstablished", ADDRESS);
    }

    /**
     * Waits for the next message of that method to reach Unity, and gives its payload.
     */
    String await(String method) throws InterruptedException {
        // A null payload fails the test with the method name.
        String payload = unity.await(method);
        assertNotNull("Unity got no " + method, payload);
        return payload;
    }

    void await(String method, String payload) throws InterruptedException {
        assertEquals(method, payload, await(method));
    }

    /**
     * Waits a while, then checks that no message of that method came in the meantime.
     */
    void assertNone(String method) throws InterruptedException {
        // A message arriving later than this wait is not caught.
        Thread.sleep(300);
        for (String message : unity.unseen()) {
            assertFalse("Unity got " + message, message.startsWith(method + "("));
        }
    }
}
