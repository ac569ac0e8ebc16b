package app.speed.ui;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

public class SpeedTestListener implements c.a.b.i.a_2 {
  public final MainActivity.SpeedTestTask owner;

  public SpeedTestListener(MainActivity.SpeedTestTask owner) { this.owner = owner; }

  /**
   * All view updates go through runOnUiThread.
   */
  @Override public void a(c.a.b.c_2 speedTestReport) {
    owner.activity.runOnUiThread(new SpeedUpdater(owner.activity));
  }

  @Override public void b(float percent, c.a.b.c_2 report) {
    int i = (int) percent;
    // bits to kilobytes
    double d = report.a.doubleValue() / 8 / 1024;
    d = Double.parseDouble(MainActivity.formatSpeed(owner.activity, String.valueOf(d)));
    // Samples at 0 percent are neither stored nor shown. Each kept sample is stored as a string.
    if (i > 0) {
      owner.activity.speedSamples.add(String.valueOf(d));
      owner.activity
          .runOnUiThread(new ProgressUpdater(owner.activity, d, i));
    }
  }

  @Override public void c(c.a.b.j.c_2 speedTestError, String errorMessage) { }
}
