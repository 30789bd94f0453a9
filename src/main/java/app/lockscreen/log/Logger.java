/*
 * Writes tagged log lines, filtered by a minimum level and sent to standard output, Android logcat
 * or an output stream according to outputMode. Each message is prefixed with the calling method's
 * file, line and method name, and optionally the thread name.
 */
package app.lockscreen.log;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class Logger {

    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    /**
     * A message passes when its level is at least this value: with the default WARN (3), error (4)
     * prints and debug (1) is dropped, while setLevel(0) lets both through.
     */
    public static int logLevel = WARN;

    public static final int STDOUT = 0;
    public static final int LOGCAT = 1;
    public static final int FILETRUNK = 2;

    private static String tag = "BLLog";

    private static OutputStream outputStream;

    public static int outputMode = LOGCAT;

    private static boolean showThread = false;

    public static void debug(String message) {
        if (DEBUG >= logLevel) {
            log(DEBUG, message);
        }
    }

    public static void error(String message) {
        if (ERROR >= logLevel) {
            log(ERROR, message);
        }
    }

    private static void log(int level, String message) {
        // Index 2 skips log itself and the debug or error wrapper, so the location shown is their
        // caller; calling log directly would report the wrong frame.
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        message = showThread ?
                String.format("[%s,%s,%d,%s] %s", Thread.currentThread().getName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber(), stackTraceElement.getMethodName(), message) :
                String.format("[%s,%d,%s] %s", stackTraceElement.getFileName(), stackTraceElement.getLineNumber(), stackTraceElement.getMethodName(), message);
        write(level, message);
    }

    private static void write(int level, String message) {
        switch (outputMode) {
            case STDOUT:
                System.out.println(message);
                break;
            case LOGCAT:
                if (level == ERROR) {
                    Log.e(tag, message);
                } else if (level == WARN) {
                    Log.w(tag, message);
                } else if (level == INFO) {
                    Log.i(tag, message);
                } else if (level == DEBUG) {
                    Log.d(tag, message);
                } else {
                    Log.d(tag, message);
                }
                break;
            case FILETRUNK:
                // Messages are dropped in this mode while outputStream is null; a write failure is
                // reported to logcat as a warning instead of being thrown.
                if (outputStream != null) {
                    try {
                        byte[] messageToBytes = message.getBytes("utf-8");
                        outputStream.write(messageToBytes, 0, messageToBytes.length);
                        if (!message.endsWith("\n")) {
                            outputStream.write("\n".getBytes());
                        }
                    } catch (IOException e) {
                        Log.w(tag, e.getMessage());
                    }
                }
                break;
        }
    }

    public static void setLevel(int level) {
        logLevel = level;
    }


}
