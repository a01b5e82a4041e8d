package com.talvevan.publiclib;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to a report file in GameActivity.externalReportPath,
 * then hands the exception to the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * This is read when the handler is constructed, which is before it can be installed as the
     * default, so it never points to itself.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File reportDir = GameActivity.externalReportPath;
        // With no report directory, no file is written, but the exception still reaches the
        // previous handler.
        if (reportDir != null) {
            File report = new File(reportDir, "crash_" + System.currentTimeMillis() + ".txt");
            try (PrintWriter writer = new PrintWriter(report, "UTF-8")) {
                writer.println("thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                Log.e("CustomExceptionHandler", "cannot write " + report, e);
            }
        }
        // With no previous handler, the thread ends after the report is written.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
