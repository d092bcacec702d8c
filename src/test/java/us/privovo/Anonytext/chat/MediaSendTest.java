/*
 * Drives the chat screen's media attach flows end to end under Robolectric. A paired chat is set
 * up against the test servers, the media chooser is clicked through, and the camera or audio
 * screen is run. Because every activity is built separately, each helper reads the started intent
 * from the chat's shadow and calls receiveResult itself so the chat sees the outcome. Sending is
 * checked through the application's broadcast log: the payload must name the right type and point
 * at an uploaded copy whose bytes match the recorded file. Two further tests check the camera
 * controls and the audio recorder's duration limit on their own.
 */
package us.privovo.Anonytext.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.Main;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class MediaSendTest {

	/**
	 * Pairs a chat for the given id. A partner id made by appending "-partner" is queued first,
	 * and startChat is repeated until the server answers "queued". The second startChat, for id
	 * itself, then finds a waiting partner and must answer "started". For example,
	 * pairedChat("photo-device") queues "photo-device-partner" and then starts "photo-device". The
	 * helper returns once the send button is enabled, which the tests take as the chat being live.
	 */
	static ChatActivity pairedChat(String id) throws Exception {
		AppFlow.startServers();
		Context c = RuntimeEnvironment.getApplication();
		// The loop body is empty, so a server that never answers "queued" keeps the test spinning
		// here.
		while (!"queued".equals(ServerApi.startChat(c, id + "-partner", null, null).optString("status"))) { }
		assertEquals("started", ServerApi.startChat(c, id, null, null).optString("status"));
		// The device id is set after both server calls and before the activity is built, so it is
		// in place during setup.
		AppFlow.setDeviceId(id);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		AppFlow.waitFor(() -> chat.findViewById(R.id.sendChatMessageButton).isEnabled());
		return chat;
	}

	/**
	 * Walks the two-step chooser. Clicking sendMedia starts a request that is built into a
	 * MediaChoiceActivity, and clicking the given button sets that activity's result. That result
	 * is handed back to the chat, which must then start a screen of class opened. The returned
	 * intent is this second request, and it is reused later as the key for returnResult.
	 */
	static Intent chooseMedia(ChatActivity chat, int button, Class<?> opened) {
		chat.findViewById(R.id.sendMedia).performClick();
		Intent choice = shadowOf(chat).getNextStartedActivityForResult().intent;
		MediaChoiceActivity media = Robolectric.buildActivity(MediaChoiceActivity.class, choice).setup().get();
		media.findViewById(button).performClick();
		// receiveResult matches on the original request intent, so choice is passed back
		// unchanged.
		shadowOf(chat).receiveResult(choice, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
		Intent next = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(opened.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The capture screen must already be finishing, meaning its done or send button has set a
	 * result and called finish. It is paused, stopped and destroyed before the result reaches the
	 * chat, so any cleanup in those callbacks has already run when the chat handles the result.
	 */
	static void returnResult(ChatActivity chat, Intent request, ActivityController<? extends Activity> done) {
		Activity a = done.get();
		assertTrue(a.isFinishing());
		done.pause().stop().destroy();
		shadowOf(chat).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/**
	 * Reads only the first "sendXMPPMessage" broadcast, so each test may send just one media
	 * message. Its payloadKey JSON must be a messageAction of the given messageType. Its
	 * messageContent URL must contain "-" plus field. Fetching that URL must return exactly the
	 * bytes of file.
	 */
	static void assertSentOverXmpp(String type, String field, File file) throws Exception {
		AppFlow.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals("sendXMPPMessage")));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("sendXMPPMessage")).findFirst().get();
		JSONObject payload = new JSONObject(sent.getStringExtra("payloadKey"));
		assertEquals("messageAction", payload.getString("action"));
		assertEquals(type, payload.getString("messageType"));
		String url = payload.getString("messageContent");
		assertTrue(url, url.contains("-" + field));
		// Comparing the fetched bytes with the local file means any upload that alters or
		// truncates the media fails here.
		assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(url).openStream().readAllBytes());
	}

	/**
	 * Registers exactly two fake cameras, ids 0 and 1, and clears any earlier registrations first.
	 * Each camera's facing equals its id, which in Android's constants is back then front, and
	 * both use a 90-degree orientation. The camera activity is then fully set up with the given
	 * intent.
	 */
	static ActivityController<CameraActivity> camera(Intent intent) {
		ShadowCamera.clearCameraInfo();
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(facing, info);
		}
		return Robolectric.buildActivity(CameraActivity.class, intent).setup();
	}

	/**
	 * Returns the resource id the ImageView's current drawable was created from, so button icons
	 * can be compared with R.drawable ids. The cast throws if the view is not an ImageView.
	 */
	static int icon(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void photoFromMediaChoiceIsShownUploadedAndSent() throws Exception {
		ChatActivity chat = pairedChat("photo-device");
		Intent request = chooseMedia(chat, R.id.imageButton_image, CameraActivity.class);
		ActivityController<CameraActivity> controller = camera(request);
		CameraActivity cam = controller.get();
		// No real capture happens, so after the shutter a genuine 40x30 JPEG is written into
		// outputFile. This gives the file that is later sent decodable, known bytes.
		cam.findViewById(R.id.button_shutter).performClick();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(cam.outputFile.toPath(), jpeg.toByteArray());
		cam.findViewById(R.id.button_done).performClick();
		// The row count is read before the result is delivered, so the new message row sits at
		// index shown.
		int shown = ((LinearLayout) chat.findViewById(R.id.chatMessagesView)).getChildCount();
		returnResult(chat, request, controller);
		LinearLayout messages = chat.findViewById(R.id.chatMessagesView);
		assertEquals(shown + 1, messages.getChildCount());
		// The new row's first child must be an ImageView, meaning the photo is shown inline in the
		// chat.
		assertTrue(((LinearLayout) messages.getChildAt(shown)).getChildAt(0) instanceof ImageView);
		assertSentOverXmpp("imageMessage", "image", cam.outputFile);
	}

	@Test
	public void shutterTogglesRetakeFlashCyclesAndUnsentPhotoIsDeleted() throws Exception {
		ActivityController<CameraActivity> controller = camera(new Intent());
		CameraActivity cam = controller.get();
		View shutter = cam.findViewById(R.id.button_shutter), overlay = cam.findViewById(R.id.camera_overlay);
		View flash = cam.findViewById(R.id.camera_flash_control);
		// Idling the main looper after each shutter click runs posted callbacks before the icon
		// and overlay are checked.
		shutter.performClick();
		shadowOf(cam.getMainLooper()).idle();
		assertEquals(android.R.drawable.ic_menu_revert, icon(shutter));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A second click acts as retake: the shutter icon comes back, the overlay is hidden and
		// the preview is running again.
		shutter.performClick();
		shadowOf(cam.getMainLooper()).idle();
		assertEquals(R.drawable.shutter, icon(shutter));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertTrue(shadowOf(cam.camera).isPreviewing());
		// Three flash clicks must visit on, off and auto in that order, each time showing the
		// matching icon and storing the mode under flashPreferenceKey.
		int[] icons = { R.drawable.camera_flash_on, R.drawable.camera_flash_off, R.drawable.camera_flash_auto };
		String[] modes = { "on", "off", "auto" };
		for (int i = 0; i < 3; i++) {
			flash.performClick();
			assertEquals(icons[i], icon(flash));
			assertEquals(modes[i], cam.getSharedPreferences(Main.sharedPreferencesName, 0).getString(cam.flashPreferenceKey, null));
		}
		// The photo file was created by the shutter but never sent, so destroying the activity
		// must delete it.
		assertTrue(cam.outputFile.exists());
		controller.pause().stop().destroy();
		assertFalse(cam.outputFile.exists());
	}

	@Test
	public void voiceClipFromMediaChoiceIsSentAsAudio() throws Exception {
		ChatActivity chat = pairedChat("voice-device");
		Intent request = chooseMedia(chat, R.id.imageButton_audio, AudioActivity.class);
		ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, request).setup();
		AudioActivity audio = controller.get();
		// Record must point the shadowed MediaRecorder at outputPath. Since no audio is captured,
		// the test writes its own bytes there so the upload has known content.
		audio.findViewById(R.id.button_recordAudio).performClick();
		assertEquals(audio.outputPath, shadowOf(audio.recorder).getOutputPath());
		Files.write(new File(audio.outputPath).toPath(), "#!AMR\n voice".getBytes());
		audio.findViewById(R.id.button_sendAudio).performClick();
		int shown = ((LinearLayout) chat.findViewById(R.id.chatMessagesView)).getChildCount();
		returnResult(chat, request, controller);
		LinearLayout messages = chat.findViewById(R.id.chatMessagesView);
		assertEquals(shown + 1, messages.getChildCount());
		// The upload URL for a voice clip is expected to contain "-recording".
		assertSentOverXmpp("audioMessage", "recording", new File(audio.outputPath));
	}

	@Test
	public void quickReplyRecordsAtOnceAndTickStopsAtMaxDuration() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("quick-reply-device");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// A received-recording broadcast adds a message row; its file name "/none" does not have
		// to exist for the row to appear.
		chat.sendBroadcast(new Intent("us.privovo.chat_recording_received").putExtra("recording_file_name", "/none"));
		shadowOf(chat.getMainLooper()).idle();
		LinearLayout messages = chat.findViewById(R.id.chatMessagesView);
		((LinearLayout) messages.getChildAt(messages.getChildCount() - 1)).getChildAt(2).performClick();
		// Clicking the third child of the newest row starts the reply request. The AudioActivity
		// built from it is already recording, without a button press.
		Intent reply = shadowOf(chat).getNextStartedActivityForResult().intent;
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, reply).setup().get();
		TextView record = audio.findViewById(R.id.button_recordAudio);
		assertTrue(audio.recording);
		assertEquals(audio.getString(R.string.layout_record_stop_audio), record.getText().toString());
		// Progress is elapsed time as a percentage of maxDuration, which is in seconds. Half of
		// maxDuration plus one tick gives 50; for example, 30 of 60 seconds gives 50. The second
		// half gives 100, which stops recording and restores the record label.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(audio.maxDuration / 2));
		audio.chronometer.getOnChronometerTickListener().onChronometerTick(audio.chronometer);
		assertEquals(50, audio.progressBar.getProgress());
		assertTrue(audio.recording);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(audio.maxDuration / 2));
		audio.chronometer.getOnChronometerTickListener().onChronometerTick(audio.chronometer);
		assertEquals(100, audio.progressBar.getProgress());
		assertFalse(audio.recording);
		assertEquals(audio.getString(R.string.layout_record_audio), record.getText().toString());
	}
}
