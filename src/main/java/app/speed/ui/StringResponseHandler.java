package app.speed.ui;

import com.android.volley.Response;

import com.surajsahijwani.mynetspeed.activity.MainActivity;

/**
 * Keeps a reference to the activity. Once the server answers, the download test starts.
 */
public class StringResponseHandler implements Response.Listener<String> {
  public final MainActivity activity;
  public StringResponseHandler(MainActivity activity) { this.activity = activity; }

  @Override public void onResponse(String response) { new MainActivity.SpeedTestTask(activity).execute(); }
}
