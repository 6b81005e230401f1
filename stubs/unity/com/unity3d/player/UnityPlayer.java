package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player, the host program, which is not rebuilt here: it only takes the
 * messages that the bridge sends to the game. Each one is printed and kept, as
 * "method(payload)", for the example and the tests to read.
 */
public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Unlike Unity, this never calls the named game object's method; it only prints and records.
     */
    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = method + "(" + payload + ")";
        System.out.println("Unity <- " + gameObject + "." + message);
        synchronized (messages) {
            messages.add(message);
            messages.notifyAll();
        }
    }
}
