package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DataPacket;

/**
 * Builds the payload that follows the opcode and UUID header; getInstance gives an empty payload
 * for handlers when there is no data to read.
 */
public interface DataPacketFactory<DataType extends DataPacket> {
    /**
     * Reads the data from the incoming buffer.
     * 
     * @param die
     *            The die from which the data came
     * @param d
     *            The incoming buffer
     * @return The constructed payload object
     */
    DataType readPacket(Die die, byte[] d);

    /**
     * Creates a payload object without reading any data.
     * 
     * @return The payload object
     */
    DataType getInstance();

}
