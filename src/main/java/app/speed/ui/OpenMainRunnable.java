/*
 * Opens the main activity from the splash activity, then finishes the splash activity so that back
 * navigation does not return to it.
 */
package app.speed.ui;

import android.content.Intent;

import com.surajsahijwani.mynetspeed.activity.MainActivity;
import com.surajsahijwani.mynetspeed.activity.SplashActivity;

public class OpenMainRunnable implements Runnable {
  public final SplashActivity activity;

  public OpenMainRunnable(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
    activity.startActivity(intent);
    activity.finish();
  }
}
