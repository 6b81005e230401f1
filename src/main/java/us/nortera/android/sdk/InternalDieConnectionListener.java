/*
 * Callbacks that InternalDieConnectionNotifier invokes when a die connects or loses its
 * connection.
 */
package us.nortera.android.sdk;

public interface InternalDieConnectionListener {
    void onDieConnected(Die die);
    void onDieConnectionLost(Die die);
}
