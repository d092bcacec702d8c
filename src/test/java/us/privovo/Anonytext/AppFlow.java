/*
 * Test helper that runs the app under Robolectric against local ChatServer and XmppServer
 * instances on ports 80 and 5222. launch walks Main, then SplashActivity, then ChatActivity by
 * replaying started intents and results through shadows. settle and waitFor advance the main
 * looper in 20 ms steps while real threads run, so asynchronous app work can finish before a test
 * asserts.
 */
package us.privovo.Anonytext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ChatServer;
import standin.XmppServer;
import us.privovo.Anonytext.chat.ChatActivity;

/** Plays the host's part: starts the server stand-ins, launches the app and drives its clock. */
public class AppFlow {

	public static ChatServer chatServer;

	public static void startServers() throws Exception {
		chatServer = ChatServer.start(80);
		XmppServer.start(5222);
	}

	/** A chat server with no devices, once requests still under way from earlier steps have landed. */
	public static void restartChatServer() throws Exception {
		settle();
		startServers();
		// Stops only the ChatServer returned by the call just before; the next call stores a new
		// one in chatServer.
		chatServer.stop();
		startServers();
	}

	/** Runs the main looper until the app's own worker threads are done and what they posted is handled. */
	public static void settle() throws InterruptedException {
		// Threads first: once none is left, whatever they posted is already in the looper's queue.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName()
				.startsWith("us.privovo.Anonytext.")) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	public static void setDeviceId(String id) {
		// Writes ANDROID_ID into Robolectric's settings store, so app code reading Settings.Secure
		// sees this id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows at most 500 rounds of 20 ms looper time plus 20 ms of real sleep, about 10
		// seconds of wall time, before the final assert fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Launches the manifest's launcher activity and follows it through the splash to the chat. */
	public static ChatActivity launch(ScreenListener screens) throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() drives the activity through create, start and resume.
		Activity main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		screens.reached(main);
		// Robolectric does not start activities itself, so the splash intent is taken from Main's
		// shadow and its result is later fed back by hand.
		ShadowActivity.IntentForResult splashIntent = shadowOf(main).getNextStartedActivityForResult();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup().get();
		screens.reached(splash);
		// The splash's result code and intent are read only after it is finishing, when they have
		// been set.
		waitFor(splash::isFinishing);
		shadowOf(main).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
		// The chat intent is the one Main starts while handling the splash result.
		Intent chatIntent = shadowOf(main).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		return chat;
	}

	public interface ScreenListener {
		void reached(Activity activity) throws Exception;
	}
}
