package us.nortera.android.sdk;

/**
 * Connection events from DiceControllerNotifier. onConnectionEstablished comes once the die has
 * authenticated and reported its system information.
 */
public interface DiceConnectionListener {
    void onConnectionEstablished(Die die);

    void onConnectionLost(Die die);

    /**
     * The exception is the connector's failure, or an AuthenticationException when the handshake
     * times out.
     */
    void onConnectionFailed(Die die, Exception exception);
}
