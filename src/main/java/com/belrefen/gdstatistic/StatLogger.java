/*
 * Sends each message to logcat and, after init has named a file and while logging is enabled, also
 * appends it to that file. The file writer is opened on the first write and stays open until close
 * or setEnabled(false). Every method is synchronized on the class, so the static writer and flags
 * are used by one thread at a time.
 */
package com.belrefen.gdstatistic;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log of the statistics module: to logcat, and to a file while enabled.
 */
public class StatLogger {

    private static File logFile;
    private static Writer writer;
    private static boolean enabled = true;

    public static synchronized void init(String dir, String file) {
        logFile = new File(dir, file);
    }

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
        if (!enable) {
            close();
        }
    }

    public static synchronized void log(String tag, String msg) {
        Log.d(tag, msg);
        if (!enabled || logFile == null) {
            return;
        }
        try {
            if (writer == null) {
                // If logging is re-enabled after a close, the writer is created again in append
                // mode, so earlier lines are kept.
                logFile.getParentFile().mkdirs();
                writer = new FileWriter(logFile, true);
            }
            writer.write(tag + ": " + msg + "\n");
            // Each line is flushed at once, and a failed open or write is only logged as a
            // warning.
            writer.flush();
        } catch (IOException e) {
            Log.w("StatLogger", e);
        }
    }

    public static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
