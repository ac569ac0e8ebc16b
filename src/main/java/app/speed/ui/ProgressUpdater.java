package app.speed.ui;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

/**
 * Shows one progress sample on the UI thread. speed is in KB/s, and percent is written into
 * startText.
 */
public class ProgressUpdater implements Runnable {
  public final MainActivity activity;
  public final double speed;
  public final int percent;

  public ProgressUpdater(MainActivity activity, double speed, int percent) {
    this.activity = activity;
    this.speed = speed;
    this.percent = percent;
  }

  @Override
  public void run() {
    // The unit is chosen from the integer part. MB/s keeps one decimal, so 1536.0 KB/s shows
    // "1.5" MB/s; GB/s is formatted as SpeedUpdater does, so 2097152 KB/s shows "2.0" GB/s.
    int i = (int) speed;
    if (i > 1024) {
      i = i / 1024;
      String s = String.valueOf(speed / 1024);
      // keep a single decimal digit
      if (s.contains(".")) {
        String[] ss = s.split("\\.");
        s = ss[0];
        String ff = ss[1];
        if (ff.length() > 1) {
          ff = ff.substring(0, 1);
        }
        s = s + "." + ff;
      }
      if (i > 1024) {
        double d = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(speed / 1024 / 1024)));
        activity.binding.currentSpeedText.setText(String.valueOf(d));
        activity.binding.currentSpeedUnitText.setText("GB/s");
      } else {
        activity.binding.currentSpeedText.setText(String.valueOf(s));
        activity.binding.currentSpeedUnitText.setText("MB/s");
      }
    } else {
      activity.binding.currentSpeedText.setText(String.valueOf(speed));
      activity.binding.currentSpeedUnitText.setText("KB/s");
    }
    activity.binding.startText.setText(percent + "%");
  }
}
