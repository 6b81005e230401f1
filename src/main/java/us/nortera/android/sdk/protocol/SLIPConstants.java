package us.nortera.android.sdk.protocol;

/**
 * Constants used in the SLIP protocol
 * 
 */
class SLIPConstants {

    /**
     * Framing bytes: SLIP_FRAME marks frame ends; inside a frame 0xc0 is sent as ESC ESC_FRAME and
     * 0xdb as ESC ESC_ESC.
     */
    static final int SLIP_FRAME = 0xc0;
    static final int ESC = 0xdb;
    static final int ESC_FRAME = 0xdc;
    static final int ESC_ESC = 0xdd;
    /**
     * Matches the -1 that InputStream.read returns at end of stream.
     */
    static final int NOTHING_TO_READ = -1;

}
