/*
 * Tests the chat screen's own reactions: it sends the broadcasts the app's services send (chat
 * start, end and message), clicks buttons, menus and dialogs, and reads ChatActivity's fields.
 * open first resets the chat server's interstitial count and service message, the static VIP flag
 * and the billing state, because these outlive a test. Each test uses its own device id on the
 * chat server, which keeps running across tests.
 */
package us.privovo.Anonytext.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.GCMIntentService;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.billing.util.BillingHelper;
import us.privovo.Anonytext.prefs.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	ActivityController<ChatActivity> ctl;
	ChatActivity chat;

	void open(String id) throws Exception {
		open(id, null);
	}

	void open(String id, Integer interstitialAdCount) throws Exception {
		AppFlow.startServers();
		AppFlow.chatServer.setInterstitialAdCount(interstitialAdCount);
		AppFlow.chatServer.setServiceMessage(null, null);
		AppFlow.setDeviceId(id);
		ChatActivity.vipEnabled = false;
		BillingHelper.resetForTest();
		chat = (ctl = Robolectric.buildActivity(ChatActivity.class).setup()).get();
		AppFlow.waitFor(() -> chat.loadingBar.getVisibility() == View.GONE);
	}

	void send(String action, String key, String value) {
		// Receivers run on the main looper, so it is idled before the caller checks the screen.
		chat.sendBroadcast(new Intent(action).putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds two participants: this device, named Me and Male, and its partner, whose id is the
	 * device id with "-p" added; meFirst sets their order. For start("x", "Bob", "Male", false)
	 * the list is x-p/Bob/Male followed by x/Me/Male, and the screen still names Bob.
	 */
	void start(String me, String name, String gender, boolean meFirst) {
		String us = who(me, "Me", "Male"), them = who(me + "-p", name, gender);
		send("us.privovo.chat_start", "data", "{\"participants\":[" + (meFirst ? us + "," + them : them + "," + us) + "]}");
	}

	static String who(String id, String name, String gender) {
		return String.format("{\"device_id\":\"%s\",\"username\":\"%s\",\"gender\":\"%s\"}", id, name, gender);
	}

	String line(int i) {
		return ((TextView) chat.messagesLayout.getChildAt(i)).getText().toString();
	}

	int color() {
		return ((TextView) chat.messagesLayout.getChildAt(0)).getCurrentTextColor();
	}

	/**
	 * Finds the countdown by its tag at any depth in the messages layout; null means no countdown
	 * is showing.
	 */
	View countdown() {
		return chat.messagesLayout.findViewWithTag("countdownNumber");
	}

	void stop() {
		chat.findViewById(R.id.stopChattingButton).performClick();
		ok();
	}

	/**
	 * Returns the server's user_status for the device; optString gives "" when the field is
	 * missing.
	 */
	String state(String id) {
		return ServerApi.getUserStatus(chat, id, "en").optString("user_status");
	}

	@Test
	public void chatStartedAndEndedOnScreen() throws Exception {
		open("chat-screen", 2); // room for both chats below the interstitial's limit
		AppFlow.waitFor(() -> state("chat-screen").equals("AVAILABLE"));
		ServerApi.setChatStatus(chat, "UNAVAILABLE", "chat-screen"); // so the countdown's restart shows on the server
		start("chat-screen", "Bob", "Male", true);
		assertEquals(chat.getString(R.string.activity_chat_chatting_with_new_user, "Bob"), line(0));
		assertEquals(Color.parseColor("#ff33b5e5"), color());
		// Checks Bob's start line, an enabled input and no countdown yet.
		assertTrue(chat.messageInput.isEnabled());
		assertNull(countdown());
		send("us.privovo.chat_end", "x", "");
		assertEquals(chat.getString(R.string.activity_chat_stranger_disconnected), line(1));
		// After the partner ends the chat, the third child is a group of three views and the input
		// is disabled. With auto reconnect on, a countdown runs showing a number from 1 to 4.
		assertEquals(3, ((ViewGroup) chat.messagesLayout.getChildAt(2)).getChildCount());
		assertFalse(chat.messageInput.isEnabled());
		AppFlow.waitFor(() -> ((TextView) countdown()).getText().toString().matches("[1-4]"));
		// When the countdown ends, the screen starts a new chat by itself: the server status
		// leaves UNAVAILABLE and the view begins again with the waiting line.
		AppFlow.waitFor(() -> !state("chat-screen").equals("UNAVAILABLE"));
		assertEquals(chat.getString(R.string.activity_chat_waiting_on_stranger), line(0));
		AppFlow.settle();
		// With auto reconnect off, an end leaves no countdown.
		PreferenceManager.getDefaultSharedPreferences(chat).edit().putBoolean(SettingsActivity.autoReconnectKey, false).commit();
		start("chat-screen", "", "", true);
		send("us.privovo.chat_end", "x", "");
		assertEquals(chat.getString(R.string.activity_chat_stranger_disconnected), line(1));
		assertNull(countdown());
	}

	@Test
	public void partnerPickedCountdownStoppedAndLimitReached() throws Exception {
		open("chat-screen-b");
		start("chat-screen-b", "Eve", "Female", false);
		assertEquals(chat.getString(R.string.activity_chat_chatting_with_new_user, "Eve"), line(0));
		assertEquals(Color.parseColor("#ffff44af"), color());
		// Counted beforehand, so the assert below sees exactly one more InterstitialAd log line
		// when the limit is reached.
		int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
		stop();
		assertEquals(3, chat.messagesLayout.getChildCount());
		assertEquals(chat.getString(R.string.activity_chat_you_disconnected), line(1));
		start("chat-screen-b", "", "", true);
		assertEquals(chat.getString(R.string.activity_chat_chatting_with_new_stranger), line(0));
		// An empty name and gender give the new-stranger line in a different color.
		assertEquals(Color.parseColor("#ff669900"), color());
		send("us.privovo.chat_end", "x", "");
		assertNull(countdown()); // the limit reached: the interstitial in its place
		assertEquals(shown + 1, ShadowLog.getLogsForTag("InterstitialAd").size());
		start("chat-screen-b", "Al", "male", true); // a gender the app does not name so is left out
		assertEquals(chat.getString(R.string.activity_chat_chatting_with_new_user, "Al"), line(0));
		send("us.privovo.chat_end", "x", "");
		// This chat's end shows a countdown again, and a stop removes it.
		assertNotNull(countdown());
		stop();
		assertNull(countdown());
	}

	/**
	 * Opens the profile dialog from the menu, whose view holds the name EditText at child 1 and
	 * the gender Spinner at child 3; gender is the spinner position. As the test checks, "Ann 3_b"
	 * with 1 is sent as Ann_b/Female, and "4 2" with 2 is stored as an empty name with no gender
	 * key.
	 */
	void profile(String name, int gender) {
		shadowOf(chat).clickMenuItem(R.id.menuId);
		ViewGroup v = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) v.getChildAt(1)).setText(name);
		((Spinner) v.getChildAt(3)).setSelection(gender);
		ok();
	}

	@Test
	public void profileSavedAndSentWithNextStart() throws Exception {
		open("profile");
		AppFlow.waitFor(() -> state("profile").equals("AVAILABLE"));
		// empty the server's queue of devices left waiting by earlier tests
		while (ServerApi.startChat(chat, "profile-p", null, null).getString("status").equals("started"));
		// With profile-p UNAVAILABLE, the New Stranger click queues only this device, and
		// profile-p's startChat pairs with it. Participant 1 of that answer is this device.
		ServerApi.setChatStatus(chat, "UNAVAILABLE", "profile-p");
		profile("Ann 3_b", 1);
		chat.findViewById(R.id.newStrangerButton).performClick();
		AppFlow.waitFor(() -> state("profile").equals("AVAILABLE"));
		JSONObject me = ServerApi.startChat(chat, "profile-p", null, null).getJSONArray("participants").getJSONObject(1);
		assertEquals("profile/Ann_b/Female", me.getString("device_id") + "/" + me.getString("username") + "/" + me.getString("gender"));
		profile("4 2", 2);
		SharedPreferences p = chat.getSharedPreferences("preferences", 0);
		assertEquals("", p.getString("usernameKey", null));
		assertFalse(p.contains("genderKey"));
	}

	@Test
	public void emoticonsInInputAndReceivedText() throws Exception {
		open("emoticons");
		// A message with two _wink_ tokens arrives as the newest line, whose first child shows two
		// ImageSpans.
		send("us.privovo.chat_message", "message", "hi _wink_ and _wink_");
		TextView got = (TextView) ((ViewGroup) chat.messagesLayout.getChildAt(chat.messagesLayout.getChildCount() - 1)).getChildAt(0);
		assertEquals(2, ((Spanned) got.getText()).getSpans(0, got.length(), ImageSpan.class).length);
		start("emoticons", "", "", true);
		// The media button starts MediaChoiceActivity for a result. The test builds it from that
		// intent, taps smile and hands the result back, which puts _smile_ in the input with one
		// ImageSpan over its 7 characters.
		chat.findViewById(R.id.sendMedia).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		MediaChoiceActivity media = Robolectric.buildActivity(MediaChoiceActivity.class, pick.intent).setup().get();
		media.findViewById(R.id.emoticon_smile).performClick();
		shadowOf(chat).receiveResult(pick.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
		assertEquals("_smile_", chat.messageInput.getText().toString());
		assertEquals(1, chat.messageInput.getText().getSpans(0, 7, ImageSpan.class).length);
	}

	boolean soundOfNextNotification() {
		// Delivers one message push straight to GCMIntentService and reads the sound bit of
		// notification 100000.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "{\"status\":\"message_received\",\"message\":\"hi\"}"));
		Notification n = shadowOf(chat.getSystemService(NotificationManager.class)).getNotification(100000);
		return (n.defaults & Notification.DEFAULT_SOUND) != 0;
	}

	@Test
	public void settingsScreenAndNotificationSound() throws Exception {
		open("settings");
		shadowOf(chat).clickMenuItem(R.id.menuPreferences);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ctl.pause(); // notifications only while the chat is not in front
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		// The settings screen holds three preferences, including auto reconnect and auto play.
		// Unchecking notification sound takes the sound off the next notification.
		assertEquals(3, f.getPreferenceScreen().getPreferenceCount());
		assertNotNull(f.findPreference(SettingsActivity.autoReconnectKey));
		assertNotNull(f.findPreference(SettingsActivity.autoPlayKey));
		assertTrue(soundOfNextNotification());
		((CheckBoxPreference) f.findPreference(SettingsActivity.notificationSoundKey)).setChecked(false);
		assertFalse(soundOfNextNotification());
	}

	@Test
	public void shareAndHelpMenuItems() throws Exception {
		open("menu");
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill. The share
		// intent is read back from the provider's default history model.
		Menu menu = new PopupMenu(chat, chat.messageInput).getMenu();
		chat.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuShare).getActionProvider() instanceof ShareActionProvider);
		Intent share = ActivityChooserModel.get(chat, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(chat.getString(R.string.message_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		// Without that package installed, help opens an ACTION_VIEW https link. Once a package by
		// that name is installed, help opens a link with the scheme asserted below instead.
		shadowOf(chat).clickMenuItem(R.id.menuHelp);
		Intent web = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https", web.getAction() + " " + web.getData().getScheme());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.twitter.android";
		shadowOf(chat.getPackageManager()).installPackage(app);
		shadowOf(chat).clickMenuItem(R.id.menuHelp);
		assertEquals("twitter", shadowOf(chat).getNextStartedActivity().getData().getScheme());
	}
}

