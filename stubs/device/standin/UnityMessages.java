package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages that the Unity stand-in was sent, in order, for the example and the tests.
 * Waiting runs the main looper, so that system broadcasts are delivered meanwhile.
 */
public class UnityMessages {
    private int seen;

    /**
     * Waits up to 15 seconds for the next message of that method, and gives its payload; null if
     * none comes.
     */
    public String await(String method) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                while (seen < UnityPlayer.messages.size()) {
                    String message = UnityPlayer.messages.get(seen++);
                    if (message.startsWith(method + "(")) {
                        return message.substring(method.length() + 1, message.length() - 1);
                    }
                }
                UnityPlayer.messages.wait(10);
            }
        }
        return null;
    }

    /** The messages that came after the last one awaited. */
    public List<String> unseen() {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            return new ArrayList<String>(UnityPlayer.messages.subList(seen, UnityPlayer.messages.size()));
        }
    }
}
