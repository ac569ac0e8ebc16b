/*
 * Closes the activity's dialog on click and clears the activity's dialogShown flag in the same
 * step.
 */
package app.speed.ui;

import android.view.View;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

public class DismissClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public DismissClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.dialog.dismiss();
    activity.dialogShown = false;
  }
}
