/*
 * Restarts the XMPP connection whenever a connectivity change leaves the device on Wi-Fi or mobile
 * data. A change to no network does nothing, and any exception is printed.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {
	final MessageService service;
	
	NetworkChangeReceiver(MessageService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				// get wifi and mobile network info
				NetworkInfo[] info = new NetworkInfo[2];
				info[0] = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				info[1] = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// check if connected
				boolean connected = false;
				// Wi-Fi is checked first and mobile data only when Wi-Fi is not connected. Either
				// one triggers startConnection, whose ConnectThread skips connecting and login
				// that are already done.
				if (info[0] != null
						&& info[0].getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else if (info[1] != null
						&& info[1].getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				}

				if (connected)
					service.startConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
