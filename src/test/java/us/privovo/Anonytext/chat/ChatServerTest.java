/*
 * Tests the chat screen against the chat server that AppFlow runs, restarted before and after each
 * test so that queues, statuses, reports and bans never carry over. Partners are other device ids
 * calling ServerApi directly. The screen is opened under a device id set just before, and every
 * open and click ends with AppFlow.settle, so server calls and their broadcasts are done before
 * anything is asserted. Results come from server statuses, the chat view's texts and the
 * sendXMPPMessage broadcasts the screen made for MessageService.
 */
package us.privovo.Anonytext.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.chat.xmpp.MessageService;
import us.privovo.Anonytext.prefs.SettingsActivity;
import us.privovo.Anonytext.service.ServiceMessageActivity;

/** The chat screen against the chat server stand-in; partners are ServerApi calls. */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void freshServer() throws Exception {
		AppFlow.restartChatServer();
	}

	@Test
	public void statusOnOpeningAndServiceMessageOnce() throws Exception {
		AppFlow.chatServer.setServiceMessage(7, "Welcome back");
		AppFlow.chatServer.setInterstitialAdCount(2);
		// In a chat (BUSY): the chat log is shown again.
		pair("status-partner", "status-busy");
		// The line is saved before the screen opens, so a screen that finds the device BUSY shows
		// the log again.
		ChatActivity.saveChatLine(app, MediaType.message, "said before", true);
		ChatActivity busy = open("status-busy");
		assertTrue(screen(busy).contains("said before"));
		assertTrue(busy.isConnected());
		assertEquals(3, busy.maxChats); // 1 + interstitial_ad_count
		// The service message, until "seen".
		ServiceMessageActivity service = Robolectric.buildActivity(ServiceMessageActivity.class,
				shadowOf(busy).getNextStartedActivity()).setup().get();
		// The screen starts ServiceMessageActivity with the server's message text, and the seen
		// button closes it.
		assertEquals("Welcome back", ((TextView) service.findViewById(R.id.messageDisplay)).getText().toString());
		click(service.findViewById(R.id.seenMessageButton));
		assertTrue(service.isFinishing());
		// Waiting to be paired (AVAILABLE), then idle (UNAVAILABLE); the message is not shown again.
		ServerApi.startChat(app, "status-waiting", null, null);
		// status-waiting, queued by startChat, is AVAILABLE, while status-idle never asked and is
		// UNAVAILABLE; each screen shows its own line.
		assertTrue(screen(open("status-waiting")).contains(app.getString(R.string.activity_chat_waiting_on_stranger)));
		assertTrue(screen(open("status-idle")).contains(app.getString(R.string.activity_chat_click_new_stranger)));
		// Nothing further was started from the first screen after the message was seen.
		assertNull(shadowOf(busy).getNextStartedActivity());
	}

	@Test
	public void newStrangerPairsQueuesAndBans() throws Exception {
		// With an empty queue, the first startChat is queued and the second is paired with it, its
		// participants naming the first device.
		assertEquals("queued", ServerApi.startChat(app, "pairing-a", null, null).getString("status"));
		JSONObject started = ServerApi.startChat(app, "pairing-p1", null, null);
		assertEquals("started", started.getString("status"));
		assertTrue(started.getJSONArray("participants").toString().contains("\"pairing-a\""));
		ChatActivity chat = open("pairing-a");
		View newStranger = chat.findViewById(R.id.newStrangerButton);
		// p2 stays in the queue as the device the dialog's yes will pair with.
		ServerApi.startChat(app, "pairing-p2", null, null); // waits
		// In a chat the button asks first: no keeps it, yes pairs with the waiting device.
		click(newStranger);
		answer(false);
		// No keeps p1's chat BUSY. Yes ends that chat, pairs this device with p2 and hands
		// MessageService a startChatMessage payload.
		assertEquals("BUSY", status("pairing-p1"));
		click(newStranger);
		answer(true);
		assertEquals("UNAVAILABLE", status("pairing-p1"));
		assertEquals("BUSY", status("pairing-p2"));
		assertEquals("startChatMessage", new JSONObject(xmppPayloads().get(0)).getString("action"));
		// Nobody waiting: queued; once three partners have reported it, banned.
		ServerApi.reportUser(app, "pairing-p1");
		// Reports by p1 and p2 make two, and with nobody waiting, New Stranger leaves this device
		// queued as AVAILABLE. p3's startChat pairs with it and p3's report makes three, so the
		// next New Stranger finds the device banned and the view holds only the banned message.
		ServerApi.reportUser(app, "pairing-p2");
		click(newStranger);
		answer(true);
		assertEquals("AVAILABLE", status("pairing-a"));
		assertTrue(screen(chat).contains(app.getString(R.string.activity_chat_waiting_on_stranger)));
		ServerApi.startChat(app, "pairing-p3", null, null);
		ServerApi.reportUser(app, "pairing-p3");
		click(newStranger);
		answer(true);
		assertEquals(app.getString(R.string.activity_chat_banned_message), screen(chat));
	}

	@Test
	public void sendTextSentNotSentNetworkError() throws Exception {
		pair("send-partner", "send-a");
		ChatActivity chat = open("send-a");
		// A sent text shows in the view, clears the input and goes out as a textMessage payload.
		send(chat, "hello stranger");
		assertTrue(screen(chat).contains("hello stranger"));
		assertEquals("", chat.messageInput.getText().toString());
		JSONObject xmpp = new JSONObject(xmppPayloads().get(0));
		assertEquals("textMessage", xmpp.getString("messageType"));
		assertEquals("hello stranger", xmpp.getString("messageContent"));
		assertFalse(screen(chat).contains(app.getString(R.string.error_message_not_sent)));
		// The partner has left on the server before the screen knows: not sent, not logged.
		ServerApi.setChatStatus(app, "UNAVAILABLE", "send-partner");
		// The screen still counts itself connected, so the send is tried. The not-sent line then
		// ends the view, and the chat log keeps only the first text.
		send(chat, "still there?");
		assertTrue(screen(chat).endsWith(app.getString(R.string.error_message_not_sent)));
		String log = new String(Files.readAllBytes(app.getFileStreamPath("chatLog.txt").toPath()));
		assertTrue(log.contains("hello stranger") && !log.contains("still there?"));
		// With the server stopped, a send ends the view with the network error, and the finally
		// block restarts the servers for later tests.
		AppFlow.chatServer.stop();
		try {
			send(chat, "anyone?");
			assertTrue(screen(chat).endsWith(app.getString(R.string.error_network_connection)));
		} finally {
			AppFlow.startServers();
		}
	}

	@Test
	public void noServerShowsNetworkError() throws Exception {
		// With no server, both opening the screen and New Stranger show only the network error
		// line.
		AppFlow.chatServer.stop();
		try {
			ChatActivity chat = open("lost-a");
			assertEquals(app.getString(R.string.error_network_connection), screen(chat));
			click(chat.findViewById(R.id.newStrangerButton));
			assertEquals(app.getString(R.string.error_network_connection), screen(chat));
		} finally {
			AppFlow.startServers();
		}
	}

	@Test
	public void reportStrangerAfterTheChatEnds() throws Exception {
		// Two earlier partners report report-stranger, so the report from this chat is the third
		// one, after which the stranger's own startChat answers banned_user.
		for (String earlier : new String[] {"report-x1", "report-x2"}) {
			pair(earlier, "report-stranger");
			ServerApi.reportUser(app, earlier);
		}
		pair("report-a", "report-stranger");
		ChatActivity chat = open("report-a");
		// The stranger leaves: the server ends the chat and MessageService announces it.
		ServerApi.setChatStatus(app, "UNAVAILABLE", "report-stranger");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.autoReconnectKey, false).commit(); // no countdown to a new chat
		// This is the end broadcast that MessageService sends; settle lets the screen add its
		// disconnected line and report bar.
		app.sendBroadcast(new Intent("us.privovo.chat_end"));
		AppFlow.settle();
		assertTrue(screen(chat).endsWith(app.getString(R.string.activity_chat_stranger_disconnected)));
		View report = reportButton(chat);
		// Yes to the report dialog hides the button and shows a toast.
		click(report);
		answer(true);
		assertEquals(View.GONE, report.getVisibility());
		assertEquals(app.getString(R.string.message_stranger_reported), ShadowToast.getTextOfLatestToast());
		assertEquals("banned_user", ServerApi.startChat(app, "report-stranger", null, null).getString("status"));
	}

	@Test
	public void stopChatting() throws Exception {
		pair("stop-partner", "stop-a");
		ChatActivity chat = open("stop-a");
		View stop = chat.findViewById(R.id.stopChattingButton);
		click(stop);
		// No keeps the partner BUSY. Yes ends the chat for both devices, sends stopChatMessage,
		// shows the report bar and disables sending.
		answer(false);
		assertEquals("BUSY", status("stop-partner"));
		click(stop);
		answer(true);
		assertEquals("UNAVAILABLE", status("stop-a"));
		assertEquals("UNAVAILABLE", status("stop-partner"));
		assertEquals("stopChatMessage", new JSONObject(xmppPayloads().get(0)).getString("action"));
		assertTrue(screen(chat).endsWith(app.getString(R.string.activity_chat_you_disconnected)));
		assertTrue(reportButton(chat).isShown());
		assertFalse(chat.isConnected() || chat.findViewById(R.id.sendChatMessageButton).isEnabled());
		// Not connected any more: stopping again only says how to start.
		click(stop);
		answer(true);
		assertTrue(screen(chat).endsWith(app.getString(R.string.activity_chat_click_new_stranger)));
	}

	@Test
	public void exitLeavesTheChat() throws Exception {
		pair("exit-partner", "exit-a");
		ChatActivity chat = open("exit-a");
		shadowOf(chat).clickMenuItem(R.id.menuExit);
		// No leaves the screen open. Yes finishes it, stops MessageService and ends the chat for
		// both devices.
		answer(false);
		assertFalse(chat.isFinishing());
		shadowOf(chat).clickMenuItem(R.id.menuExit);
		answer(true);
		assertTrue(chat.isFinishing());
		assertEquals(MessageService.class.getName(), shadowOf(chat).getNextStoppedService().getComponent().getClassName());
		assertEquals("UNAVAILABLE", status("exit-a"));
		assertEquals("UNAVAILABLE", status("exit-partner"));
		assertEquals("stopChatMessage", new JSONObject(xmppPayloads().get(0)).getString("action"));
	}

	/** The first device waits, the second is paired with it. */
	private void pair(String first, String second) throws Exception {
		// The second startChat must answer started, which holds only while the first device is the
		// one waiting in the queue.
		ServerApi.startChat(app, first, null, null);
		assertEquals("started", ServerApi.startChat(app, second, null, null).getString("status"));
	}

	private String status(String device) throws Exception {
		return ServerApi.getUserStatus(app, device, "en").getString("user_status");
	}

	private ChatActivity open(String device) throws Exception {
		AppFlow.setDeviceId(device);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// settle lets the screen's opening status call and its follow-up work finish before the
		// caller looks.
		AppFlow.settle();
		return chat;
	}

	private static void click(View view) throws Exception {
		// checkedPerformClick fails on a view that is not shown or not enabled. The assert also
		// needs it to answer true, which means a click listener ran.
		assertTrue(shadowOf(view).checkedPerformClick());
		AppFlow.settle();
	}

	private static void answer(boolean yes) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The newest dialog must be showing; yes clicks its positive button and no clicks its
		// negative.
		assertTrue(dialog.isShowing());
		click(dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
	}

	private static void send(ChatActivity chat, String text) throws Exception {
		chat.messageInput.setText(text);
		click(chat.findViewById(R.id.sendChatMessageButton));
	}

	/** The texts of the chat view, one a line. */
	private static String screen(ChatActivity chat) {
		// Joins the texts with newlines and adds none after the last, so endsWith tests the last
		// line.
		List<String> texts = new ArrayList<>();
		collect(chat.findViewById(R.id.chatMessagesView), texts);
		return String.join("\n", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The report bar is the last line after a chat ends: spacer, report image, spacer. */
	private static View reportButton(ChatActivity chat) {
		// Child 1 of the last line is the report button only right after a chat ends, when that
		// line is the report bar.
		ViewGroup messages = chat.findViewById(R.id.chatMessagesView);
		return ((ViewGroup) messages.getChildAt(messages.getChildCount() - 1)).getChildAt(1);
	}

	/** The payloads the chat screen handed to MessageService, newest first. */
	private List<String> xmppPayloads() {
		// Each sendXMPPMessage broadcast is inserted at index 0 in the order it was sent: payloads
		// A then B give [B, A], so get(0) is the latest.
		List<String> payloads = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("sendXMPPMessage".equals(sent.getAction())) {
				payloads.add(0, sent.getStringExtra("payloadKey"));
			}
		}
		return payloads;
	}
}
