/*
 * Runs the launch path once and prints the visible view tree. With the folder property set, it
 * starts a local API server over that folder, stores that server as the dialog's OK would, and
 * points error reports at it. It then builds whichever activity the launch page started and drives
 * it through its lifecycle. After idling the main looper for about 2.5 seconds, it prints the
 * screen and any open dialog.
 */
package com.telbero.android.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiServerStub;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.controller.SGErrorReporter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would, under Robolectric as its host, and prints what the screen shows.
 * With -Dfolder=DIR the API server stand-in serves DIR, chosen before as if in the server dialog.
 * Not a test: it asserts nothing, and its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // Without the property nothing is stored, and reports keep whatever URL the app sets.
    String folder = System.getProperty("folder");
    String server = null;
    if (folder != null) {
      server = ApiServerStub.start(new File(folder),
          RuntimeEnvironment.getApplication().getString(R.string.serverApiKey));
      SGControllerFactory.getSettings().edit().putString("sg_api_server_url", server)
          .putString("sg_app_identifier", RuntimeEnvironment.getApplication().getString(R.string.appIdentifier))
          .putInt("show_server_config_dialog", 0).commit();
      System.out.println("API server stand-in at " + server + " serving " + folder);
    }

    Activity startupPage = Robolectric.setupActivity(SGStartupPage.class);
    Intent started = shadowOf(startupPage).getNextStartedActivity();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).create();
    if (server != null) {
      // Set between create and start, as in AppTest, so that reports go to the local server.
      SGErrorReporter.getInstance(startupPage).setReportUrl(server + "/applog/error");
    }
    controller.start().postCreate(null).resume().visible();
    // 50 rounds of 50 ms give background loads time to post their results, and each round runs
    // those results on the main looper.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }

    System.out.println("Screen: " + controller.get().getClass().getSimpleName());
    // Prints from the window's decor view down, so everything the activity shows is included.
    print(controller.get().getWindow().getDecorView(), "  ");
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only a dialog that is still showing is printed, so one already dismissed by OK or Cancel is
    // left out.
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Open dialog: " + shadowOf(dialog).getTitle());
      print(dialog.getWindow().getDecorView(), "  ");
    }
  }

  private static void print(View view, String indent) {
    // Invisible or gone views are skipped together with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Ids of 0 or below, such as View.NO_ID (-1), print no name.
    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    // Views with neither an id nor text are not printed, but their children still are, one indent
    // level deeper.
    if (!id.isEmpty() || !text.isEmpty()) {
      System.out.println(indent + view.getClass().getSimpleName() + id + text);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
