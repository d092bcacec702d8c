/*
 * Foreground Android service that keeps one XMPP connection and turns the JSON bodies of incoming
 * chat messages into local broadcasts, stored chat lines and notifications. start() builds the
 * receivers, the connection and the ongoing notification, then startConnection() hands connecting
 * and login to a ConnectThread. Outgoing messages arrive as broadcasts and are sent on
 * SendMessageThread. Helper classes in the package read and write the package-private fields
 * connection, androidId, keepAliveManager and connectionListener, so that state is shared across
 * threads. The ongoing status notification always uses id 1, while chat alerts share another fixed
 * id.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.keepalive.KeepAliveManager;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.MediaType;
import us.privovo.Anonytext.prefs.SettingsActivity;

public class MessageService extends Service {

	private MessageBroadcastReceiver sendReceiver;
	private NetworkChangeReceiver connectivityReceiver;
	
	String logTag = "XMPP Service";
	/**
	 * Replaced by a new instance on every start() call; read by ConnectThread, SendMessageThread
	 * and the connection listeners.
	 */
	XMPPConnection connection;
	/**
	 * Device ANDROID_ID from secure settings, set in start() and sent to the server together with
	 * the XMPP user id.
	 */
	String androidId;
	/**
	 * Null until start() runs, so updateNotification and startConnection must not be called before
	 * it.
	 */
	NotificationCompat.Builder notificationBuilder;
	
	static {
		// Class.forName loads and initializes the class, running its static setup before any
		// connection is built; a missing class is only logged.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		}
		catch ( ClassNotFoundException e1 ) {
			Log.e("Static Error", "Unable to load reconnection manager");
			
		}
	}
	
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Assigned by ConnectThread each time it opens a fresh connection.
	 */
	KeepAliveManager keepAliveManager;
	/**
	 * One listener instance is reused for every connection this service creates.
	 */
	final ServiceConnectionListener connectionListener = new ServiceConnectionListener(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Downloads through ServerApi and, on success, logs an analytics event, stores a chat line
	 * with the file's absolute path and returns the file. A null download returns null and stores
	 * nothing, which makes handleServerMessage drop the message. The video and image helpers below
	 * follow the same pattern.
	 */
	private File downloadAudio(Context context, String filename){
		File file = ServerApi.downloadRecording(context, filename);
		if (file != null) {
			FlurryAgent.logEvent("Audio_Received");
			ChatActivity.saveChatLine(context, MediaType.audio, file.getAbsolutePath() , false);
			return file;
		}
		
		return null;
	}
	
	private File downloadVideo(Context context, String filename){
		File file =  ServerApi.downloadVideo(context, filename);
		if (file != null) {
			FlurryAgent.logEvent("Video_Received");
			ChatActivity.saveChatLine(context, MediaType.video, file.getAbsolutePath() , false);
			return file;
		}
		
		return null;
	}
	
	private File downloadImage(Context context, String filename){
		File file = ServerApi.downloadImage(context, filename);
		if (file != null) {
			FlurryAgent.logEvent("Image_Received");
			ChatActivity.saveChatLine(context, MediaType.image, file.getAbsolutePath() , false);
			return file;
		}
		
		return null;
	}
	
	final void startConnection() {
		// Each call starts a separate ConnectThread, and the notification shows the connecting
		// text before that thread starts.
		CrashHandler h = new CrashHandler(MessageService.this);
		updateNotification(getString(R.string.notification_status_connecting));
		Thread t = new ConnectThread(MessageService.this);			
		t.setUncaughtExceptionHandler(h);
		try{
			t.start();
		}
		catch (Exception e){
			e.printStackTrace();
		}		
	}
	
	void updateNotification(String message) {
		// Reuses the builder and id 1, so the ongoing notification's text is replaced in place
		// rather than a new notification being added.
		notificationBuilder.setContentText(message);
	    startForeground(1, notificationBuilder.build());
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(sendReceiver);
		unregisterReceiver(connectivityReceiver);
		try {
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void sendOutgoing(Intent data) {
		// Each outgoing message gets its own thread, because sending may first have to connect.
		Thread t = new SendMessageThread(MessageService.this, data);
		t.start();
	}
		
	@SuppressWarnings("deprecation")
	private void vibrate(long[] patternms, Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	
		// The pattern alternates off and on times in milliseconds, starting with a delay. For
		// example, the chat-start pattern {0,100,500} vibrates at once for 100 ms and then waits
		// 500 ms.
		vibrator.vibrate( patternms, -1); // single vibration
	
	}
	
	void handleServerMessage(String message) {
		JSONObject json;

		try {
			// A body that is not JSON, or that lacks a key read with getString, throws
			// JSONException, which is printed, and nothing is broadcast.
			json = new JSONObject(message);

			Intent i = new Intent();
			
			if (json.getString("action").equals("startChatMessage")) {
				createChatLog();
				long[] pattern = {0,100,500};
				vibrate(pattern, MessageService.this);
				// The whole JSON object is passed on as the data extra, so receivers get every
				// field the server sent.
				i.putExtra("data", json.toString());
				i.setAction("us.privovo.chat_start");

				// In every branch, a notification is shown only while ChatActivity is not in the
				// foreground; otherwise only the broadcast is sent.
				if (ChatActivity.inForeground == false) {
					showNotification(MessageService.this, getString(R.string.notification_chat_started_title), getString(R.string.notification_chat_started_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
				}
			} else if (json.getString("action").equals("stopChatMessage")) {

				i.setAction("us.privovo.chat_end");
				
				if (ChatActivity.inForeground == false) {
					// Received media stored under the files directory's media folder is deleted
					// when a chat ends while the chat screen is not showing.
					ChatActivity.deleteRecursively(new File(this.getFilesDir() + File.separator + "media" + File.separator));
					showNotification(MessageService.this, getString(R.string.notification_chat_ended_title), getString(R.string.notification_chat_ended_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
				}
			} else if (json.getString("action").equals("messageAction")) {

				// Example:
				// {"action":"messageAction","messageType":"textMessage","messageContent":"hi"}
				// stores "hi" as a chat line and broadcasts us.privovo.chat_message with the extra
				// message set to "hi".
				if (json.getString("messageType").equals("textMessage")) {
					i.setAction("us.privovo.chat_message");
					i.putExtra("message", json.getString("messageContent"));

					FlurryAgent.logEvent("Message_Received");
					ChatActivity.saveChatLine(this, MediaType.message, json.getString("messageContent") , false);
				
				if (ChatActivity.inForeground == false) {
					showNotification(MessageService.this, getString(R.string.notification_message_reveived_title), getString(R.string.notification_message_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
				}
				} else if (json.getString("messageType").equals("audioMessage")) {
					// The download runs synchronously on the calling thread. A failed download
					// returns early, so neither a broadcast nor a notification is sent.
					File recording = downloadAudio(this,	json.getString("messageContent"));
					if (recording == null) {
						return;
					}
					i.putExtra("recording_file_name", recording.getAbsolutePath());
					i.setAction("us.privovo.chat_recording_received");

					if (ChatActivity.inForeground == false) {
						showNotification(MessageService.this, getString(R.string.notification_audio_reveived_title), getString(R.string.notification_audio_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
					}
				} else if (json.getString("messageType").equals("videoMessage")) {
					File video = downloadVideo(this,	json.getString("messageContent"));
					if (video == null) {
						return;
					}
					i.putExtra("video_file_name", video.getAbsolutePath());
					i.setAction("us.privovo.chat_video_received");

					if (ChatActivity.inForeground == false) {
						showNotification(MessageService.this, getString(R.string.notification_video_reveived_title), getString(R.string.notification_video_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
					}
				} else if (json.getString("messageType").equals("imageMessage")) {
					File image = downloadImage(this,	json.getString("messageContent"));
					if (image == null) {
						return;
					}
					i.putExtra("image_file_name", image.getAbsolutePath());
					i.setAction("us.privovo.chat_image_received");

					if (ChatActivity.inForeground == false) {
						showNotification(MessageService.this, getString(R.string.notification_image_reveived_title), getString(R.string.notification_image_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
					}
				}
			}
			
			// Reached after every branch that did not return early.
			sendBroadcast(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void createChatLog(){
		// createNewFile leaves an existing file untouched, so an earlier log's contents remain
		// when a new chat starts; an I/O failure is only printed.
		File chatLog = new File(this.getFilesDir() + File.separator + "chatLog.txt");
    	try {
			chatLog.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void start(Intent intent) {
		androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i(logTag, "created");

		// The null checks keep the existing receiver instances when start() runs again on a later
		// start command.
		if (sendReceiver == null) {
			sendReceiver = new MessageBroadcastReceiver(MessageService.this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("sendXMPPMessage");
		// Only senders holding the named permission can deliver these broadcasts; the null
		// scheduler means onReceive runs on the main thread.
		registerReceiver(sendReceiver, filter, "us.privovo.Anonytext.permission.SEND_XMPP_MESSAGE", null);

		if (connectivityReceiver == null) {
			connectivityReceiver = new NetworkChangeReceiver(
					MessageService.this);
		}

		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, connectivityFilter);

		ConnectionConfiguration configuration = new ConnectionConfiguration(
				"xmpp.chatservice.example", 5222, "xmpp.chatservice.example");
		// SASL is disabled and certificates are checked against the Android CA store with no
		// truststore path or password. Automatic reconnection is on, which is what drives
		// ServiceConnectionListener's reconnect callbacks.
		configuration.setSASLAuthenticationEnabled(false);
		configuration.setTruststoreType("AndroidCAStore");
		configuration.setTruststorePassword(null);
		configuration.setTruststorePath(null);
		configuration.setReconnectionAllowed(true);
		
		connection = new XMPPConnection(configuration);

		// Only messages of type chat reach MessageReceiver, which relies on this to cast packets
		// to Message.
		MessageTypeFilter chatFilter = new MessageTypeFilter(Message.Type.chat);

		connection.addPacketListener(new MessageReceiver(MessageService.this),
				chatFilter);

		Intent notificationIntent = new Intent(this, ChatActivity.class);
		// Tapping the ongoing notification brings ChatActivity to the top with the
		// launched-from-notification action.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction("us.privovo.launched_from_notification");
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notificationBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_status_connecting))
				.setSmallIcon(R.drawable.anonytext_icon)
				.setContentIntent(pIntent).setAutoCancel(false);

		// The builder must exist before startConnection, because startConnection calls
		// updateNotification, which reads notificationBuilder.
		startForeground(1, notificationBuilder.build());
		startConnection();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start(intent);
		// START_STICKY asks the system to restart the service after it is killed, possibly with a
		// null intent; start() never reads its intent.
		return START_STICKY;
	}
	
	public void showNotification(Context context, String title, String body, String intentAction, String intentClassName) {

		// The pattern gives a 100 ms vibration and then a 1000 ms gap, and the light blinks green
		// for 800 ms on and 200 ms off.
		long[] pattern = {0,100,1000};
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
		        context)
		        .setSmallIcon(R.drawable.ic_notification)
		        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.anonytext_icon))
		        .setContentTitle(title)
		        .setContentText(body)
		        .setVibrate(pattern)
		        .setLights(Color.GREEN, 800, 200)
		        .setAutoCancel(true);
		
		// Sound is added unless the user turned the setting off; an unset preference counts as on.
		if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(SettingsActivity.notificationSoundKey, true)) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}    
		

		
		Intent intent = null;

		try {
			// The target class is resolved by name at runtime, and FLAG_ACTIVITY_SINGLE_TOP reuses
			// an instance already at the top of the task instead of stacking a new one.
			intent = new Intent(context, Class.forName(intentClassName));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		intent.putExtra("fromNotification", true);

		if (intentAction != null) {
			intent.setAction(intentAction);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack
		stackBuilder.addParentStack(ChatActivity.class);

		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(intent);

		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one pending intent whose
		// extras are refreshed each time.
		notificationBuilder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id makes each new notification replace the previous one.
		notificationManager.notify(100000, notificationBuilder.build());
	}
	
}
