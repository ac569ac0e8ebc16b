package app.speed.ui;

import b.a.b.o;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

/**
 * Keeps a reference to the activity. The class body declares no methods.
 */
public class ErrorHandler implements o.a_2 {
  public final MainActivity activity;
  public ErrorHandler(MainActivity activity) { this.activity = activity; }
}
