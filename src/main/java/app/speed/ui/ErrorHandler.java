package app.speed.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

/**
 * Keeps a reference to the activity. A server that does not answer gets the no-connection dialog.
 */
public class ErrorHandler implements Response.ErrorListener {
  public final MainActivity activity;
  public ErrorHandler(MainActivity activity) { this.activity = activity; }

  @Override public void onErrorResponse(VolleyError error) { activity.showNoConnectionDialog(); }
}
