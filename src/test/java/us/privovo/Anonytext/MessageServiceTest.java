/*
 * Tests MessageService, the app's XMPP link, with the test playing the partner device. Each test
 * opens the chat screen, runs the service the screen started and pairs the device with a partner
 * through the chat server's API. It then logs the partner in on its own Smack connection and
 * registers that JID. Chat flows both ways as JSON bodies and is checked through the chat view's
 * texts, the notifications, the chat log and the JIDs the server holds. The fields got and paired
 * let waitFor lambdas keep a result, since lambdas can't assign locals, and JUnit's fresh instance
 * per test starts them empty.
 */
package us.privovo.Anonytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.keepalive.KeepAliveManager;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.XmppServer;
import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.xmpp.MessageService;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<ChatActivity> chat;
	private Message got;
	private boolean paired;

	/**
	 * Expects the next recorded started service to be the one the chat screen's setup asked for,
	 * and runs it through onCreate and onStartCommand.
	 */
	private MessageService startApp(String id) throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId(id);
		chat = Robolectric.buildActivity(ChatActivity.class).setup();
		return Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
	}

	/** The partner device pairs with the app by start_chat; answers the JID the app registered. */
	private String pair(String id, String partner) throws Exception {
		// Polls startChat from the partner's side until the answer names the app's device id in
		// quotes, meaning the two are paired. Once paired is true, later polls skip startChat. The
		// second wait is for the app's service to register its JID, which is read through the
		// partner's lookup.
		AppFlow.waitFor(() -> paired || (paired = ServerApi.startChat(app, partner, null, null).toString().contains("\"" + id + "\"")));
		AppFlow.waitFor(() -> ServerApi.getPartnerXmppId(app, partner) != null);
		return ServerApi.getPartnerXmppId(app, partner);
	}

	private String screen() {
		return text(chat.get().findViewById(R.id.chatMessagesView));
	}

	private static String text(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The partner device's own XMPP client, logged in as MessageService does, its JID registered. */
	private XMPPConnection partner(String id) throws Exception {
		// Registering this anonymous login's JID under the given device id makes lookups for that
		// device answer this connection.
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.chatservice.example", 5222, "xmpp.chatservice.example");
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection partner = new XMPPConnection(config);
		partner.connect();
		partner.loginAnonymously();
		ServerApi.setXmppId(app, partner.getUser(), id);
		return partner;
	}

	private static void send(XMPPConnection from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	@Test
	public void carriesTheChatBetweenTwoDevices() throws Exception {
		MessageService service = startApp("xmpp-a");
		String appJid = pair("xmpp-a", "xmpp-b");
		// Waits until the service's foreground notification reads Connected before the partner
		// sends anything to the app's JID.
		AppFlow.waitFor(() -> "Connected".equals(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText()));
		XMPPConnection partner = partner("xmpp-b");
		PacketCollector inbox = partner.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		// The partner's start message lists only itself, with an empty name and gender, and the
		// screen announces it as a new stranger.
		send(partner, appJid, "{\"action\":\"startChatMessage\",\"participants\":[{\"device_id\":\"xmpp-b\",\"username\":\"\",\"gender\":\"\"}]}");
		AppFlow.waitFor(() -> screen().contains(app.getString(R.string.activity_chat_chatting_with_new_stranger)));
		((EditText) chat.get().findViewById(R.id.chatMessage)).setText("hello partner");
		chat.get().findViewById(R.id.sendChatMessageButton).performClick();
		// pollResult answers null until a message arrives; got keeps the first one, so later polls
		// don't replace it.
		AppFlow.waitFor(() -> got != null || (got = (Message) inbox.pollResult()) != null);
		assertEquals("hello partner", new JSONObject(got.getBody()).getString("messageContent"));

		// While the screen is paused, the incoming message must still reach the view, raise
		// notification 100000 and be appended to chatLog.txt in the files dir.
		chat.pause();
		send(partner, appJid, "{\"action\":\"messageAction\",\"messageType\":\"textMessage\",\"messageContent\":\"hi back\"}");
		AppFlow.waitFor(() -> screen().contains("hi back"));
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100000));
		assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "chatLog.txt").toPath())).contains("hi back"));
		chat.resume();
		send(partner, appJid, "{\"action\":\"stopChatMessage\"}");
		AppFlow.waitFor(() -> screen().contains(app.getString(R.string.activity_chat_stranger_disconnected)));
		partner.disconnect();
		((ViewGroup) chat.get().findViewById(R.id.chatMessagesView)).removeAllViews(); // ends the countdown
	}

	@Test
	public void partnerNamedByItsChatStart() throws Exception {
		startApp("xmpp-f");
		String appJid = pair("xmpp-f", "xmpp-x"); // takes the devices that earlier tests left waiting
		ServerApi.setChatStatus(app, "AVAILABLE", "xmpp-f"); // the app waits first in the queue
		XMPPConnection partner = partner("xmpp-e");
		PacketCollector inbox = partner.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// The partner device, Eve, taps New Stranger; its client passes its chat start on to the app.
		app.getSharedPreferences("preferences", 0).edit().putString("usernameKey", "Eve").putString("genderKey", "Female").commit();
		// The device id is switched so that this second ChatActivity acts as Eve, with the name
		// and gender just written to the shared preferences.
		AppFlow.setDeviceId("xmpp-e");
		ActivityController<ChatActivity> eve = Robolectric.buildActivity(ChatActivity.class).setup();
		// Eve must be queued AVAILABLE before her tap. Her client then sends its chat start to the
		// JID registered for xmpp-e, which is this connection.
		AppFlow.waitFor(() -> ServerApi.getUserStatus(app, "xmpp-e", "en").optString("user_status").equals("AVAILABLE"));
		eve.get().findViewById(R.id.newStrangerButton).performClick();
		AppFlow.waitFor(() -> got != null || (got = (Message) inbox.pollResult()) != null);
		// Eve's start message is forwarded unchanged to the app, which takes its partner's name
		// and gender from it.
		send(partner, appJid, got.getBody());
		AppFlow.waitFor(() -> screen().startsWith(app.getString(R.string.activity_chat_chatting_with_new_user, "Eve")));
		TextView shown = (TextView) ((ViewGroup) chat.get().findViewById(R.id.chatMessagesView)).getChildAt(0);
		// Eve's gender, Female, decides the first line's color, which is compared as an ARGB int.
		assertEquals(Color.parseColor("#ffff44af"), shown.getCurrentTextColor());
		partner.disconnect();
	}

	@Test
	public void sendsWhatIsHandedOnWhileTheConnectionIsDown() throws Exception {
		MessageService service = startApp("xmpp-g");
		pair("xmpp-g", "xmpp-h");
		AppFlow.waitFor(() -> "Connected".equals(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText()));
		XmppServer.start(5222).stop(); // the connection drops and can't be made again for now
		// Waits until the notification no longer reads Connected, so the service has seen the drop
		// before the server returns on the same port.
		AppFlow.waitFor(() -> !"Connected".equals(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText()));
		AppFlow.settle();
		XmppServer.start(5222);
		XMPPConnection partner = partner("xmpp-h");
		PacketCollector inbox = partner.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// The payload is handed on the way the chat screen does it, by a sendXMPPMessage broadcast
		// with payloadKey. The service may not be connected again yet, and the payload must still
		// reach the partner.
		app.sendBroadcast(new Intent("sendXMPPMessage").putExtra("payloadKey", "{\"action\":\"messageAction\",\"messageType\":\"textMessage\",\"messageContent\":\"while away\"}"));
		AppFlow.waitFor(() -> got != null || (got = (Message) inbox.pollResult()) != null);
		assertEquals("while away", new JSONObject(got.getBody()).getString("messageContent"));
		partner.disconnect();
	}

	@Test
	public void connectsAgainAndRegistersItsJid() throws Exception {
		// Pings every 200 with a 500 timeout, where the finally block restores 60 * 1000, so a
		// silent server is noticed within the test's waits.
		KeepAliveManager.setPingInterval(200);
		KeepAliveManager.setPingTimeout(500);
		XmppServer server = XmppServer.start(5222);
		try {
			startApp("xmpp-c");
			String jid = pair("xmpp-c", "xmpp-d");
			// The device's JID is overwritten with "stale" and a connectivity change is broadcast.
			// The service must register its JID again, which shows when the partner lookup returns
			// the first jid.
			ServerApi.setXmppId(app, "stale", "xmpp-c");
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppFlow.waitFor(() -> jid.equals(ServerApi.getPartnerXmppId(app, "xmpp-d")));

			ServerApi.setXmppId(app, "stale", "xmpp-c");
			// Unanswered pings must also lead to the same jid being registered again.
			server.setAnswerPings(false);
			AppFlow.waitFor(() -> jid.equals(ServerApi.getPartnerXmppId(app, "xmpp-d")));
			server.setAnswerPings(true);

			// With every connection closed, the service logs in again and gets a new JID, so the
			// wait accepts any JID except the first one and "stale".
			server.closeAll();
			AppFlow.waitFor(() -> {
				String now = ServerApi.getPartnerXmppId(app, "xmpp-d");
				return now != null && !now.equals(jid) && !now.equals("stale");
			});
		} finally {
			// KeepAliveManager's settings are static and would otherwise carry into later tests in
			// the same JVM.
			server.setAnswerPings(true);
			KeepAliveManager.setPingInterval(60 * 1000);
			KeepAliveManager.setPingTimeout(SmackConfiguration.getPacketReplyTimeout());
		}
	}
}
