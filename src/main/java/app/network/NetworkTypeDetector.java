/*
 * Reports the device's connection as "WIFI", "DATA" or "NO". It asks the system connectivity
 * service about Wi-Fi first, and checks the mobile network only when Wi-Fi is not connected.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkTypeDetector {
  public ConnectivityManager connectivityManager;

  public String getNetworkType(Context context) {
    String curNetworkType = "NO";
    // The service is looked up again on each call and stored in the public field, replacing
    // whatever was there.
    connectivityManager = (ConnectivityManager)
             context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if(connectivityManager!=null) {
      final android.net.NetworkInfo wifi =
               connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if(wifi!=null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED) {
        curNetworkType = "WIFI";
        return curNetworkType;
      }else {
        final android.net.NetworkInfo mobile =
                 connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(mobile!=null)
        if (mobile.getState() == android.net.NetworkInfo.State.CONNECTED)
          curNetworkType = "DATA";
      }
    }
    return curNetworkType;
  }
}
