/*
 * Exercises the video recorder's touch-driven recording, both as a quick reply launched from a
 * received video in a VIP chat and standalone with two cameras. The surface lifecycle and the
 * touches are simulated by hand. surface fires the holder callbacks, and touch sends a down, move
 * and up gesture, then lets the main looper run for a second. ChatActivity.vipEnabled and the
 * billing fakes are static, so they are reset after every test to keep them from leaking into
 * later ones.
 */
package us.privovo.Anonytext.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.billing.util.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class VideoClipTest {

	@After
	public void noVip() {
		ChatActivity.vipEnabled = false;
		BillingHelper.resetForTest();
	}

	/**
	 * Calls every registered SurfaceHolder callback with surfaceCreated or surfaceDestroyed,
	 * standing in for the system. The quick-reply test expects recording to start once the surface
	 * is created.
	 */
	static SurfaceView surface(VideoActivity video, boolean created) {
		SurfaceView surface = video.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) c.surfaceCreated(surface.getHolder()); else c.surfaceDestroyed(surface.getHolder());
		}
		return surface;
	}

	/**
	 * When fromX equals toX the gesture is a tap, which the tests use to toggle recording. A
	 * horizontal move, such as 400 to 100, is a swipe that switches the camera. The three events
	 * share down time t and are 25 ms apart.
	 */
	static void touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, toX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void quickReplyOnReceivedVideoRecordsAndSendsClip() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("video-sender");
		// A single camera is registered so the video screen has one to open. VIP is granted before
		// the chat is built, and the test waits for vipEnabled before using the received video.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		BillingHelper.grantForTest("us.privovo.iap.vip");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		AppFlow.waitFor(() -> chat.loadingBar.getVisibility() == View.GONE && ChatActivity.vipEnabled);
		ViewGroup messages = chat.messagesLayout;
		int before = messages.getChildCount();
		chat.sendBroadcast(new Intent("us.privovo.chat_video_received").putExtra("video_file_name", "/partner-clip"));
		AppFlow.waitFor(() -> messages.getChildCount() > before);
		((ViewGroup) messages.getChildAt(messages.getChildCount() - 1)).getChildAt(2).performClick();
		IntentForResult reply = shadowOf(chat).getNextStartedActivityForResult();
		// The reply must be started with request code 1003.
		assertEquals(1003, reply.requestCode);

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, reply.intent).setup().get();
		SurfaceView surface = surface(video, true);
		// A video reply starts recording as soon as the surface exists. Taps then stop it, restart
		// it and stop it again, and the send button stays hidden while a take runs.
		assertTrue(video.recording);
		touch(surface, 100, 100);
		assertFalse(video.recording);
		touch(surface, 100, 100);
		assertTrue(video.recording);
		assertEquals(View.INVISIBLE, video.sendButton.getVisibility());
		byte[] clip = "3gp clip bytes".getBytes();
		// Known bytes are written to the recorder's output path before the final stop, so the clip
		// later fetched from the upload URL can be compared with them.
		Files.write(new File(shadowOf(video.recorder).getOutputPath()).toPath(), clip);
		touch(surface, 100, 100);
		assertFalse(video.recording);
		video.findViewById(R.id.button_sendVideo).performClick();
		assertTrue(video.isFinishing());
		// The surface is destroyed after finishing, as the system would do when the screen goes
		// away.
		surface(video, false);

		int shown = messages.getChildCount();
		shadowOf(chat).receiveResult(reply.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		assertEquals(shown + 1, messages.getChildCount());
		AppFlow.waitFor(() -> sentVideo() != null);
		assertArrayEquals(clip, new URL(sentVideo()).openStream().readAllBytes());
	}

	/**
	 * Returns the messageContent URL of the first broadcast whose payloadKey JSON has messageType
	 * "videoMessage", or null if there is none yet. Broadcasts without that extra, or with other
	 * JSON, throw inside the try and are skipped.
	 */
	static String sentVideo() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			try {
				JSONObject p = new JSONObject(i.getStringExtra("payloadKey"));
				if (p.getString("messageType").equals("videoMessage")) return p.getString("messageContent");
			} catch (Exception e) { }
		}
		return null;
	}

	@Test
	public void swipeSwitchesCameraAndRecorderLimitEndsTake() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		SurfaceView surface = surface(video, true);
		// Swiping from x 400 to 100 must reopen the camera with id 1. Reaching the recorder's
		// max-duration limit must end the take and show send, just as a manual stop does.
		touch(surface, 400, 100);
		AppFlow.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
		touch(surface, 100, 100);
		assertTrue(video.recording);
		shadowOf(video.recorder).getInfoListener().onInfo(video.recorder, android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertFalse(video.recording);
		assertEquals(View.VISIBLE, video.sendButton.getVisibility());
	}
}
