/*
 * Turns each connectivity broadcast it receives into an app broadcast with action
 * NETWORK_CHANGE_ACTION and a "status" extra, which BannerFragment's inner receiver logs. The
 * connection state is read afresh from ConnectivityManager on each receipt, and the incoming
 * intent's contents are ignored.
 */
package kgs.com.promobannerlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braderia.collagemaker.collage.config.DebugLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String NETWORK_CHANGE_ACTION = "com.example.colorsplash.promobanner.NetworkChangeReceiver";

    /**
     * The intent names no package or component, so any receiver registered for this action gets
     * it. A failure to send is printed and not rethrown.
     */
    private void sendInternalBroadcast(Context context, String statusMessage) {

        try {
            Intent networkIntent = new Intent();
            networkIntent.putExtra("status", statusMessage);
            networkIntent.setAction(NETWORK_CHANGE_ACTION);

            context.sendBroadcast(networkIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A network that is still connecting counts as online. A missing ConnectivityManager or no
     * active network returns false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            DebugLog.log("network: connectivity manager not null");
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                DebugLog.log("network: networkinfo is  not null");
                return true;
            } else {
                DebugLog.log("network: networkinfo is null");
            }
        }
        return false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String statusMessage = "";
        if (isOnline(context)) {
            statusMessage = "Internet Connected";
            sendInternalBroadcast(context, statusMessage);
        } else {
            statusMessage = "Internet Not Connected";
            sendInternalBroadcast(context, statusMessage);
        }
    }
}
