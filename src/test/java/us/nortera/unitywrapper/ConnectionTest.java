package us.nortera.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import standin.ShadowRadio;
import standin.StandInDie;
import us.nortera.android.sdk.DiceController;

/**
 * The bridge's start, scan, bonded dice, connect and disconnect, with their error paths.
 */
public class ConnectionTest extends BridgeTestBase {

    @Test
    public void reportsBluetoothStateAtCreateAndOnEveryChange() throws Exception {
        wrapper = Wrapper.create(game.get(), KEY);
        assertTrue(wrapper.isValid());
        await("onBluetoothStateChanged", "false");
        // With the radio off, create asks the activity to start the system request to turn
        // Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());

        ShadowRadio.turn(true);
        await("onBluetoothStateChanged", "true");
        ShadowRadio.turn(false);
        await("onBluetoothStateChanged", "false");

        wrapper.destroy();
        // Cleared after destroying so the @After step does not destroy the same wrapper again.
        wrapper = null;
        assertFalse(Wrapper.create(null, KEY).isValid());
    }

    @Test
    public void scanReportsTheDiceInRangeOnly() throws Exception {
        ShadowRadio.turn(true);
        wrapper = Wrapper.create(game.get(), KEY);
        ShadowRadio.putInRange(die, -48);
        ShadowRadio.putInRange("00:11:22:AA:BB:02", "Headphones", -60);

        assertTrue(wrapper.startScan());
        await("onScanStarted", "");
        await("onNewDie", ADDRESS + "#-48");
        await("onScanFinished", "false");
        // assertNone waits 300 ms, so this also shows that the headphones and a second sighting of
        // the die never arrive.
        assertNone("onNewDie");

        wrapper.stopScan();
        // Stopping after the scan has finished still sends onScanFinished with false.
        await("onScanFinished", "false");
    }

    @Test
    public void startScanAnswersFalseWithBluetoothOff() throws Exception {
        wrapper = Wrapper.create(game.get(), KEY);
        ShadowRadio.putInRange(die, -48);
        // No scan starts with the radio off, so the die in range is never reported.
        assertFalse(wrapper.startScan());
        assertNone("onNewDie");
    }

    @Test
    public void bondedDiceAreListedWithoutOtherDevices() throws Exception {
        ShadowRadio.turn(true);
        wrapper = Wrapper.create(game.get(), KEY);
        ShadowRadio.bond(ADDRESS, StandInDie.NAME);
        ShadowRadio.bond("00:11:22:AA:BB:03", StandInDie.NAME);
        ShadowRadio.bond("00:11:22:AA:BB:02", "Headphones");

        // getBoundedDice joins addresses with '#'; they are compared as sets, so their order does
        // not matter, and the bonded headphones must be absent.
        assertEquals(new HashSet<>(Arrays.asList(ADDRESS, "00:11:22:AA:BB:03")),
                new HashSet<>(Arrays.asList(wrapper.getBoundedDice().split("#"))));
    }

    @Test
    public void connectsAndGivesWhatTheDieReported() throws Exception {
        start();
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
        wrapper.connect(ADDRESS);
        await("onConnectionEstablished", ADDRESS);

        assertTrue(wrapper.hasConnectionEstabilished(ADDRESS));
        assertEquals("3", wrapper.getModelNumber(ADDRESS));
        assertEquals("1.2.300", wrapper.getSoftwareVersion(ADDRESS));
        assertEquals("2.1", wrapper.getHardwareVersion(ADDRESS));
        assertEquals("0", wrapper.getStatus(ADDRESS));
        assertTrue(wrapper.getUID(ADDRESS).matches("[0-9a-f]{8}-[0-9a-f]{8}-[0-9a-f]{8}"));
        assertEquals("6", wrapper.getLedCount(ADDRESS));
        assertEquals("6", wrapper.getFaceCount(ADDRESS));
    }

    @Test
    public void aWrongKeyFailsWithCodeZero() throws Exception {
        die = new StandInDie(ADDRESS, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });
        start();
        wrapper.connect(ADDRESS);
        // A die holding a key other than KEY fails with code 0 and leaves no connection.
        assertTrue(await("onConnectionFailed").startsWith(ADDRESS + "#0#error:"));
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
    }

    @Test
    public void aDieOutOfReachFailsWithCodeZero() throws Exception {
        ShadowRadio.turn(true);
        wrapper = Wrapper.create(game.get(), KEY);
        // Bonded but never put in range, so the address is known without a scan yet nothing
        // answers it.
        ShadowRadio.bond(ADDRESS, StandInDie.NAME);
        assertEquals(ADDRESS, wrapper.getBoundedDice());

        wrapper.connect(ADDRESS);
        assertTrue(await("onConnectionFailed").startsWith(ADDRESS + "#0#error:"));
    }

    @Test
    public void aDieThatStopsAnsweringFailsWithCodeZero() throws Exception {
        die.setAnswering(false);
        start();
        wrapper.connect(ADDRESS);
        assertTrue(await("onConnectionFailed").startsWith(ADDRESS + "#0#error:"));
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
    }

    @Test
    public void anUnsupportedFirmwareFailsWithCodeOne() throws Exception {
        // One major version above the highest supported gives code 1.
        die.setSoftwareMajorVersion(DiceController.getMaxSupportedMajorSoftwareVersion().getMajor() + 1);
        start();
        wrapper.connect(ADDRESS);
        assertTrue(await("onConnectionFailed").startsWith(ADDRESS + "#1#error:"));
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
    }

    @Test
    public void anUnknownAddressGivesNothing() throws Exception {
        start();
        wrapper.connect("00:11:22:AA:BB:09");
        // An address never seen gives no failure message and empty answers from the getters.
        assertNone("onConnectionFailed");
        assertEquals("", wrapper.getModelNumber("00:11:22:AA:BB:09"));
        assertEquals("", wrapper.getSoftwareVersion("00:11:22:AA:BB:09"));
        assertFalse(wrapper.hasConnectionEstabilished("00:11:22:AA:BB:09"));
    }

    private void assertLinkEnds() throws InterruptedException {
        for (int i = 0; i < 100 && die.isLinked(); i++) {
            Thread.sleep(20);
        }
        assertFalse(die.isLinked());
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
    }

    @Test
    public void disconnectEndsTheLink() throws Exception {
        connect();
        wrapper.disconnect(ADDRESS);
        await("onConnectionLost", ADDRESS);
        assertLinkEnds();
        // The loss is reported once.
        assertNone("onConnectionLost");
    }

    @Test
    public void disconnectAllEndsTheLink() throws Exception {
        connect();
        wrapper.disconnectAll();
        await("onConnectionLost", ADDRESS);
        assertLinkEnds();
    }

    @Test
    public void destroyEndsTheLink() throws Exception {
        connect();
        wrapper.destroy();
        await("onConnectionLost", ADDRESS);
        assertLinkEnds();
        // Already destroyed, so @After must skip it.
        wrapper = null;
    }

    @Test
    public void stoppingTheActivityEndsTheLink() throws Exception {
        connect();
        // Stopping the activity alone ends the link, with no wrapper call.
        game.stop();
        await("onConnectionLost", ADDRESS);
        assertLinkEnds();
    }

    @Test
    public void aLinkTheDieDropsIsReportedLost() throws Exception {
        connect();
        // Here the die ends the link, and the bridge still reports the loss.
        die.dropLink();
        await("onConnectionLost", ADDRESS);
        assertFalse(wrapper.hasConnectionEstabilished(ADDRESS));
    }
}
