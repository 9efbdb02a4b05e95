package com.gt.gtint.free.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeToast;
import com.gt.gtint.free.model.Entity;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Application specific logging class.
 */
public final class DpsLog {

    /**
     * Console verbose message method.
     * USED ONLY FOR DEVELOPMENT
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     * @param category
     *            The log category.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void v(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
        }
    }

    /**
     * Console debug message method.
     * USED ONLY FOR DEVELOPMENT
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void d(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
        }
    }

    /**
     * Console debug message method.
     * USED ONLY FOR DEVELOPMENT
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The internal exception, should be an Exception or Throwable  Must not be null.
     */
    public static void d(DpsLogCategory category, Throwable exceptionToLog) {
        if (category.isEnabled()) {
        }
    }

    /**
     * Console debug message method.
     * USED ONLY FOR DEVELOPMENT
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void d(DpsLogCategory category, Throwable exceptionToLog, String format, Object... args) {
        if (category.isEnabled()) {
        }
    }


    /**
     * Console info message method.
     * USED TO OUTPUT IMPORTANT INFO ONLY IN DEBUG BUILDS
     * RELEASE STRINGS MUST NOT BE PASSED IN TO THIS METHOD
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param message
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void i(DpsLogCategory category, String message, Object... args) {
        if (category.isEnabled()) {
            // Formatting happens only inside the enabled check, so a disabled category costs no
            // String.format call.
            Log.i(category.getTag(), createFormattedString(message, args));
        }
    }

    /**
     * Console warning message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void w(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args));
        }
    }

    /**
     * Console warning message method.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     */
    public static void w(DpsLogCategory category, Throwable exceptionToLog) {
        if (category.isEnabled()) {
            // Android's Log prints an empty stack trace when an UnknownHostException appears
            // anywhere in the cause chain. The wrapper hides it from that check but still prints
            // its trace.
            if (exceptionToLog instanceof UnknownHostException)
                Log.w(category.getTag(), new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.w(category.getTag(), exceptionToLog);
        }
    }


    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.  Use Exception instead of throwable if possible.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     */
    public static void wtf(DpsLogCategory category, Throwable exceptionToLog) {
        if (category.isEnabled()) {
            // Depending on system configuration, Log.wtf may record a report or end the process,
            // so keep it for conditions that should never happen.
            if (exceptionToLog instanceof UnknownHostException)
                Log.wtf(category.getTag(), new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.wtf(category.getTag(), exceptionToLog);
        }
    }

    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void wtf(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args));
        }
    }

    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     * @param format
     *            The message (i.e. "error in %s on attempt %d") Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void wtf(DpsLogCategory category, Throwable exceptionToLog, String format, Object... args) {
        if (category.isEnabled()) {
            // The same wrapping is applied when a message accompanies the exception, so the trace
            // is not dropped.
            if (exceptionToLog instanceof UnknownHostException)
                Log.wtf(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.wtf(category.getTag(), createFormattedString(format, args), exceptionToLog);

        }
    }

    /**
     * Console warning message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void w(DpsLogCategory category, Throwable exceptionToLog, String format, Object... args) {
        if (category.isEnabled()) {
            // The message is formatted once, outside the wrapping choice, so both branches log
            // identical text.
            if (exceptionToLog instanceof UnknownHostException)
                Log.w(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.w(category.getTag(), createFormattedString(format, args), exceptionToLog);

        }
    }


    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.  Use Exception instead of throwable if possible
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable  Must not be null.
     */
    public static void e(DpsLogCategory category, Throwable exceptionToLog) {
        if (category.isEnabled()) {
            // Log.e needs a message when a throwable is passed, so an empty one is supplied and
            // only the trace carries content.
            if (exceptionToLog instanceof UnknownHostException)
                Log.e(category.getTag(), "", new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.e(category.getTag(), "", exceptionToLog);

        }
    }

    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param format
     *            The message (i.e. "error in %s on attempt %d")  Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void e(DpsLogCategory category, String format, Object... args) {
        if (category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(format, args));
        }
    }

    /**
     * Console error message method.
     * User must call this with a format string and appropriate format arguments.
     * Log message will not appear in log if category is disabled.
     *
     * @param category
     *            The log category.
     * @param exceptionToLog
     *            The exception to log, should be an Exception or Throwable Must not be null.
     * @param format
     *            The message (i.e. "error in %s on attempt %d") Must not be null.
     * @param args
     *            The arguments for the format string.
     */
    public static void e(DpsLogCategory category, Throwable exceptionToLog, String format, Object... args) {
        if (category.isEnabled()) {
            if (exceptionToLog instanceof UnknownHostException)
                Log.e(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) exceptionToLog));
            else
                Log.e(category.getTag(), createFormattedString(format, args), exceptionToLog);
        }
    }

    /**
     * Logs a warning and also shows the formatted text to the user as a long toast.
     */
    public static void toast(final DpsLogCategory category, ChromeCustomization cc, final String format, final Object... args) {
        String stringToLog = null;
        // Unlike the other methods, this one checks for a null category, and a null category logs
        // and shows nothing.
        if (category != null && category.isEnabled()) {
            if (format != null)
                stringToLog = createFormattedString(format, args);
            if (stringToLog != null)
                Log.w(category.getTag(), stringToLog);
            // The toast appears only when a format was given. createFormattedString itself never
            // returns null.
            if (stringToLog != null) {
                // The application context is used, so no activity reference is needed for the
                // toast.
                ChromeToast.show(MainApplication.getAppContext(), stringToLog, Toast.LENGTH_LONG, cc);
            }
        }
    }


    ////////////////////////////////////

    /**
     * Intentionally private class constructor.
     */
    private DpsLog() {
    }


    /**
     * Always returns a non-null string. A null format makes String.format throw, and the
     * exception's text is returned in place of the message.
     */
    private static String createFormattedString(String format, Object... args) {
        // When performing string concatenation before calling Log.x() it is possible for the app
        // to crash due to erroneous format codes (e.g. '*' instead of '%s').
        // Using String.format() in the try/catch block avoids the flaw.
        String s = null;
        try {
            // Locale.US keeps numbers in the same form on every device, for example 1.5 instead of
            // 1,5 on a German-locale device.
            s = String.format(Locale.US, format, args);
        } catch (Exception e) {
            // The exception text goes into the log, so a malformed format stays visible instead of
            // the message being lost.
            s = e.toString();
        }
        return s;
    }

    ////////////////////////////////////


    // Format name of entity for logging
    public static String getName(Entity<?> entity) {
        // A null name falls back to the entity id, so logs always name the entity somehow.
        return (entity.getName() != null) ? entity.getName() : entity.getEntityId();
    }


}
