/*
 * Hand-built byte frames go through SLIP streams, and the test checks both the bytes written and
 * what reaches a registered listener. The listener appends each callback's data to one list, so
 * assertions read results by arrival order. Registration goes through static DiceController
 * methods, so the listener is removed after every test to keep it out of later ones.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.config.AccelerometerConfigurationPacket;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.RollData;

/**
 * The wire rules: SLIP framing both ways, the packet and payload tables, and
 * the authentication key answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final Die die = new Die(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:01"), (short) 0);
    private final List<Object> heard = new ArrayList<Object>();
    private final DiceResponseListener listener = new DiceResponseAdapter() {
        @Override
        public void onRoll(Die die, RollData data, Exception exc) {
            heard.add(data);
        }

        @Override
        public void onDiceStatistics(Die die, DiceStatisticsData data, Exception exc) {
            // Only the message is kept: the one statistics frame below is a refusal, so exc is not
            // null here.
            heard.add(exc.getMessage());
        }

        @Override
        public void onSubscriptionChangeStatus(Die die, Constants.DataSource source, Exception exc) {
            // Two entries per call, the source then the error, which is null for a granted
            // subscription.
            heard.add(source);
            heard.add(exc);
        }
    };

    /**
     * Keeps the low eight bits of each int, so tests can write bytes as unsigned literals such as
     * 0xC0.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @After
    public void unregister() {
        DiceController.unregisterDiceResponseListener(listener);
    }

    @Test
    public void aRequestGoesOutAsOneFrameWithFrameAndEscapeBytesEscaped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SLIPOutputStream(out).writePacket(new WriteRequest(UUIDs.SensorAccelerometerConfig,
                new AccelerometerConfigurationPacket(0xDBC0, 1)));
        // 0xC0 opens and closes the frame; inside it 0xDBC0 goes out low byte first, its 0xC0
        // escaped as DB DC and its 0xDB as DB DD, as SLIP requires.
        assertArrayEquals(bytes(0xC0, 0x01, 0x08, 0x02, 0xDB, 0xDC, 0xDB, 0xDD, 0x01, 0xC0), out.toByteArray());
    }

    @Test
    public void responsesReachTheirPayloadsAndListeners() throws Exception {
        DiceController.registerDiceResponseListener(listener);
        die.setFaceCount(6);
        // In the last full frame, FF 01 after the leading byte reads low byte first as the UUID
        // 0x1FF asserted below. In the roll frame DB DC DB DD 00 00 unescapes to the timestamp
        // 0xDBC0, and E8 03 gives the duration 1000.
        SLIPInputStream in = new SLIPInputStream(new ByteArrayInputStream(bytes(
                // a roll notification whose timestamp holds both escaped bytes
                0xC0, 0x07, 0x01, 0x01, 0xDB, 0xDC, 0xDB, 0xDD, 0x00, 0x00, 0xE8, 0x03, 0x00, 0x04, 0xC0,
                // a statistics read the die refused with status 3
                0xC0, 0x04, 0x0B, 0x01, 0x03, 0xC0,
                // a subscription to taps, granted
                0xC0, 0x06, 0x08, 0x01, 0x00, 0xC0,
                // a notification of a UUID no payload is registered for
                0xC0, 0x07, 0xFF, 0x01, 0x01, 0xC0,
                // a frame cut off by the end of the stream
                0xC0, 0x07, 0x01)));
        // The roll, the refused read and the granted subscription are handled in stream order,
        // filling heard in that order.
        for (int i = 0; i < 3; i++) {
            in.readPacket(die, DiceController.getReaders()).handle(die);
        }
        // A UUID with no registered payload still yields a packet; handling it adds nothing to
        // heard, as the size check shows.
        DicePacket unknown = in.readPacket(die, DiceController.getReaders());
        assertEquals(0x1FF, unknown.getUUID());
        unknown.handle(die);
        // The end of the stream ends the read, on another thread in case it spins instead.
        Future<DicePacket> cut = Executors.newSingleThreadExecutor().submit(() -> in.readPacket(die, DiceController.getReaders()));
        // Future.get wraps what the read threw in ExecutionException; a read still running after
        // five seconds gives a TimeoutException instead and fails this check.
        assertTrue(assertThrows(ExecutionException.class, () -> cut.get(5, TimeUnit.SECONDS)).getCause() instanceof EOFException);

        RollData roll = (RollData) heard.get(0);
        assertEquals(0xDBC0, roll.timestamp);
        assertEquals(1000, roll.duration);
        assertEquals(4, roll.face);
        assertEquals("Read failed: Status: 3", heard.get(1));
        assertEquals(Constants.DataSource.DATA_SOURCE_TAP, heard.get(2));
        assertNull(heard.get(3));
        // Four entries: the roll, the refusal message, and the subscription's source and null
        // error; neither the unknown UUID nor the cut frame adds one.
        assertEquals(4, heard.size());
    }

    @Test
    public void theKeyAnswersTheChallengeFromTheDeveloperKey() {
        // The key is set before the response to the challenge 0x00010001 is built.
        DiceController.initiate(new int[] { 1, 0, 0, 0, 0, 0, 0, 0x80 });
        // One step of each register: the challenge register shifts, the key register feeds back.
        assertArrayEquals(bytes(0x02, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0xD0),
                DiceController.generateAuthenticationResponsePacket(0x00010001).getData().array());

        // A high half with its top bit set counts 0x8000 key steps: twice 0x4000 steps.
        int[] key = { 1, 0, 0, 0, 0, 0, 0, 0x80 };
        int[] twice = Authentication.challenge_key(Authentication.challenge_key(key, 0x40000000), 0x40000000);
        assertArrayEquals(Arrays.copyOfRange(twice, 4, 8),
                Arrays.copyOfRange(Authentication.challenge_key(key, 0x80000000), 4, 8));
    }
}
