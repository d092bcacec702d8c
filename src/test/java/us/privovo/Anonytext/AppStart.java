/*
 * Drives the app under Robolectric with native graphics from launch to a loaded chat screen,
 * saving a PNG and the visible texts of each screen it passes. AppFlow.launch calls screenshot for
 * each activity on the way. Robolectric only records started services, so they are then run by
 * hand, and the last shot waits until the loading bar is gone.
 */
package us.privovo.Anonytext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.xmpp.MessageService;

/** The start: `mvn -q test -Dtest=AppStart` runs the app as Android would and saves its screens under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("this-device");
		ChatActivity chat = AppFlow.launch(AppStart::screenshot);
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		// Drains the recorded startService intents. MessageService's intent goes through onCreate
		// and onStartCommand, and any other intent is handed to GCMIntentService's onHandleIntent
		// on this thread.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(MessageService.class.getName())) {
				Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
			} else {
				Robolectric.buildService(GCMIntentService.class, service).create().get().onHandleIntent(service);
			}
		}
		View loading = chat.findViewById(R.id.loadingProgressBar);
		AppFlow.waitFor(() -> loading.getVisibility() == View.GONE);
		screenshot(chat);
	}

	static void screenshot(Activity activity) throws Exception {
		// Runs main-looper work due within 100 ms of simulated time, such as layout, before the
		// decor view is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = activity.getWindow().getDecorView();
		// A view not yet laid out has a side of 0, which createBitmap refuses, so each side is at
		// least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The name depends only on the activity class, so a second shot of the same activity
		// overwrites the first file.
		File file = new File("target", activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + " saved as " + file);
		printTexts(root);
	}

	/**
	 * A depth-first walk: a TextView is printed only if it is itself visible and has text, while a
	 * ViewGroup's children are walked whatever its own visibility.
	 */
	static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
