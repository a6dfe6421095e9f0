package br.com.calvovio.pdv7.Utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class Network {

    // The Wi-Fi network the device is on, as a line to append to an error message.
    public static String GetSSID(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return "\r\nRede: " + wifi.getConnectionInfo().getSSID();
        } catch (Exception e) {
            return "";
        }
    }
}
