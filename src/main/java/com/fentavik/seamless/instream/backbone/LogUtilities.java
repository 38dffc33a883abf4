package com.fentavik.seamless.instream.backbone;

import android.util.Log;

/**
 * Use this tool to control logging. You can easily change and enable/disable logging from here.
 */
public class LogUtilities {

    /**
     * True if you want to log.
     */
    private static final boolean LOG = true;

    /**
     * Log a message to output.
     *
     * @param message the message to be logged
     * @param level   which level to be used
     */
    public static void log(int level, String tag, String message, Throwable thowable) {
        // When LOG is false every call does nothing.
        if (LOG) {
            // A null message logs as empty, and the stack trace is appended on a new line only
            // when a throwable is given.
            Log.println(level, tag, (message != null ? message : "") + (thowable !=null ? "\n" + Log.getStackTraceString(thowable) : ""));
        }
    }

}
