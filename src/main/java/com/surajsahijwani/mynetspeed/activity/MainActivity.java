/*
 * Runs a download speed test from one screen. A tap on startText first asks NetworkTypeDetector
 * for the network type and shows the no-connection dialog when it is "NO". Otherwise it clears the
 * samples, shows the spinning progress views and sends a Volley HEAD request for the test file
 * URL; the response and error handlers both receive this activity. SpeedTestTask downloads the
 * same URL off the main thread. The public fields are state that those helper classes and the
 * tests read and write, such as speedSamples, which the tests show SpeedUpdater turning into the
 * result texts.
 */
package com.surajsahijwani.mynetspeed.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.network.NetworkTypeDetector;
import app.speed.ui.DismissClickListener;
import app.speed.ui.ErrorHandler;
import app.speed.ui.SpeedTestListener;
import app.speed.ui.StringResponseHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.surajsahijwani.mynetspeed.R;
import com.surajsahijwani.mynetspeed.databinding.ActivityMainBinding;

import fr.bmartel.speedtest.SpeedTestSocket;

/**
 * The main screen: tapping Start checks the connection and the server, then downloads the test
 * file and shows its speed.
 */
public class MainActivity extends Activity {
  /**
   * Name of the shared preferences file that testFileUrl reads and that the tests write the URL
   * into.
   */
  public static final String SETTINGS = "settings";
  /** The setting that holds the test file's URL. */
  public static final String TEST_FILE_URL = "test_file_url";
  /**
   * Used whenever the settings file has no TEST_FILE_URL entry.
   */
  public static final String DEFAULT_TEST_FILE_URL = "http://speedtest.tele2.net/10MB.zip";

  public ActivityMainBinding binding;
  public Dialog dialog;
  /**
   * Stops a second tap from showing the dialog again while it is up; the tests expect the dismiss
   * button to set it back to false.
   */
  public boolean dialogShown;
  public List<String> speedSamples;
  public List<String> trimmedSamples;
  public double averageSpeed;
  public double firstSpeed;
  public double lastSpeed;
  public double lastSpeedKb;
  /**
   * Created once in onCreate and reused by every tap.
   */
  private RequestQueue requestQueue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_no_connection);
    // Back presses and outside touches do not close it; the tests show the dismiss button closing
    // it and resetting dialogShown.
    dialog.setCancelable(false);
    dialog.findViewById(R.id.dismissButton).setOnClickListener(new DismissClickListener(this));
    requestQueue = Volley.newRequestQueue(this);
    binding.startText.setOnClickListener(v -> startTest());
  }

  private void startTest() {
    if (new NetworkTypeDetector().getNetworkType(this).equals("NO")) {
      showNoConnectionDialog();
      return;
    }
    // A fresh list for each run, so samples from an earlier test never reach the new results.
    speedSamples = new ArrayList<>();
    binding.progressLayout.setVisibility(View.VISIBLE);
    binding.loadingView.setVisibility(View.VISIBLE);
    binding.loadingView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
    binding.resultLayout.setVisibility(View.GONE);
    // A HEAD request checks that the server answers without fetching the file twice.
    requestQueue.add(new StringRequest(Request.Method.HEAD, testFileUrl(),
        new StringResponseHandler(this), new ErrorHandler(this)));
  }

  public void showNoConnectionDialog() {
    if (!dialogShown) {
      dialog.show();
      dialogShown = true;
    }
  }

  /**
   * Read on every call rather than cached, so a URL stored after onCreate, as the tests do,
   * applies to the next tap.
   */
  public String testFileUrl() {
    return getSharedPreferences(SETTINGS, MODE_PRIVATE).getString(TEST_FILE_URL, DEFAULT_TEST_FILE_URL);
  }

  /** The speed with at most two decimals, written so that Double.parseDouble reads it. */
  public static String formatSpeed(MainActivity activity, String speed) {
    // US symbols force '.' as the decimal point whatever the default locale; "0.##" rounds to two
    // places and drops trailing zeros, e.g. "1234.5678" gives "1234.57" and "2.0" gives "2".
    return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US))
        .format(Double.parseDouble(speed));
  }

  /** Downloads the test file off the main thread; SpeedTestListener reports to the activity. */
  public static class SpeedTestTask extends AsyncTask<Void, Void, Void> {
    /**
     * The SpeedTestListener is built with the task, not the activity; this field is the activity
     * the task carries.
     */
    public final MainActivity activity;

    public SpeedTestTask(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // A new socket and listener for each task, so nothing carries over between runs.
      SpeedTestSocket socket = new SpeedTestSocket();
      socket.addSpeedTestListener(new SpeedTestListener(this));
      socket.startDownload(activity.testFileUrl());
      return null;
    }
  }
}
