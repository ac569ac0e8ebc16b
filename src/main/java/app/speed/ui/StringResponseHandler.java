package app.speed.ui;

import b.a.b.o;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

/**
 * Keeps a reference to the activity. The class body declares no methods.
 */
public class StringResponseHandler implements o.b_2<String> {
  public final MainActivity activity;
  public StringResponseHandler(MainActivity activity) { this.activity = activity; }
}
