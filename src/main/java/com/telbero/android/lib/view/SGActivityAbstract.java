/*
 * Base activity that holds the configuration and views shared by the main screens and fetches page
 * text from the API server. load posts to the main looper, and request then reads the response on
 * a new thread. A second post puts the text into the overlay or the main content, hides the splash
 * screen and reports failures. The layout fields and errorReporter must be assigned before a
 * result arrives. The server URL and app identifier are static, shared by all instances and
 * changed by setConfiguration or overrideServer.
 */
package com.telbero.android.lib.view;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbero.android.lib.controller.SGErrorReporter;
import com.telbero.android.lib.controller.startup.SGStartupController;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Class SGActivityAbstract.
 * <p>
 * SGActivityAbstract holds the configuration and the views of the main activities and loads their
 * content from the API server.
 */
public abstract class SGActivityAbstract extends FragmentActivity {

  /**
   * The API server URL and the app identifier. They are static, so that SGServerConfigDialog can
   * override them.
   */
  private static String apiUrl;
  private static String appIdentifier;

  /**
   * Sent as the X-Api-Key header of every page request.
   */
  private String serverApiKey;
  private String contentAuthority;
  private String codeBase;
  private boolean debugMode;
  private boolean tabletConfiguration;

  /**
   * Evaluated per instance, so it holds the concrete subclass's simple name; it is the tag of
   * reported load failures.
   */
  protected String logTag = this.getClass().getSimpleName();
  /**
   * request calls report on this field for failed loads, so it must be assigned before the first
   * failure is shown.
   */
  protected SGErrorReporter errorReporter;
  protected Thread.UncaughtExceptionHandler exceptionHandler;
  protected SGStartupController startupController;

  protected FrameLayout mainContentLayout;
  protected FrameLayout navigationBarLayout;
  protected FrameLayout menuBarLayout;
  protected FrameLayout scannerLayout;
  protected ViewGroup navigationBarAndContentContainer;
  protected SGSplashScreenContainer splashScreenContainer;
  protected SGInterjectionOverlay pushOverlayContainer;

  protected void setConfiguration(String serverApiKey, String contentAuthority, String codeBase,
      boolean debugMode, boolean tabletConfiguration, String appIdentifier, String apiUrl) {
    this.serverApiKey = serverApiKey;
    this.contentAuthority = contentAuthority;
    this.codeBase = codeBase;
    this.debugMode = debugMode;
    this.tabletConfiguration = tabletConfiguration;
    // Static writes: a later setConfiguration by any instance replaces an earlier overrideServer,
    // so the override has to be applied after configuration.
    SGActivityAbstract.appIdentifier = appIdentifier;
    SGActivityAbstract.apiUrl = apiUrl;
  }

  /**
   * Overrides the configured API server URL and app identifier. An empty value keeps the
   * configured one.
   */
  public static void overrideServer(String url, String identifier) {
    // Both null and empty are ignored, so passing null for one argument changes only the other;
    // SGServerConfigDialog relies on this to set each value separately.
    if (url != null && !url.isEmpty()) {
      apiUrl = url;
    }
    if (identifier != null && !identifier.isEmpty()) {
      appIdentifier = identifier;
    }
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  protected boolean hasLargeScreen() {
    // Masks the screen-size bits. An xlarge configuration (4) passes the large threshold (3),
    // while normal (2) does not.
    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  protected boolean isTabletSdk() {
    // HONEYCOMB is API level 11, so any device on level 11 or higher counts.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * Shows the splash screen until the start page is loaded.
   */
  protected void initializeViews() {
    // Requires splashScreenContainer to be assigned first, or this throws.
    splashScreenContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Loads GET [apiUrl]/[appIdentifier][path] on a background thread and shows the answer as text
   * in the push overlay or in the main content, where it also hides the splash screen. Without
   * replace, the answer is shown only where nothing is shown yet, so the start page does not
   * cover a deep-linked page that came first. A failure is shown the same way and goes to the
   * error reporter.
   */
  public void load(final String path, final boolean inOverlay, final boolean replace) {
    // Bound to the main looper, so both the deferred request start and the final view update run
    // on the UI thread, whichever thread called load.
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    // Posted, so that a request made in onCreate goes to the server that onCreate applies last.
    uiHandler.post(() -> request(apiUrl + "/" + appIdentifier + path, inOverlay, replace, uiHandler));
  }

  private void request(final String url, final boolean inOverlay, final boolean replace,
      final Handler uiHandler) {
    // Each call gets a fresh thread and calls are not ordered, so with replace false, whichever
    // response is posted first fills an empty target.
    new Thread(() -> {
      String text;
      // Stays true when an exception is thrown, so connection errors are shown and reported like
      // HTTP errors.
      boolean failed = true;
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("X-Api-Key", serverApiKey);
        int code = connection.getResponseCode();
        // Codes of 400 and above carry their body in the error stream, which can be null, hence
        // the null check below.
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder body = new StringBuilder();
        if (in != null) {
          BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
          for (String line; (line = reader.readLine()) != null; ) {
            // Rejoins lines with one newline between them and none at the end, which drops a final
            // line break and turns CRLF into LF.
            body.append(body.length() > 0 ? "\n" : "").append(line);
          }
          reader.close();
        }
        failed = code >= HttpURLConnection.HTTP_BAD_REQUEST;
        // A 403 with body "denied" for URL U gives "HTTP 403 for U: denied"; a 200 shows the body
        // alone.
        text = failed ? "HTTP " + code + " for " + url + ": " + body : body.toString();
      } catch (Exception e) {
        // The exception's toString followed by the URL; failed is still true here, so this text is
        // also reported.
        text = e + " for " + url;
      }
      final String shown = text;
      final boolean reportIt = failed;
      uiHandler.post(() -> {
        ViewGroup target = inOverlay ? pushOverlayContainer : mainContentLayout;
        TextView textView = new TextView(this);
        textView.setText(shown);
        // With replace false, an existing child wins: a start page that arrives after a
        // deep-linked page leaves that page in place, yet the target is still made visible and the
        // splash hidden.
        if (replace || target.getChildCount() == 0) {
          target.removeAllViews();
          target.addView(textView);
        }
        target.setVisibility(View.VISIBLE);
        // Overlay loads leave the splash screen as it is, so a push page alone does not reveal the
        // main content.
        if (!inOverlay) {
          splashScreenContainer.setVisibility(View.GONE);
        }
        // The shown text is also the reported text, sent at ERROR, which meets the reporter's
        // default threshold.
        if (reportIt) {
          errorReporter.report(Log.ERROR, logTag, shown);
        }
      });
    }).start();
  }
}
