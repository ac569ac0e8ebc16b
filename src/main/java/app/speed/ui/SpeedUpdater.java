/*
 * Builds the result screen on the UI thread once a test completes, using the activity's
 * speedSamples, which are strings of KB/s. It drops the earliest samples, cuts the rest to whole
 * numbers, then shows the average, first and last speed, each scaled to KB/s, MB/s or GB/s. It
 * stores those numbers back on the activity before swapping the progress views for the result
 * layout.
 */
package app.speed.ui;

import android.util.TypedValue;
import android.view.View;

import com.surajsahijwani.mynetspeed.R;
import com.surajsahijwani.mynetspeed.activity.MainActivity;

public class SpeedUpdater implements Runnable {
  public final MainActivity activity;

  public SpeedUpdater(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The start text, which held the percent during the test, returns to its label at 22sp.
    activity.binding.startText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    activity.binding.startText.setText(activity.getResources().getString(R.string.start));

    if (activity.speedSamples != null) {
      // the first 11 samples are dropped, keeping at least one
      for (int i = 0; i < 11 && activity.speedSamples.size() > 1; i++) {
        activity.speedSamples.remove(0);
      }
      // Both fields now point to one list, so the truncation below also changes the speedSamples
      // that are read afterwards.
      activity.trimmedSamples = activity.speedSamples;
    }

    // drop the fractional part of every sample
    if (activity.trimmedSamples != null) {
      for (int i = 0; i < activity.trimmedSamples.size(); i++) {
        String d = activity.trimmedSamples.get(i);
        // "1536.7" becomes "1536"; a value with no point is left unchanged.
        if (d.contains(".")) {
          String[] s = d.split("\\.");
          d = s[0];
          activity.trimmedSamples.set(i, d);
        }
      }
    }

    activity.averageSpeed = 0D;
    if (activity.speedSamples != null) {
      for (int i = 0; i < activity.speedSamples.size(); i++) {
        activity.averageSpeed += Double.parseDouble(activity.speedSamples.get(i));
      }
      // This is the mean of the whole-number samples: "1000" and "2000" give 1500.0, which is over
      // 1024, so 1500/1024 is passed to formatSpeed and shown as MB/s.
      activity.averageSpeed = activity.averageSpeed / activity.speedSamples.size();
    }

    // speeds are in KB/s; shown as MB/s or GB/s once they pass 1024
    if (activity.averageSpeed > 1024) {
      // 2097152 KB/s divides to 2048 MB/s, which is still over 1024, so it shows as GB/s.
      if (activity.averageSpeed / 1024 > 1024) {
        double d = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf((activity.averageSpeed / 1024) / 1024)));
        activity.binding.averageSpeedText.setText(d + " GB/s");
      } else {
        double d = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.averageSpeed / 1024)));
        activity.binding.averageSpeedText.setText(d + " MB/s");
      }
    } else {
      double d = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.averageSpeed)));
      activity.binding.averageSpeedText.setText(d + " KB/s");
    }

    // The list must hold a value here, since get(0) throws on an empty list.
    activity.firstSpeed = Double.parseDouble(activity.speedSamples.get(0));
    if (activity.firstSpeed > 1024) {
      activity.firstSpeed = activity.firstSpeed / 1024;
      if (activity.firstSpeed > 1024) {
        activity.firstSpeed = activity.firstSpeed / 1024;
        activity.firstSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.firstSpeed)));
        activity.binding.firstSpeedText.setText(activity.firstSpeed + " GB/s");
      } else {
        activity.firstSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.firstSpeed)));
        activity.binding.firstSpeedText.setText(activity.firstSpeed + " MB/s");
      }
    } else {
      activity.firstSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.firstSpeed)));
      activity.binding.firstSpeedText.setText(activity.firstSpeed + " KB/s");
    }

    activity.lastSpeed = Double.parseDouble(activity.speedSamples.get(activity.speedSamples.size() - 1));
    // lastSpeedKb keeps the unscaled KB/s value before lastSpeed is divided for display.
    activity.lastSpeedKb = activity.lastSpeed;
    if (activity.lastSpeed > 1024) {
      activity.lastSpeed = activity.lastSpeed / 1024;
      if (activity.lastSpeed > 1024) {
        activity.lastSpeed = activity.lastSpeed / 1024;
        activity.lastSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.lastSpeed)));
        activity.binding.lastSpeedText.setText(activity.lastSpeed + " GB/s");
      } else {
        activity.lastSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.lastSpeed)));
        activity.binding.lastSpeedText.setText(activity.lastSpeed + " MB/s");
      }
    } else {
      activity.lastSpeed = Double.parseDouble(MainActivity.formatSpeed(activity, String.valueOf(activity.lastSpeed)));
      activity.binding.lastSpeedText.setText(activity.lastSpeed + " KB/s");
    }

    activity.binding.resultLayout.setVisibility(View.VISIBLE);
    activity.binding.progressLayout.setVisibility(View.GONE);
    // The loading view's animation is stopped before the view is hidden, and the result layout
    // replaces the progress layout.
    activity.binding.loadingView.clearAnimation();
    activity.binding.loadingView.setVisibility(View.GONE);
  }
}
