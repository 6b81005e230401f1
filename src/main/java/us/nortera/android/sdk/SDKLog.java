/*
 * Logging front end and debug switches for the SDK. The level flags and the per-area DEBUG_ flags
 * are all compile-time false constants, and each logging method has an empty body, so calls
 * produce no output.
 */
package us.nortera.android.sdk;

public class SDKLog {
    private static final boolean LOG_DEBUG = false;
    private static final boolean LOG_INFO = false;
    private static final boolean LOG_ERROR = false;
    private static final boolean LOG_VERBOSE = false;
    private static final boolean LOG_WTF = false;

    /**
     * Public static final boolean constants are inlined into the classes that read them, so
     * changing one requires recompiling those classes, not just this one.
     */
    public static final boolean DEBUG_CONTROL_UNIT = false;
    public static final boolean DEBUG_CONNECTION = false;
    public static final boolean DEBUG_THREAD_SENDER = false;
    public static final boolean DEBUG_THREAD_READ = false;
    public static final boolean DEBUG_THREAD_CONNECTOR = false;
    public static final boolean DEBUG_BLUETOOTH_SCAN = false;
    public static final boolean DEBUG_THREAD_PACKET_SENDER = false;
    public static final boolean DEBUG_THREAD_PACKET_SENDER_UNIT = false;
    public static final boolean DEBUG_THREAD_ANIMATION = false;
    public static final boolean DEBUG_PROTOCOLS = false;
    public static final boolean DEBUG_AUTHENTICATION = false;
    public static final boolean DEBUG_SUBSCRIPTIONS = false;
    public static final boolean DEBUG_DICE_CONTROLLER = false;
    public static final boolean DEBUG_TIMERS = false;

    /**
     * Callers still evaluate their arguments, so building the message string costs time even
     * though nothing is logged.
     */
    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String string) {
    }

    public static void v(String tag, String string) {
    }

    public static void e(String tag, String string, Exception e) {
    }

    public static void e(String tag, String string) {
    }

    public static void wtf(String tag, String string) {
    }
}
