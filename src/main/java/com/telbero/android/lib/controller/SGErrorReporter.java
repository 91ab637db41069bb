/*
 * Sends log messages to a configured HTTP endpoint. report writes every message to the Android log
 * and, at or above the threshold, hands "tag: message" to post, which sends it as a UTF-8 text
 * body on its own thread. One process-wide instance holds the URL and threshold, so setReportUrl
 * must run before reports are wanted.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class SGErrorReporter.
 * <p>
 * SGErrorReporter posts each error at or above its log level as plain text to its report URL.
 */
public class SGErrorReporter {

  private static SGErrorReporter instance;

  private String reportUrl;
  private int logLevel = Log.ERROR;

  /**
   * Lazy singleton that does not use the context, so every caller shares one URL and one
   * threshold.
   */
  public static synchronized SGErrorReporter getInstance(Context context) {
    if (instance == null) {
      instance = new SGErrorReporter();
    }
    return instance;
  }

  public void setReportUrl(String reportUrl) {
    this.reportUrl = reportUrl;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  /**
   * Logs the message and posts it to the report URL when its level is at least the log level.
   */
  public void report(int level, String tag, String message) {
    Log.println(level, tag, message);
    // With the default Log.ERROR threshold, WARN (5) and lower levels are only logged, while ERROR
    // (6) and ASSERT (7) are also posted.
    if (level >= logLevel) {
      post(reportUrl, tag + ": " + message);
    }
  }

  /**
   * Posts the text to the URL on a new thread, since Android refuses network on the UI thread.
   *
   * @return the started thread.
   */
  static Thread post(final String url, final String text) {
    Thread thread = new Thread(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write((text + "\n").getBytes("UTF-8"));
        out.close();
        Log.i("SGErrorReporter", "report to " + url + ": HTTP " + connection.getResponseCode());
      } catch (Exception e) {
        // Any exception, including one from a null or malformed URL, ends here as a warning and
        // does not reach the caller.
        Log.w("SGErrorReporter", "report to " + url + " failed", e);
      }
    });
    thread.start();
    return thread;
  }
}
