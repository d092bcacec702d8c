/*
 * Tests the push path, that is, GCMIntentService's handling of registration and message intents,
 * each delivered by hand with the main looper idled afterwards. One test follows the registration
 * id to the chat server through a failed attempt while the server is down, a retry on the next
 * launch, and removal on unregistration. The other test pushes message, recording, end and start
 * statuses into an open chat. It checks the chat view, chatLog.txt and the notifications along
 * with their sound setting.
 */
package us.privovo.Anonytext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.prefs.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static void deliver(Intent intent) {
		// onHandleIntent runs on the test thread. Idling the main looper afterwards lets any UI
		// work the service posted finish before the caller asserts.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void push(String payload) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload));
	}

	static String texts(View view) {
		String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("push-register");
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Main.sharedPreferencesName, Context.MODE_PRIVATE);
		Robolectric.buildActivity(Main.class).setup();
		// Main's setup recorded a started service, and its intent goes back to GCMIntentService
		// unchanged. Its registration_id extra is the id expected at the server.
		Intent registration = shadowOf(app).getNextStartedService();
		deliver(registration);
		AppFlow.waitFor(() -> prefs.getBoolean("GCMRegIdRegistered", false));
		String id = registration.getStringExtra("registration_id");
		assertEquals(id, AppFlow.chatServer.token("push-register"));
		// The same registration is delivered again with the server down. Waiting for every
		// RegisterThread and DeviceRegisterTask thread to end makes the flag final, and reading it
		// with a default of true proves it was written as false.
		AppFlow.chatServer.stop();
		try {
			deliver(registration);
			AppFlow.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t instanceof RegisterThread || t instanceof DeviceRegisterTask));
			assertFalse(prefs.getBoolean("GCMRegIdRegistered", true));
		} finally {
			// The servers are restarted even if an assertion fails, since later tests need them.
			AppFlow.startServers();
		}
		// The next launch starts no registration service, yet the flag turns true again and the
		// same id reaches the server, so the stored id is sent again.
		Robolectric.buildActivity(Main.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
		AppFlow.waitFor(() -> prefs.getBoolean("GCMRegIdRegistered", false));
		assertEquals(id, AppFlow.chatServer.token("push-register"));
		// An unregistered extra on a REGISTRATION intent makes the app remove the device's token
		// from the server.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "YOUR_GCM_SENDER_ID"));
		AppFlow.waitFor(() -> AppFlow.chatServer.token("push-register") == null);
	}

	@Test
	public void pushesReachTheChat() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("push-chat");
		var controller = Robolectric.buildActivity(ChatActivity.class).setup();
		ChatActivity chat = controller.get();
		ViewGroup messages = chat.findViewById(R.id.chatMessagesView);
		AppFlow.waitFor(() -> chat.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
		var notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		File log = chat.getFileStreamPath("chatLog.txt");
		// With the chat in front, a message is shown and logged but posts no notification.
		push("{\"status\":\"message_received\",\"message\":\"hello there\"}");
		assertTrue(texts(messages).contains("hello there"));
		assertTrue(read(log).contains("hello there"));
		assertEquals(0, shadowOf(notifications).size());
		// While the chat is paused, each message posts notification 100000, whose defaults include
		// DEFAULT_SOUND only while the notification-sound setting is on.
		controller.pause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(chat);
		settings.edit().putBoolean(SettingsActivity.notificationSoundKey, false).commit();
		push("{\"status\":\"message_received\",\"message\":\"quiet\"}");
		assertEquals(0, shadowOf(notifications).getNotification(100000).defaults & Notification.DEFAULT_SOUND);
		settings.edit().putBoolean(SettingsActivity.notificationSoundKey, true).commit();
		push("{\"status\":\"message_received\",\"message\":\"loud\"}");
		assertNotEquals(0, shadowOf(notifications).getNotification(100000).defaults & Notification.DEFAULT_SOUND);

		// A five-byte file is uploaded as the partner, and the recording_waiting push names its
		// url. The app adds a line to the view and logs the received file's path as the message
		// field of the last JSON line in chatLog.txt. That file's bytes must match the upload.
		File clip = new File(chat.getCacheDir(), "clip.3gp");
		byte[] bytes = {3, 1, 4, 1, 5};
		Files.write(clip.toPath(), bytes);
		String url = ServerApi.uploadRecording(chat, clip, "push-partner");
		int shown = messages.getChildCount();
		push("{\"status\":\"recording_waiting\",\"recording_file_name\":\"" + url + "\"}");
		AppFlow.waitFor(() -> messages.getChildCount() > shown);
		String[] lines = read(log).split("\n");
		File received = new File(new JSONObject(lines[lines.length - 1]).getString("message"));
		assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));

		// An ended push deletes the chat log and the received recording. A started push names the
		// participant other than this device and starts a new log.
		push("{\"status\":\"ended\"}");
		assertTrue(texts(messages).contains(chat.getString(R.string.activity_chat_stranger_disconnected)));
		assertFalse(log.exists());
		assertFalse(received.exists());
		push("{\"status\":\"started\",\"participants\":[{\"device_id\":\"push-chat\",\"username\":\"\",\"gender\":\"\"},"
				+ "{\"device_id\":\"push-partner\",\"username\":\"Ann\",\"gender\":\"Female\"}]}");
		assertTrue(texts(messages).contains("You are now chatting with Ann."));
		assertTrue(log.exists());
	}
}
