/*
 * Forwards speed test callbacks to the activity's UI thread. Each progress report becomes a KB/s
 * value, which is passed through formatSpeed, stored as a string in speedSamples and shown by
 * ProgressUpdater. Completion posts SpeedUpdater, which summarises those samples, and errors are
 * ignored.
 */
package app.speed.ui;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

public class SpeedTestListener implements ISpeedTestListener {
  public final MainActivity.SpeedTestTask owner;

  public SpeedTestListener(MainActivity.SpeedTestTask owner) { this.owner = owner; }

  @Override public void onCompletion(SpeedTestReport speedTestReport) {
    owner.activity.runOnUiThread(new SpeedUpdater(owner.activity));
  }

  @Override public void onProgress(float percent, SpeedTestReport report) {
    int i = (int) percent;
    // bits to kilobytes
    double d = report.getTransferRateBit().doubleValue() / 8 / 1024;
    d = Double.parseDouble(MainActivity.formatSpeed(owner.activity, String.valueOf(d)));
    // The percent is truncated, so reports below 1% give 0 and add no sample.
    if (i > 0) {
      owner.activity.speedSamples.add(String.valueOf(d));
      owner.activity
          .runOnUiThread(new ProgressUpdater(owner.activity, d, i));
    }
  }

  @Override public void onError(SpeedTestError speedTestError, String errorMessage) { }
}
