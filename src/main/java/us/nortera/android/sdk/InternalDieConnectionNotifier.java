/*
 * Keeps a static, process-wide list of connection listeners. It forwards connect and
 * connection-lost events for a die to each listener in registration order, on the calling thread.
 * The private constructor keeps the class purely static.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("unused")
public class InternalDieConnectionNotifier {
    /**
     * A LinkedBlockingQueue lets listeners be added or removed while a notify loop iterates,
     * without a ConcurrentModificationException.
     */
    private static LinkedBlockingQueue<InternalDieConnectionListener> listeners;

    static {
        listeners = new LinkedBlockingQueue<>();
    }

    private InternalDieConnectionNotifier() {
    }

    public static void registerConnectionListener(InternalDieConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterConnectionListener(InternalDieConnectionListener listener) {
        listeners.remove(listener);
    }

    @Deprecated
    static void notifyDieConnected(Die die) {
        for (InternalDieConnectionListener listener : listeners) {
            listener.onDieConnected(die);
        }
    }

    @Deprecated
    public static void notifyConnectionLost(Die die) {
        for (InternalDieConnectionListener listener : listeners) {
            listener.onDieConnectionLost(die);
        }
    }
}
