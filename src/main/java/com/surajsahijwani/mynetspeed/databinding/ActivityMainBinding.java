/*
 * Inflates activity_main and looks each view up by id once, keeping them in final fields so that
 * MainActivity and the tests use the views without their own lookups. inflate builds the tree with
 * no parent, and MainActivity passes getRoot to setContentView to attach it.
 */
package com.surajsahijwani.mynetspeed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.surajsahijwani.mynetspeed.R;

/**
 * The views of activity_main, written by hand where Android's Gradle plugin would generate it.
 */
public final class ActivityMainBinding {
  private final View root;
  public final TextView currentSpeedText;
  public final TextView currentSpeedUnitText;
  public final TextView startText;
  public final TextView averageSpeedText;
  public final TextView firstSpeedText;
  public final TextView lastSpeedText;
  public final LinearLayout resultLayout;
  public final LinearLayout progressLayout;
  public final ImageView loadingView;

  /**
   * A field is null when the layout has no view with that id, since findViewById returns null
   * then.
   */
  private ActivityMainBinding(View root) {
    this.root = root;
    currentSpeedText = root.findViewById(R.id.currentSpeedText);
    currentSpeedUnitText = root.findViewById(R.id.currentSpeedUnitText);
    startText = root.findViewById(R.id.startText);
    averageSpeedText = root.findViewById(R.id.averageSpeedText);
    firstSpeedText = root.findViewById(R.id.firstSpeedText);
    lastSpeedText = root.findViewById(R.id.lastSpeedText);
    resultLayout = root.findViewById(R.id.resultLayout);
    progressLayout = root.findViewById(R.id.progressLayout);
    loadingView = root.findViewById(R.id.loadingView);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // No parent and no attaching: the caller adds the root, here through setContentView.
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }

  public View getRoot() {
    return root;
  }
}
