/*
 * Runs the app end to end under Robolectric and prints what each screen shows. run starts a local
 * HTTP server process and stores its URL in the settings, then launches the activity the manifest
 * marks as launcher. It advances the main looper past the splash delay, builds MainActivity from
 * the intent the splash started, taps Start, and pumps the looper until the results or the
 * no-connection dialog appear. startServer and runUntilDone are also used by MainActivityTest.
 */
package com.surajsahijwani.mynetspeed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import com.surajsahijwani.mynetspeed.activity.MainActivity;
import com.surajsahijwani.mynetspeed.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android's launcher would, under Robolectric: the splash, the main screen, then
 * a tap on Start against the local stand-in server (stubs/speedtest_server.py). It prints what the
 * screen shows. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Process server = startServer(context);
    try {
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // Found from the package's launch intent rather than named, so the run follows whatever
      // activity the manifest declares as launcher.
      Class<? extends Activity> launcher =
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
      print("Splash screen", splash);
      // Runs the tasks due within DELAY_MS, which fires the splash's delayed post.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DELAY_MS));
      // Robolectric records the started intent without creating the activity, so the activity is
      // built here from that intent.
      MainActivity main = Robolectric
          .buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
      print("Main screen", main);

      System.out.println("Tapping " + main.binding.startText.getText());
      main.binding.startText.performClick();
      // A one-element array holds the last text printed, since the lambda can only capture
      // effectively final locals.
      String[] shown = {""};
      runUntilDone(main, () -> {
        String percent = main.binding.startText.getText().toString();
        // Prints once per tens of percent: text such as "20%" prints on the first task that shows
        // it and is skipped while it stays the same; "0%" and "100%" match too.
        if (percent.endsWith("0%") && !percent.equals(shown[0])) {
          shown[0] = percent;
          print("Testing", main);
        }
      });
      print(main.dialogShown ? "No connection: the dialog shows over" : "Result", main);
    } finally {
      // Stops the server process even when an assertion fails.
      server.destroy();
    }
  }

  /** Starts the stand-in server on a free port and points the test file setting at it. */
  public static Process startServer(Context context) throws Exception {
    Process server = new ProcessBuilder("python3", "stubs/speedtest_server.py")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Blocks until the server prints its first line, taken as the URL; it is null if the process
    // ends first.
    String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    assertNotNull("the stand-in server did not start", url);
    context.getSharedPreferences(MainActivity.SETTINGS, Context.MODE_PRIVATE).edit()
        .putString(MainActivity.TEST_FILE_URL, url).commit();
    return server;
  }

  /** Runs the main thread's tasks one by one until the result or the dialog shows. */
  public static void runUntilDone(MainActivity main, Runnable afterEachTask) throws Exception {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // A wall-clock limit of 60 seconds on the whole loop.
    long deadline = System.currentTimeMillis() + 60_000;
    while (main.binding.resultLayout.getVisibility() != View.VISIBLE && !main.dialogShown) {
      assertTrue("the speed test did not end", System.currentTimeMillis() < deadline);
      // While the download runs on other threads the looper can be empty; a 5 ms sleep waits for
      // their posts instead of spinning.
      if (looper.isIdle()) {
        Thread.sleep(5);
      } else {
        // One task at a time, so afterEachTask sees each intermediate state of the screen.
        looper.runOneTask();
        afterEachTask.run();
      }
    }
  }

  private static void print(String title, Activity activity) {
    System.out.println(title + ":");
    describe(activity.getWindow().getDecorView().findViewById(android.R.id.content));
  }

  private static void describe(View view) {
    // Hidden or gone views are skipped together with all their children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Views without an id print with no name.
    String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    if (view instanceof TextView) {
      System.out.println("  " + (name.isEmpty() ? "" : name + ": ") + ((TextView) view).getText());
    } else if (view.getAnimation() != null) {
      System.out.println("  " + name + " (turning)");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        describe(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
