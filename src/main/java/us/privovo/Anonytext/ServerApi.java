/*
 * Static client for the chat server. Most calls put their arguments into a JSONObject and send it
 * to baseUrl plus chat/ plus the script name, either as the form field data through callChatApi or
 * through postMultipart with a file. They then parse the JSON reply and compare its status field
 * without regard to case. Network, parsing and HTTP client errors are caught and printed, so the
 * caller only sees null, false or an unsent status. The download methods store media under the
 * app's files directory in media, named by the current time in milliseconds. Every method except
 * registerDevice does its network work on the calling thread.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.MessageSendStatus;

public class ServerApi {
	/**
	 * Root of every request URL, also read by DeviceRegisterTask. Script names are appended
	 * directly, so it has to end with a slash.
	 */
	static String baseUrl = "http://app.example/anonytext/";

	/**
	 * Returns the media_url the server gives for the uploaded image. Returns null if the file does
	 * not decode as an image, if the server never answers OK, or if any step throws.
	 */
	public static String uploadImage(Context context, File file, String device_id) {		
		JSONObject jsonParameters = new JSONObject();
		String outputstr;

		try {
			jsonParameters.put("device_id", device_id);

			// re-encode the image file as PNG in place; a file that is no image is not uploaded
			FileInputStream in = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			if (bm == null) {
				return null;
			}
			FileOutputStream out = new FileOutputStream(file);
			// The file keeps its name and path but afterwards holds PNG data, so the caller's file
			// has changed even if the upload later fails.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();

			int i = 0;
			do {
				outputstr = postMultipart(context, "upload_image.php", jsonParameters, file, "image");
				JSONObject jobj = new JSONObject(outputstr);

				// BAD_FILE is retried while i++ < 3 holds. The checks with i at 0, 1 and 2 pass,
				// so the request is sent at most four times. On the fourth BAD_FILE the test
				// fails, the OK check fails too, and the break below leads to null.
				if(jobj.getString("status").equalsIgnoreCase("BAD_FILE") && i++ < 3) {
					continue;
				}

				if(jobj.getString("status").equalsIgnoreCase("OK"))
					return jobj.getString("media_url");
				break;
			} while(true);
		}

		catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the xmpp_id field of the reply for this device only when the reply status is ok in
	 * any case, otherwise null.
	 */
	public static String getPartnerXmppId(Context context, String device_id) {
		String outputstr = "";
		JSONObject jsonParameters = new JSONObject();
		try {
			jsonParameters.put("device_id", device_id);

			outputstr = callChatApi(context, "get_partner_xmpp_id.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);
			if(jobj.getString("status").equalsIgnoreCase("ok")) {
				return jobj.getString("xmpp_id");
			}
		}
		catch (JSONException e) {
			// outputstr starts as an empty string, so this log line has text even when the failure
			// came before any reply.
			Log.i("JSON Error in: ", outputstr);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		return null;
	}
	
	/**
	 * Posts the parameters as one form-encoded field named data holding the JSON text. It returns
	 * the raw response body without looking at the HTTP status code. With null parameters the form
	 * is sent empty. Request exceptions propagate to the caller.
	 */
	public static String callChatApi(Context context, String api_name, JSONObject jsonParameters) throws ClientProtocolException, IOException {
		HttpPost request = new HttpPost(baseUrl + "chat/" + api_name);
		
		final List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		if (jsonParameters != null) {
			nameValuePairs.add(new BasicNameValuePair("data", jsonParameters.toString()));
		}
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		// A new client is made per call and closed in the finally block even when execute or
		// reading the body throws, so no client outlives the call.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android", context);
		HttpResponse response;
		String outputstr = new String();

		try {
			response = client.execute(request);
			HttpEntity resEntity = response.getEntity();
			Log.i("API Call", api_name);
			if (jsonParameters != null) {
				Log.i("API Parameters", jsonParameters.toString());
			}

			outputstr = EntityUtils.toString(resEntity);
			Log.i("API Response", outputstr);
		} finally {
			client.close();
		}

		return outputstr;
	}

	//This method is for uploading files.  nameForFile is the name in form for server to get the file.
	public static String postMultipart(Context context, String api_name, JSONObject jsonParameters, File file, String nameForFile) throws ClientProtocolException, IOException {
		String outputstr = new String();

		HttpPost request = new HttpPost(baseUrl + "chat/" + api_name);
		// Two parts are sent: the JSON text under data, and the file under nameForFile, which the
		// upload methods set to image, recording or video.
		MultipartEntity entity = new MultipartEntity();

		// adding the JSON data to the request
		entity.addPart("data",  new StringBody(jsonParameters.toString()));
		entity.addPart(nameForFile,  new FileBody(file));
		request.setEntity(entity);

		Log.i("API Call", api_name);

		if (jsonParameters != null) {
			Log.i("API Parameters", jsonParameters.toString());
		}
		if (file != null) {
			Log.i("API File Parameters", file.toString());
		}

		// As in callChatApi, the reply body is returned unchecked and the client is always closed.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android", context);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity responseEntity = response.getEntity();

			outputstr = EntityUtils.toString(responseEntity);
			Log.i("API Response", outputstr);
		} finally {
			client.close();
		}

		return outputstr;
	}

	/**
	 * Returns the whole parsed reply without checking its status, so the caller must read status
	 * and the other fields itself. null means the request or the parsing failed. username and
	 * gender are only sent when given.
	 */
	public static JSONObject startChat(Context context, String device_id, String preferred_chat_username, String preferred_gender) {
		JSONObject jsonParameters = new JSONObject();

		String outputstr = null;
		try {
			jsonParameters.put("device_id", device_id);
			if (preferred_chat_username != null) {
				jsonParameters.put("username", preferred_chat_username);
			}
			if (preferred_gender != null) {
				jsonParameters.put("gender", preferred_gender.toString());
			}

			outputstr = callChatApi(context, "start_chat.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * There are three outcomes: sent when status is ok, unsent for any other status, and null when
	 * the request or parsing threw. Callers therefore have to handle null apart from unsent.
	 */
	public static MessageSendStatus sendMessage(Context context, String message, String device_id) {
		JSONObject jsonParameters = new JSONObject();

		String outputstr = new String();
		MessageSendStatus status = null;

		try {
			jsonParameters.put("message", message);
			jsonParameters.put("device_id", device_id);

			outputstr = callChatApi(context, "send_message.php", jsonParameters);

			JSONObject jobj = new JSONObject(outputstr);

			if(jobj.getString("status").equalsIgnoreCase("ok")) {
				status = MessageSendStatus.sent;
			} else {
				status = MessageSendStatus.unsent;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Fetches the image, decodes it and writes it back out as PNG into a new file. Returns null
	 * when the data is not an image or an IO error occurs.
	 */
	public static File downloadImage(Context context, String media_url) {

		ChatActivity.createMediaDirectory(context);
		// Named by the current millisecond count with tmp appended.
		File file = new File(context.getFilesDir() + File.separator + "media" + File.separator + Calendar.getInstance().getTimeInMillis() + "tmp");

		try {
			URL url = new URL(media_url);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			InputStream is = conexion.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is, 8192);
			Bitmap bmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			// No output stream has been opened yet, so no file is left behind when decoding fails.
			if (bmap == null) {
				return null;
			}

			FileOutputStream fos = new FileOutputStream(file);
			bmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes whatever part of the PNG was written before the failure.
			file.delete();
			return null;
		}

		return file;
	}

	/**
	 * Sends the recording file unchanged and returns the server's media_url, or null.
	 */
	public static String uploadRecording(Context context, File file, String device_id) {		
		JSONObject jsonParameters = new JSONObject();		
		String outputstr;

		try {
			jsonParameters.put("device_id", device_id);
			int ii = 0;
			JSONObject jobj;
			do {
				outputstr = postMultipart(context, "upload_recording.php", jsonParameters, file, "recording");
				jobj = new JSONObject(outputstr);
				// Any status other than BAD_FILE stops the loop at once. The test ii++ < 3 passes
				// for ii 0, 1 and 2, so, as in uploadImage, at most four posts are made. After the
				// fourth BAD_FILE, jobj still holds that reply and the OK check below fails.
				if(!jobj.getString("status").equalsIgnoreCase("BAD_FILE")) {
					break;
				}
			} while (ii++ < 3);

			if(jobj.getString("status").equalsIgnoreCase("OK")) {
				return jobj.getString("media_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the whole parsed reply for this device and language code without checking it, or
	 * null on any failure.
	 */
	public static JSONObject getUserStatus(Context context, String device_id, String languageCode) {
		String outputstr = null;

		JSONObject jsonParameters = new JSONObject();

		try {
			jsonParameters.put("device_id", device_id);
			jsonParameters.put("language_code", languageCode);

			outputstr = callChatApi(context, "get_user_status.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);
			return jobj;
		}

		catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	//downloads a video to phone from the server.  Returns the file of the downloaded video, or null when the download fails.
	public static File downloadVideo(Context context, String media_url) {
		ChatActivity.createMediaDirectory(context);
		// Unlike in downloadImage, the name has no suffix and the bytes are stored as received,
		// with no decoding.
		File file = new File(context.getFilesDir() + File.separator + "media" + File.separator + Calendar.getInstance().getTimeInMillis());

		try {
			// The output file is created before the connection is tried, so an unreachable URL
			// leaves an empty file, which the catch below deletes.
			FileOutputStream mp4 = new FileOutputStream(file);
			URL url = new URL(media_url);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			InputStream is = conexion.getInputStream();

			byte data[] = new byte[1024];



			BufferedInputStream bis = new BufferedInputStream(is, 1024);

			int lidos = 0;
			// read returns -1 at the end of the stream, which ends the copy. Each pass writes only
			// the lidos bytes actually read.
			while ((lidos = bis.read(data)) > 0) {
				mp4.write(data, 0, lidos);
			}
			mp4.close();
			bis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// a partial download is no video
			file.delete();
			return null;
		}

		return file;
	}
	
	/**
	 * Follows the same retry rule as uploadImage, with up to four posts while the server answers
	 * BAD_FILE, but the file is sent as it is.
	 */
	public static String uploadVideo(Context context, File file, String device_id) {		
		JSONObject jsonParameters = new JSONObject();		

		String outputstr;

		try {
			jsonParameters.put("device_id", device_id);
			int i = 0;
			do {
				outputstr = postMultipart(context, "upload_video.php", jsonParameters, file, "video");
				JSONObject jobj = new JSONObject(outputstr);

				if(jobj.getString("status").equalsIgnoreCase("BAD_FILE") && i++ < 3) {
					continue;
				}

				if(jobj.getString("status").equalsIgnoreCase("OK"))
					return jobj.getString("media_url");
				break;
			} while(true);
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The chatStatus argument is sent under the key status, and the reply's own status field
	 * decides the result. It is true only for ok and false for any other answer or any failure.
	 */
	public static boolean setChatStatus(Context context, String chatStatus, String device_id) {
		JSONObject jsonParameters = new JSONObject();
		String outputstr = null;
		try {
			jsonParameters.put("status", chatStatus);
			jsonParameters.put("device_id", device_id);

			outputstr = callChatApi(context, "set_chat_status.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);

			if(jobj.getString("status").equalsIgnoreCase("ok")) {
				return true;
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	//downloads a recording to phone from the server.  Returns the file of the downloaded recording, or null when the download fails.
	public static File downloadRecording(Context context, String media_url) {
		ChatActivity.createMediaDirectory(context);
		File file = new File(context.getFilesDir() + File.separator + "media" + File.separator + Calendar.getInstance().getTimeInMillis());

		try {
			FileOutputStream mp4 = new FileOutputStream(file);
			URL url = new URL(media_url);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			InputStream is = conexion.getInputStream();

			byte data[] = new byte[1024];

			BufferedInputStream bis = new BufferedInputStream(is, 1024);

			int lidos = 0;
			while ((lidos = bis.read(data)) > 0) {
				mp4.write(data, 0, lidos);
			}

			mp4.close();
			bis.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			// a partial download is no recording
			file.delete();
			return null;
		}

		return file;
	}
	
	/**
	 * Sends the given XMPP id for this device to the server. Returns true only when the reply
	 * status is ok.
	 */
	public static boolean setXmppId(Context context, String xmppId, String device_id) {
		JSONObject jsonParameters = new JSONObject();
		String outputstr = "";
		try {
			jsonParameters.put("xmpp_id", xmppId);
			jsonParameters.put("device_id", device_id);

			outputstr = callChatApi(context, "setxmppid.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);

			if(jobj.getString("status").equalsIgnoreCase("ok")) {
				return true;
			}
		}
		catch (JSONException e) {
			Log.i("JSON Error in: ", outputstr);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void reportUser(Context context, String device_id) {
		JSONObject jsonParameters = new JSONObject();
		try {
			jsonParameters.put("device_id", device_id);

			String outputstr = callChatApi(context, "report_user.php", jsonParameters);
			JSONObject jobj = new JSONObject(outputstr);

			// A reply other than OK is turned into an exception so that it is printed like the
			// other failures. The caller gets no result either way.
			if(!jobj.getString("status").equalsIgnoreCase("OK")) {
				throw new Exception();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once. The outcome is stored later by DeviceRegisterTask as the GCMRegIdRegistered
	 * preference.
	 */
	public static void registerDevice(Context context, String id) {
		Thread deviceRegisterTask = new DeviceRegisterTask(id, context);
		deviceRegisterTask.start();
	}
	
	/**
	 * Synchronous counterpart of the registration request. It sends the same status and token JSON
	 * and ANDROID_ID query by GET to deviceunregister.php. An empty reply is raised as IOException
	 * and a non-OK status as a plain Exception. Both are only printed, and no preference is
	 * changed.
	 */
	public static void unregisterDevice(Context context, String id) {
		JSONObject jsonParameters = new JSONObject();
		try {
			jsonParameters.put("status", "OK");
			jsonParameters.put("token", id);

			String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			final String urlstr = baseUrl + "deviceunregister.php?device_id=" + device_id + "&set=" + URLEncoder.encode(jsonParameters.toString(), "UTF-8");
			URL url = new URL(urlstr);

			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()), 8192);

			String outputstr = in.readLine();
			in.close();
			if(outputstr == null) {
				throw new IOException();
			}
			JSONObject jobj = new JSONObject(outputstr);

			if(!jobj.getString("status").equalsIgnoreCase("OK")) {
				throw new Exception();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
