package us.privovo.Anonytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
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

	private MessageService startApp(String id) throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId(id);
		chat = Robolectric.buildActivity(ChatActivity.class).setup();
		return Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
	}

	/** The partner device pairs with the app by start_chat; answers the JID the app registered. */
	private String pair(String id, String partner) throws Exception {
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

	private static void send(XMPPConnection from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	@Test
	public void carriesTheChatBetweenTwoDevices() throws Exception {
		MessageService service = startApp("xmpp-a");
		String appJid = pair("xmpp-a", "xmpp-b");
		AppFlow.waitFor(() -> "Connected".equals(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText()));
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.chatservice.example", 5222, "xmpp.chatservice.example");
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection partner = new XMPPConnection(config);
		partner.connect();
		partner.loginAnonymously();
		ServerApi.setXmppId(app, partner.getUser(), "xmpp-b");
		PacketCollector inbox = partner.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		send(partner, appJid, "{\"action\":\"startChatMessage\"}");
		AppFlow.waitFor(() -> screen().contains(app.getString(R.string.activity_chat_chatting_with_new_stranger)));
		((EditText) chat.get().findViewById(R.id.chatMessage)).setText("hello partner");
		chat.get().findViewById(R.id.sendChatMessageButton).performClick();
		AppFlow.waitFor(() -> got != null || (got = (Message) inbox.pollResult()) != null);
		assertEquals("hello partner", new JSONObject(got.getBody()).getString("messageContent"));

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
	public void connectsAgainAndRegistersItsJid() throws Exception {
		KeepAliveManager.setPingInterval(200);
		KeepAliveManager.setPingTimeout(500);
		XmppServer server = XmppServer.start(5222);
		try {
			startApp("xmpp-c");
			String jid = pair("xmpp-c", "xmpp-d");
			ServerApi.setXmppId(app, "stale", "xmpp-c");
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppFlow.waitFor(() -> jid.equals(ServerApi.getPartnerXmppId(app, "xmpp-d")));

			ServerApi.setXmppId(app, "stale", "xmpp-c");
			server.setAnswerPings(false);
			AppFlow.waitFor(() -> jid.equals(ServerApi.getPartnerXmppId(app, "xmpp-d")));
			server.setAnswerPings(true);

			server.closeAll();
			AppFlow.waitFor(() -> {
				String now = ServerApi.getPartnerXmppId(app, "xmpp-d");
				return now != null && !now.equals(jid) && !now.equals("stale");
			});
		} finally {
			server.setAnswerPings(true);
			KeepAliveManager.setPingInterval(60 * 1000);
			KeepAliveManager.setPingTimeout(SmackConfiguration.getPacketReplyTimeout());
		}
	}
}
