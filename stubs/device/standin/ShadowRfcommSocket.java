package standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the RFCOMM link: a socket connects only to a stand-in die in range at its
 * address, which then talks over the socket's pipes. Elsewhere the connection fails, as a die out
 * of reach does.
 */
@Implements(BluetoothSocket.class)
public class ShadowRfcommSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket realSocket;

    @Implementation
    protected void connect() throws IOException {
        StandInDie die = ShadowRadio.dieInRange(realSocket.getRemoteDevice().getAddress());
        if (die == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        // Returns at once, unlike Android's connect(), which blocks until linked.
        super.connect();
        die.link(realSocket, getInputStreamFeeder(), getOutputStreamSink());
    }
}
