/*
 * One keyframe of an LED sequence, holding flags, an RGB colour and a duration, serialized as 6
 * bytes.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

public class NLedKeyframe {
	/**
	 * These values are bits combined into flags. KFRAME_MODE is 0xC, covering the INTERPOLATE_RGB
	 * (4) and KEEP (8) bits.
	 */
	public static final int KFRAME_NORMAL = 0;
	public static final int KFRAME_START = 1;
	public static final int KFRAME_END = 2;
	public static final int KFRAME_INTERPOLATE_RGB = 4;
	public static final int KFRAME_KEEP = 8;
	public static final int KFRAME_MODE = 0xC;
	
	public int flags;
	public int r;
	public int g;
	public int b;
	public int duration;
	
	public NLedKeyframe(int flags, int r, int g, int b,
			int duration) {
		super();
		this.flags = flags;
		this.r = r;
		this.g = g;
		this.b = b;
		this.duration = duration;
	}
	public ByteBuffer getData()
	{
		ByteBuffer data = ByteBuffer.allocate(getDataLength());
		// flags, r, g and b are each cut to their low byte, so 256 becomes 0. The duration keeps
		// its low 16 bits, little-endian, so 1000 (0x03E8) becomes E8 03.
		data.put((byte)flags);
		data.put((byte)r);
		data.put((byte)g);
		data.put((byte)b);
		data.put((byte)(duration & 0x000000FF));
		data.put((byte)((duration & 0x0000FF00) >> 8));
		return data;
	}
	public int getDataLength()
	{
		return 1 + 1 + 1 + 1 + 2;
	}
}
