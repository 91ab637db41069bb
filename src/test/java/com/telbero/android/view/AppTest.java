/*
 * Robolectric end-to-end tests of the app screens against a local API server that ApiServerStub
 * starts over a temporary folder for each test. Each test seeds the start page content and may
 * store the server choice as the dialog's OK button would. It then builds the phone activity and
 * polls the main looper until a background load shows its text. The tests cover the phone or
 * tablet launch choice, the server dialog, a refused request, the push overlay, deep links, crash
 * reporting and the count of lifecycle listeners.
 */
package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import api.ApiServerStub;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.controller.SGActivityLifecycleListener;
import com.telbero.android.lib.controller.SGErrorReporter;
import com.telbero.android.lib.controller.SGExceptionHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Context app;
  private String server;

  @Before
  public void serveFolder() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Started with the app's configured API key, so requests carrying that X-Api-Key are accepted;
    // the returned base URL is where pages are read and reports are sent.
    server = ApiServerStub.start(folder.getRoot(), app.getString(R.string.serverApiKey));
    // The tests expect the start page for identifier app to be read from this file.
    write("app/start/1.0", "Welcome to the start page");
  }

  private File write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    // Creates any missing directories, so nested paths such as app/push/n-7 can be written.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private void storeServer(String url) {
    // Stores the same three keys the dialog's OK button stores; commit writes synchronously, so
    // the activity created next reads them.
    SGControllerFactory.getSettings().edit().putString("sg_api_server_url", url)
        .putString("sg_app_identifier", "app").putInt("show_server_config_dialog", 0).commit();
  }

  /** Creates the phone screen with the error reports pointed at the stand-in. */
  private ActivityController<SGActivitySmartphone> startPhone(Intent intent) {
    // The report URL is set after create, so it replaces any URL that creation assigns, and before
    // the remaining lifecycle steps. Failures are therefore posted to applog/error on the local
    // server.
    ActivityController<SGActivitySmartphone> controller =
        Robolectric.buildActivity(SGActivitySmartphone.class, intent).create();
    SGErrorReporter.getInstance(app).setReportUrl(server + "/applog/error");
    controller.start().postCreate(null).resume().visible();
    return controller;
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 250 times at 20 ms, about five seconds, and idles the main looper each round so
    // posted view updates run; the final assert fails the test on timeout.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  private static String text(SGActivityMain activity, int id) {
    ViewGroup group = activity.findViewById(id);
    // An empty container reads as the empty string; otherwise the first child is taken as the
    // TextView that load adds.
    return group.getChildCount() == 0 ? "" : ((TextView) group.getChildAt(0)).getText().toString();
  }

  /**
   * Depth-first walk that collects EditTexts in layout order, so the dialog's URL field comes
   * before the identifier field.
   */
  private static List<EditText> editTexts(View view, List<EditText> found) {
    if (view instanceof EditText) {
      found.add((EditText) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        editTexts(((ViewGroup) view).getChildAt(i), found);
      }
    }
    return found;
  }

  @Test
  public void launchOpensThePhoneScreenAndDisablesTheTabletOne() {
    // setupActivity drives the launch activity through create, start and resume. On a default-size
    // screen it is expected to start the phone activity, disable the tablet component and finish.
    SGStartupPage page = Robolectric.setupActivity(SGStartupPage.class);
    assertEquals(SGActivitySmartphone.class.getName(),
        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app, SGActivityTablet.class)));
    assertTrue(page.isFinishing());
  }

  @Test
  @Config(qualifiers = "xlarge")
  public void launchOpensTheTabletScreenOnALargeScreen() {
    SGStartupPage page = Robolectric.setupActivity(SGStartupPage.class);
    assertEquals(SGActivityTablet.class.getName(),
        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app, SGActivitySmartphone.class)));
  }

  @Test
  public void storedServerShowsTheStartPageWithoutCrashHandlerInDebugMode() throws Exception {
    storeServer(server);
    ActivityController<SGActivitySmartphone> controller = startPhone(null);
    SGActivitySmartphone activity = controller.get();
    View splash = activity.findViewById(R.id.sgSplashScreenContainerSmartphone);
    // The splash screen shows before the background load finishes and is gone once the main
    // content text arrives.
    assertEquals(View.VISIBLE, splash.getVisibility());
    waitFor(() -> text(activity, R.id.flMainContentSmartphone).equals("Welcome to the start page"));
    assertEquals(View.GONE, splash.getVisibility());
    // The test expects this debug build to leave the default uncaught-exception handler unchanged.
    assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof SGExceptionHandler);

    // recreate destroys the first activity and creates a new one; exactly one
    // SGActivityLifecycleListener must remain in the application's private callback list.
    controller.recreate();
    List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
    assertEquals(1, callbacks.stream().filter(c -> c instanceof SGActivityLifecycleListener).count());
  }

  @Test
  public void serverDialogOkStoresTheChoiceAndConnects() throws Exception {
    SGActivitySmartphone activity = startPhone(null).get();
    // No server is stored, so the dialog appears at start, and its fields are found by walking its
    // decor view.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<EditText> fields = editTexts(dialog.getWindow().getDecorView(), new ArrayList<>());
    fields.get(0).setText(server);
    fields.get(1).setText("app");
    // performClick runs the OK handler synchronously: it stores and applies the values and
    // notifies the activity, whose load then reaches the local server.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

    waitFor(() -> text(activity, R.id.flMainContentSmartphone).equals("Welcome to the start page"));
    SharedPreferences settings = SGControllerFactory.getSettings();
    assertEquals(server, settings.getString("sg_api_server_url", null));
    assertEquals("app", settings.getString("sg_app_identifier", null));
    // The default of 1 makes this assertion fail if the flag was never written.
    assertEquals(0, settings.getInt("show_server_config_dialog", 1));
  }

  @Test
  public void serverDialogCancelClosesTheScreen() {
    SGActivitySmartphone activity = startPhone(null).get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Cancel must make the activity finish, which is checked after the main looper is idled.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void refusedStartPageIsShownAndReported() throws Exception {
    // A server that expects another key answers the page request with 403, which load shows as
    // text and reports.
    storeServer(ApiServerStub.start(folder.getRoot(), "another-key"));
    SGActivitySmartphone activity = startPhone(null).get();
    waitFor(() -> text(activity, R.id.flMainContentSmartphone).contains("HTTP 403"));
    File report = new File(folder.getRoot(), "applog/error");
    // The report is posted on its own thread, so the test waits until the server has written a
    // non-empty applog/error file.
    waitFor(() -> report.isFile() && report.length() > 0);
    assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)
        .contains("HTTP 403"));
  }

  @Test
  public void notificationIdOpensItsPageInTheOverlayOnce() throws Exception {
    // Overlay content for id n-7, which the push controller turns into the path /push/n-7.
    write("app/push/n-7", "Today's offer");
    storeServer(server);
    ActivityController<SGActivitySmartphone> controller =
        startPhone(new Intent(app, SGActivitySmartphone.class).putExtra("telbero", "n-7"));
    View overlay = controller.get().findViewById(R.id.sgPushOverlayContainerSmartphone);
    waitFor(() -> overlay.getVisibility() == View.VISIBLE
        && text(controller.get(), R.id.sgPushOverlayContainerSmartphone).equals("Today's offer"));
    // The click reaches SGInterjectionOverlay's listener, which hides the overlay.
    overlay.performClick();
    assertEquals(View.GONE, overlay.getVisibility());

    // After recreation the overlay must stay empty, so the push page does not open a second time;
    // the report URL is set again because creating the new activity may replace it.
    controller.recreate();
    SGActivitySmartphone recreated = controller.get();
    SGErrorReporter.getInstance(app).setReportUrl(server + "/applog/error");
    waitFor(() -> text(recreated, R.id.flMainContentSmartphone).length() > 0);
    // Gives any late overlay load time to arrive before the check that nothing was added.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", text(recreated, R.id.sgPushOverlayContainerSmartphone));
  }

  @Test
  public void deepLinkShowsTheLinkedPage() throws Exception {
    write("app/page/offers", "All offers");
    storeServer(server);
    // Only the URI path /page/offers is loaded, so the host has no part in it and the page comes
    // from the app/page/offers file.
    SGActivitySmartphone activity =
        startPhone(new Intent(Intent.ACTION_VIEW, Uri.parse("telbero://open/page/offers"))).get();
    waitFor(() -> text(activity, R.id.flMainContentSmartphone).equals("All offers"));
  }

  @Test
  public void crashIsReportedAndHandedOn() throws Exception {
    Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> handedOn = new ArrayList<>();
    // The test relies on the singleton capturing this recording handler as the one it chains to.
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
    SGExceptionHandler handler = SGExceptionHandler.getInstance(app);
    handler.setReportUrl(server + "/applog/crash");
    // The crash handler is now the default, so an exception thrown in a new thread reaches it.
    Thread.setDefaultUncaughtExceptionHandler(handler);
    try {
      Thread crashing = new Thread(() -> {
        throw new IllegalStateException("crash for the report");
      });
      crashing.start();
      // join returns only after uncaughtException finishes, and that includes waiting for the
      // report, so the file can be read without polling.
      crashing.join();
    } finally {
      // Restored so that later tests see the original default handler.
      Thread.setDefaultUncaughtExceptionHandler(original);
    }
    assertEquals("crash for the report", handedOn.get(0).getMessage());
    String report = new String(Files.readAllBytes(new File(folder.getRoot(), "applog/crash").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(report.contains("IllegalStateException: crash for the report"));
    // Checking for "at " confirms that stack frames, not only the message, were posted.
    assertTrue(report.contains("at "));
  }
}
