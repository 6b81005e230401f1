package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * A persistent storage value; getData gives its bytes as they are written to the die.
 */
public interface Value
{
	ByteBuffer getData();
}
