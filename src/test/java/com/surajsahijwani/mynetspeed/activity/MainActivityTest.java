/*
 * Robolectric tests of MainActivity. They cover a full run against the server started by
 * RunApp.startServer, the no-connection dialog, and a server that nothing answers on. They also
 * check how SpeedUpdater reduces samples, how ProgressUpdater scales units, and formatSpeed under
 * a foreign locale. Each test gets the fresh activity built by the field initializer.
 */
package com.surajsahijwani.mynetspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.speed.ui.ProgressUpdater;
import app.speed.ui.SpeedUpdater;

import com.surajsahijwani.mynetspeed.R;
import com.surajsahijwani.mynetspeed.RunApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * A number with optional decimals followed by a unit, e.g. "1.5 MB/s".
   */
  private static final String SPEED = "[0-9]+(\\.[0-9]+)? (KB|MB|GB)/s";

  /**
   * JUnit makes a new instance per test, so this builds a created, started and resumed activity
   * for each one.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  @Test
  public void startShowsTheSpeedWhileDownloadingThenTheResults() throws Exception {
    Process server = RunApp.startServer(activity);
    try {
      activity.binding.startText.performClick();
      // Before the looper runs any task, the list is still the empty one that startTest made.
      assertTrue(activity.speedSamples.isEmpty());
      assertEquals(View.VISIBLE, activity.binding.progressLayout.getVisibility());
      assertEquals(View.VISIBLE, activity.binding.loadingView.getVisibility());
      assertNotNull(activity.binding.loadingView.getAnimation());
      assertEquals(View.GONE, activity.binding.resultLayout.getVisibility());

      List<String> progress = new ArrayList<>();
      RunApp.runUntilDone(activity, () -> {
        // Records the screen only while startText shows a percentage, that is, during the
        // download.
        if (activity.binding.startText.getText().toString().endsWith("%")) {
          progress.add(shown());
        }
      });

      // Only the first progress entry is checked: speed, unit and percent, e.g. "512.5 KB/s 3%".
      assertTrue(progress.get(0), progress.get(0).matches(SPEED + " [0-9]+%"));
      assertTrue(activity.binding.averageSpeedText.getText().toString().matches(SPEED));
      assertTrue(activity.binding.firstSpeedText.getText().toString().matches(SPEED));
      assertTrue(activity.binding.lastSpeedText.getText().toString().matches(SPEED));
      assertEquals("Start", activity.binding.startText.getText().toString());
      assertEquals(View.VISIBLE, activity.binding.resultLayout.getVisibility());
      assertEquals(View.GONE, activity.binding.loadingView.getVisibility());
      assertNull(activity.binding.loadingView.getAnimation());
    } finally {
      server.destroy();
    }
  }

  @Test
  public void noConnectionShowsTheDialogOnceAndItsButtonClosesIt() {
    ShadowConnectivityManager connectivity =
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    // With neither Wi-Fi nor mobile network info, the tap finds no connection.
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    activity.binding.startText.performClick();
    // The second tap checks the dialogShown guard: one dialog is shown, not two.
    activity.binding.startText.performClick();
    assertTrue(activity.dialog.isShowing());
    assertTrue(activity.dialogShown);
    assertEquals(1, ShadowDialog.getShownDialogs().size());

    // The dismiss button both closes the dialog and clears dialogShown, so a later tap can show it
    // again.
    activity.dialog.findViewById(R.id.dismissButton).performClick();
    assertFalse(activity.dialog.isShowing());
    assertFalse(activity.dialogShown);
  }

  @Test
  public void aServerThatDoesNotAnswerShowsTheDialog() throws Exception {
    int port;
    // Binds a free loopback port and closes it at once, leaving a port where nothing listens.
    try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = closed.getLocalPort();
    }
    activity.getSharedPreferences(MainActivity.SETTINGS, Context.MODE_PRIVATE).edit()
        .putString(MainActivity.TEST_FILE_URL, "http://127.0.0.1:" + port + "/speedtest.bin").commit();
    activity.binding.startText.performClick();
    // No per-task check is needed; the loop ends when the error path shows the dialog.
    RunApp.runUntilDone(activity, () -> { });
    assertTrue(activity.dialog.isShowing());
    assertEquals(View.GONE, activity.binding.resultLayout.getVisibility());
  }

  @Test
  public void resultsDropTheFirstElevenSamplesAndKeepAtLeastOne() {
    // Thirteen samples: dropping eleven leaves "12.9" and "13". The expected texts show these as
    // 12.0 and 13.0 with an average of 12.5, so the fraction of each kept sample is not counted.
    activity.speedSamples = new ArrayList<>(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12.9", "13"));
    new SpeedUpdater(activity).run();
    assertEquals("12.5 KB/s 12.0 KB/s 13.0 KB/s", results());

    // Two samples, fewer than the eleven to drop; the expected 2.0 everywhere means the last
    // sample stays.
    activity.speedSamples = new ArrayList<>(List.of("1", "2"));
    new SpeedUpdater(activity).run();
    assertEquals("2.0 KB/s 2.0 KB/s 2.0 KB/s", results());
  }

  @Test
  public void progressShowsEachUnitFromTheSpeedInKilobytes() {
    // Speeds are in KB/s: 512.5 stays KB, 1536 / 1024 is 1.5 MB, and 2097152 / 1024 / 1024 is 2.0
    // GB.
    new ProgressUpdater(activity, 512.5, 3).run();
    assertEquals("512.5 KB/s 3%", shown());
    new ProgressUpdater(activity, 1536.0, 4).run();
    assertEquals("1.5 MB/s 4%", shown());
    new ProgressUpdater(activity, 2097152.0, 5).run();
    assertEquals("2.0 GB/s 5%", shown());
  }

  @Test
  public void formatSpeedKeepsTwoDecimalsThatParseInAnyLocale() {
    // German default symbols use a comma as decimal point, which Double.parseDouble would reject;
    // the assertion requires exactly 1234.57.
    Locale.setDefault(Locale.GERMANY);
    assertEquals(1234.57, Double.parseDouble(MainActivity.formatSpeed(activity, "1234.5678")), 0);
  }

  private String results() {
    return activity.binding.averageSpeedText.getText() + " " + activity.binding.firstSpeedText.getText() + " "
        + activity.binding.lastSpeedText.getText();
  }

  /**
   * Speed, unit and startText joined with spaces, e.g. "1.5 MB/s 4%".
   */
  private String shown() {
    return activity.binding.currentSpeedText.getText() + " " + activity.binding.currentSpeedUnitText.getText()
        + " " + activity.binding.startText.getText();
  }
}
