package unnamed;

import android.util.Log;

/**
 * Where the screens send the exceptions they catch: each one is logged with its stack trace.
 */
public class ErrorReporter {
    public static void report(Exception e) {
        Log.e("ErrorReporter", e.toString(), e);
    }
}
