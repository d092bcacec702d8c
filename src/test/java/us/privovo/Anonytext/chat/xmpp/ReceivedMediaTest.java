/*
 * Checks how the chat shows and opens media sent by a partner. Bytes are uploaded to the test
 * server, MessageService is handed the resulting messageAction as if it came over XMPP, and the
 * new row in chatMessagesView is inspected and tapped. Every MediaPlayer the app creates is
 * collected through a ShadowMediaPlayer create listener. Each media source reports a 1000 ms
 * duration and no preparation delay, so playback can be checked and clips complete when the clock
 * advances. One test covers tap-to-open with VIP; the other covers the auto-play preference.
 */
package us.privovo.Anonytext.chat.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.billing.util.BillingHelper;
import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.ImageViewerActivity;
import us.privovo.Anonytext.chat.VideoPlayerActivity;
import us.privovo.Anonytext.prefs.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceivedMediaTest {

	/**
	 * Filled in creation order by the create listener. The tests treat index 0 as the chat's voice
	 * player and the last entry as the most recently created player, such as the video screen's.
	 */
	final List<MediaPlayer> players = new ArrayList<>();
	ChatActivity chat;
	MessageService service;
	ViewGroup messages;

	@After
	public void noVip() {
		ChatActivity.vipEnabled = false;
		BillingHelper.resetForTest();
	}

	void open(String deviceId) throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId(deviceId);
		// The media info provider and create listener are installed before the chat and service
		// are built, so players created during setup are recorded too.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		service = Robolectric.buildService(MessageService.class).create().get();
		messages = chat.findViewById(R.id.chatMessagesView);
		View loading = chat.findViewById(R.id.loadingProgressBar);
		AppFlow.waitFor(() -> loading.getVisibility() == View.GONE);
	}

	// The partner uploads the bytes and its messageAction arrives over XMPP.
	ViewGroup receive(String type, byte[] bytes) throws Exception {
		// Every call overwrites the same cache file. uploadVideo is used for every media type, and
		// the returned row is the first one added after the message.
		File upload = new File(chat.getCacheDir(), "upload");
		Files.write(upload.toPath(), bytes);
		String url = ServerApi.uploadVideo(chat, upload, "media-partner");
		int before = messages.getChildCount();
		service.handleServerMessage(new JSONObject().put("action", "messageAction")
				.put("messageType", type).put("messageContent", url).toString());
		AppFlow.waitFor(() -> messages.getChildCount() > before);
		return (ViewGroup) messages.getChildAt(before);
	}

	@Test
	public void receivedMediaShowAndOpenOnTap() throws Exception {
		// VIP is granted before opening. The viewer intent must then carry isVip true, and both
		// media screens must hide their banner.
		BillingHelper.grantForTest("us.privovo.iap.vip");
		open("media-receiver");
		AppFlow.waitFor(() -> ChatActivity.vipEnabled);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		ImageView image = (ImageView) receive("imageMessage", png.toByteArray()).getChildAt(0);
		// The image is filled in later than the row, so the test waits for a drawable before
		// tapping.
		AppFlow.waitFor(() -> image.getDrawable() != null);
		image.performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getBooleanExtra("isVip", false));
		// The viewer receives a local file URI under the package name plus ".fileNameUri". Reading
		// width 6 from that file shows it holds the PNG that was sent.
		String uri = viewer.getStringExtra(chat.getPackageName() + ".fileNameUri");
		assertEquals(6, ImageIO.read(new File(Uri.parse(uri).getPath())).getWidth());
		Activity shown = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
		AppFlow.waitFor(() -> ((ImageView) shown.findViewById(R.id.imageView_viewer)).getDrawable() != null);
		assertEquals(View.GONE, shown.findViewById(R.id.adView).getVisibility());

		MediaPlayer player = players.get(0);
		// Without auto-play, a received voice row does not start the player; each tap then toggles
		// it between playing and stopped.
		View voice = receive("audioMessage", "amr clip".getBytes()).getChildAt(0);
		assertFalse(player.isPlaying());
		voice.performClick();
		assertTrue(player.isPlaying());
		voice.performClick();
		assertFalse(player.isPlaying());

		byte[] clip = "3gp clip".getBytes();
		View video = receive("videoMessage", clip).getChildAt(0);
		// Without auto-play, a received video opens nothing by itself. A tap starts
		// VideoPlayerActivity with a local copy of the clip bytes.
		assertNull(shadowOf(chat).getNextStartedActivity());
		video.performClick();
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(clip, Files.readAllBytes(new File(play.getStringExtra("fileName")).toPath()));
		VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		// EMULATE makes calls in a wrong player state behave as emulated device behaviour instead
		// of the shadow's default.
		shadowOf(players.get(players.size() - 1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
		SurfaceView surface = screen.findViewById(R.id.surfaceView_player);
		shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
		assertTrue(players.get(players.size() - 1).isPlaying());
		// back from the background: a new surface plays the clip again
		shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> { c.surfaceDestroyed(surface.getHolder()); c.surfaceCreated(surface.getHolder()); });
		assertTrue(players.get(players.size() - 1).isPlaying());

		int count = messages.getChildCount(); // a clip that can no longer be fetched shows nothing
		service.handleServerMessage(new JSONObject().put("action", "messageAction").put("messageType", "videoMessage")
				.put("messageContent", "http://app.example/anonytext/media/gone").toString());
		// Idling the main looper runs any posted work before the unchanged row count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, messages.getChildCount());
	}

	@Test
	public void autoPlayStartsAtOnceAndCompletedClipPlaysAgain() throws Exception {
		// Auto-play is switched on before the chat opens. A received voice clip must then start at
		// once, and a received video must start VideoPlayerActivity without a tap.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(SettingsActivity.autoPlayKey, true).commit();
		open("autoplay-receiver");
		MediaPlayer player = players.get(0);
		View voice = receive("audioMessage", "amr clip".getBytes()).getChildAt(0);
		assertTrue(player.isPlaying());
		receive("videoMessage", "3gp clip".getBytes());
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

		// After this tap the clip is still playing. Two seconds is past its 1000 ms length, so it
		// has completed by the check, and a further tap plays it again.
		voice.performClick();
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isPlaying());
		voice.performClick();
		assertTrue(player.isPlaying());
	}
}
