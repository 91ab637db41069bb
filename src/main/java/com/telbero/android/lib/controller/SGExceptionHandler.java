/*
 * Acts as a crash handler once installed as the default uncaught-exception handler. It formats the
 * stack trace, posts it through SGErrorReporter.post and waits for the send. It then passes the
 * same thread and throwable to whatever default handler existed when the singleton was first
 * built.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The Class SGExceptionHandler.
 * <p>
 * SGExceptionHandler posts the stack trace of an uncaught exception to its report URL, then hands
 * the crash on to the handler that was the default before it.
 */
public class SGExceptionHandler implements Thread.UncaughtExceptionHandler {

  private static SGExceptionHandler instance;

  private final Thread.UncaughtExceptionHandler previousHandler;
  private String reportUrl;

  private SGExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
    this.previousHandler = previousHandler;
  }

  public static synchronized SGExceptionHandler getInstance(Context context) {
    if (instance == null) {
      // Captured only at first creation, so installing this instance later chains to that earlier
      // handler; later getInstance calls never read it again.
      instance = new SGExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
    }
    return instance;
  }

  public void setReportUrl(String reportUrl) {
    this.reportUrl = reportUrl;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    StringWriter stackTrace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stackTrace));
    try {
      // Waits at most 10 seconds so the report can leave before the previous handler runs, since
      // that handler may end the process.
      SGErrorReporter.post(reportUrl, "uncaught in " + thread.getName() + ": " + stackTrace).join(10000);
    } catch (InterruptedException e) {
      Log.w("SGExceptionHandler", "crash report interrupted", e);
    }
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, throwable);
    }
  }
}
