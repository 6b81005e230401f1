/*
 * Turns the payload of a statistics read into a DiceStatisticsData, then reports it once the read
 * response's status is known. The factory builds and decodes a packet in one call.
 * handleReadResponse later passes on the decoded statistics, or a DieCommunicationException
 * carrying the status.
 */
package us.nortera.android.sdk.protocol.payload.readonly;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;

/**
 * Decodes the die statistics: eight counters (total rolls, valid rolls, times authorized,
 * charging cycles, charging time, connected time, roll time, wake-ups), then one roll count per
 * face of the die, each a 4-byte little-endian unsigned value.
 */
public class DiceStatisticsPacket extends DataPacket {

    /**
     * Registered in DiceController under UUIDs.DiceStats.
     */
    public static final DataPacketFactory<DiceStatisticsPacket> CREATOR = new DataPacketFactory<DiceStatisticsPacket>() {

        @Override
        public DiceStatisticsPacket readPacket(Die die, byte[] b) {
            DiceStatisticsPacket ret = new DiceStatisticsPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public DiceStatisticsPacket getInstance() {
            return new DiceStatisticsPacket();
        }
    };

    private DiceStatisticsData stats;

    private static long readCounter(ByteBuffer buf) {
        // Masking with 0xFFL stops bytes above 0x7F from sign-extending. Example: 10 27 00 00
        // gives 10000, and FF FF FF FF gives 4294967295, which fits in a long.
        return (buf.get() & 0xFFL) | ((buf.get() & 0xFFL) << 8) |
                ((buf.get() & 0xFFL) << 16) | ((buf.get() & 0xFFL) << 24);
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        // A payload shorter than 32 bytes plus four per face throws BufferUnderflowException. A
        // six-faced die needs 56 bytes.
        ByteBuffer buf = ByteBuffer.wrap(b);

        DiceStatisticsData tmp = new DiceStatisticsData();
        tmp.totalRolls = readCounter(buf);
        tmp.validRolls = readCounter(buf);
        tmp.timesAuthorized = readCounter(buf);
        tmp.chargingCycles = readCounter(buf);
        tmp.chargingTime = readCounter(buf);
        tmp.connectedTime = readCounter(buf);
        tmp.rollTime = readCounter(buf);
        tmp.wakeupCount = readCounter(buf);

        // The number of per-face counters comes from the die, not the payload; zero faces gives an
        // empty array.
        tmp.rolls = new long[die.getFaceCount()];
        for (int i = 0; i < tmp.rolls.length; i++) {
            tmp.rolls[i] = readCounter(buf);
        }

        // Assigned only after every counter has been read.
        stats = tmp;

        // Returns the buffer positioned just after the last counter.
        return buf;
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // Status 0 means success; any other value is passed on inside the exception.
        if (status == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersDiceStats(die, stats, null);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersDiceStats(die, null, new DieCommunicationException("Read failed", status));
        }
    }
}
