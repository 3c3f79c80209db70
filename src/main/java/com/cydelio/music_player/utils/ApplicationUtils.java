/*
 * Static checks of device state: whether external storage is mounted, and whether a network
 * connection is up.
 */
package com.cydelio.music_player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class ApplicationUtils {

    public static boolean hasSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isOnline(Context mContext) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network gives null and so false. Any exception, such as a
            // SecurityException when network state permission is lacking, also ends in false.
            return mNetworkInfo != null && mNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
