/*
 * Derives an eight-byte response from eight input values and a 32-bit challenge using two 32-bit
 * shift registers. The register built from entries 4..7 steps once per unit of the challenge's
 * upper 16 bits. The register built from entries 0..3 steps once per unit of the lower 16 bits.
 */
package us.nortera.android.sdk;

/**
 * Class for handling authentication stuff
 *
 */
class Authentication {

    private static boolean debug = false;

    /**
     * Shifts left by one bit and, when the bit shifted out was set, XORs in the feedback mask;
     * e.g. 0x80000001 becomes 0x00000002 ^ 0xd0000001 = 0xd0000003, while 0x00000001 simply
     * becomes 0x00000002.
     */
    private static int lfsr(int reg) {
        if ((reg & 0x80000000) != 0) {
            return (reg << 1) ^ 0xd0000001;
        }
        return reg << 1;
    }

    /**
     * Needs v to hold at least eight entries and reads only the first eight into a new array, so v
     * itself is unchanged; a challenge of 0 returns that masked copy as is.
     */
    static int[] challenge_key(int[] v, int challenge) {

        int[] value = new int[8];

        for (int x = 0; x < value.length; x++) {
            value[x] = v[x];
        }

        // Remove sign
        value[0] = value[0] & 0xFF;
        value[1] = value[1] & 0xFF;
        value[2] = value[2] & 0xFF;
        value[3] = value[3] & 0xFF;

        value[4] = value[4] & 0xFF;
        value[5] = value[5] & 0xFF;
        value[6] = value[6] & 0xFF;
        value[7] = value[7] & 0xFF;

        // Packed little-endian, so value[4] becomes the lowest byte of k and value[7] the highest.
        int k = ((value[7]) << 24) | ((value[6]) << 16) | ((value[5]) << 8) | ((value[4]));

        if (debug) SDKLog.d("CK K=", Integer.toHexString(k));

        int c = ((value[3]) << 24) | ((value[2]) << 16) | ((value[1]) << 8) | ((value[0]));

        if (debug) SDKLog.d("CK C=", Integer.toHexString(c));

        if (debug) SDKLog.d("CK CHALLENGE BEFORE=", Integer.toHexString(challenge));

        if (debug)
            SDKLog.d("CK CHALLENGE BEZ ZNAKU =", Integer.toHexString((challenge & 0xFFFF)));
        if (debug)
            SDKLog.d("CK CHALLENGE BEZ ZNAKU >>16 =",
                    Integer.toHexString((challenge & 0xFFFF0000) >>> 16));

        // High half of the challenge drives the key register, low half the challenge register
        for (int i = 0; i < ((challenge & 0xFFFF0000) >>> 16); i++) {
            k = lfsr(k);
        }

        if (debug) SDKLog.d("CK K2=", Integer.toHexString(k));

        // Each count can reach 65535 steps; e.g. challenge 0x00020003 steps k twice and c three
        // times.
        for (int i = 0; i < (challenge & 0x0000FFFF); i++) {
            c = lfsr(c);
        }

        if (debug) SDKLog.d("CK C2=", Integer.toHexString(c));

        value[0] = c & 0xFF;

        value[1] = (c >> 8) & 0xFF;

        value[2] = (c >> 16) & 0xFF;

        value[3] = (c >> 24) & 0xFF;

        value[4] = k & 0xFF;

        value[5] = (k >> 8) & 0xFF;

        value[6] = (k >> 16) & 0xFF;

        value[7] = (k >> 24) & 0xFF;

        if (debug) SDKLog.d("CK OUT 0:", Integer.toHexString(value[0]));
        if (debug) SDKLog.d("CK OUT 1:", Integer.toHexString(value[1]));
        if (debug) SDKLog.d("CK OUT 2:", Integer.toHexString(value[2]));
        if (debug) SDKLog.d("CK OUT 3:", Integer.toHexString(value[3]));
        if (debug) SDKLog.d("CK OUT 4:", Integer.toHexString(value[4]));
        if (debug) SDKLog.d("CK OUT 5:", Integer.toHexString(value[5]));
        if (debug) SDKLog.d("CK OUT 6:", Integer.toHexString(value[6]));
        if (debug) SDKLog.d("CK OUT 7:", Integer.toHexString(value[7]));

        return value;
    }

}
