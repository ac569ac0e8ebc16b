/*
 * Shows the splash layout and posts OpenMainRunnable on the main looper to run DELAY_MS later; the
 * tests expect it to start MainActivity and finish the splash.
 */
package com.surajsahijwani.mynetspeed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.speed.ui.OpenMainRunnable;

import com.surajsahijwani.mynetspeed.R;

/**
 * The launcher: shows its screen, then opens MainActivity after a short delay.
 */
public class SplashActivity extends Activity {
  /**
   * Two seconds; RunApp and SplashActivityTest advance the clock by this constant, so they follow
   * any change to it.
   */
  public static final long DELAY_MS = 2000;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    new Handler(Looper.getMainLooper()).postDelayed(new OpenMainRunnable(this), DELAY_MS);
  }
}
