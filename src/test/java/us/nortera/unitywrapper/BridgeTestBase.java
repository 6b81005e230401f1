package us.nortera.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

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
    private int seen;

    @Before
    public void launch() {
        ShadowRadio.reset();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        game = Robolectric.buildActivity(DicePlusActivity.class).setup();
    }

    @After
    public void destroy() {
        if (wrapper != null) {
            wrapper.destroy();
        }
    }

    /** Bluetooth on, the bridge created, and the die found by a scan. */
    void start() throws InterruptedException {
        ShadowRadio.turn(true);
        wrapper = Wrapper.create(game.get(), KEY);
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
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                while (seen < UnityPlayer.messages.size()) {
                    String message = UnityPlayer.messages.get(seen++);
                    if (message.startsWith(method + "(")) {
                        return message.substring(method.length() + 1, message.length() - 1);
                    }
                }
                UnityPlayer.messages.wait(10);
            }
        }
        fail("Unity got no " + method);
        return null;
    }

    void await(String method, String payload) throws InterruptedException {
        assertEquals(method, payload, await(method));
    }

    /**
     * Waits a while, then checks that no message of that method came in the meantime.
     */
    void assertNone(String method) throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages.subList(seen, UnityPlayer.messages.size())) {
                if (message.startsWith(method + "(")) {
                    fail("Unity got " + message);
                }
            }
        }
    }
}
