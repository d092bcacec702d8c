/*
 * Runs the push-token registration on its own thread. It builds a small JSON object holding the
 * token and sends it by GET to deviceregister.php, together with the device's ANDROID_ID. It then
 * reads a single reply line and stores the outcome as the GCMRegIdRegistered boolean in the app's
 * shared preferences. The network step and the reply handling are separate try blocks that share
 * line, so a failed request still reaches the second block.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceRegisterTask extends Thread {
	private final String token;
	private final Context context;
	
	DeviceRegisterTask(String token, Context context) {
		this.token = token;
		this.context = context;
	}
	
	@Override
	public void run() {
		// Stays null when the request fails. Parsing null below then throws, and that catch
		// records the device as not registered.
		String line = null;
        try {
            JSONObject jsonParameters = new JSONObject();
            jsonParameters.put("status", "OK");
            jsonParameters.put("token", token);

            String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            // Only the JSON is URL-encoded; device_id goes into the query string as it is.
            final String urlstr = ServerApi.baseUrl + "deviceregister.php?device_id=" + device_id + "&set=" + URLEncoder.encode(jsonParameters.toString(), "UTF-8");
            URL url = new URL(urlstr);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()), 8192);
            line = in.readLine();
            in.close();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		try {
			JSONObject in_json = new JSONObject(line);
            // A status other than OK is only logged and leaves any earlier stored flag unchanged.
            // Only a thrown exception writes false.
            if (in_json.getString("status").equalsIgnoreCase("OK")) {
            	SharedPreferences sharedPreferences = context.getSharedPreferences(Main.sharedPreferencesName, Context.MODE_PRIVATE);
            	SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            	sharedPreferencesEditor.putBoolean("GCMRegIdRegistered", true);
            	sharedPreferencesEditor.commit();
            } else {
            	Log.i("Message from server", line);
            }
		} catch (Exception e) {
	    	SharedPreferences sharedPreferences = context.getSharedPreferences(Main.sharedPreferencesName, Context.MODE_PRIVATE);
        	SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        	sharedPreferencesEditor.putBoolean("GCMRegIdRegistered", false);
        	sharedPreferencesEditor.commit();
			e.printStackTrace();
		}
	}
}
