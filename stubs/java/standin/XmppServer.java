// Stand-in for the chat's XMPP server: just enough XMPP for Smack 3.2.1 as MessageService
// configures it (no TLS offered, SASL off): stream, non-SASL anonymous jabber:iq:auth login,
// presence accepted, chat messages routed between sessions by JID, XEP-0199 pings answered.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * start(port): serves on 127.0.0.1:port (the running instance if already started on that port);
 * stop(): closes the port and all sessions; closeAll(): drops all sessions;
 * setAnswerPings(false): pings go unanswered (for tests).
 */
public final class XmppServer {
    private static final Map<Integer, XmppServer> RUNNING = new LinkedHashMap<>();

    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean answerPings = true;

    private XmppServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "XmppServer-accept-" + port);
        t.setDaemon(true);
        t.start();
    }

    public static synchronized XmppServer start(int port) throws IOException {
        XmppServer s = RUNNING.get(port);
        if (s == null) {
            s = new XmppServer(port);
            RUNNING.put(port, s);
        }
        return s;
    }

    public void stop() {
        synchronized (XmppServer.class) {
            RUNNING.values().remove(this);
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        closeAll();
    }

    public void closeAll() {
        for (Session s : sessions) {
            s.close();
        }
    }

    public void setAnswerPings(boolean answer) {
        answerPings = answer;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session s = new Session(socket);
                sessions.add(s);
                Thread t = new Thread(s, "XmppServer-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A stanza as read: raw element name, attributes (xmlns included) and children. */
    private static final class Node {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> children = new ArrayList<>(); // Node or String

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        Node child(String localName) {
            for (Object c : children) {
                if (c instanceof Node && localName.equals(local(((Node) c).name))) {
                    return (Node) c;
                }
            }
            return null;
        }

        String childXmlns() {
            for (Object c : children) {
                if (c instanceof Node) {
                    return ((Node) c).attr("xmlns");
                }
            }
            return null;
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            if (children.isEmpty()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Object c : children) {
                if (c instanceof Node) {
                    ((Node) c).write(sb);
                } else {
                    sb.append(esc((String) c));
                }
            }
            sb.append("</").append(name).append('>');
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }
    }

    private static String local(String name) {
        int i = name.indexOf(':');
        return i < 0 ? name : name.substring(i + 1);
    }

    private static String bare(String jid) {
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private final class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        private String domain = "localhost";
        private volatile String jid; // full JID once logged in

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (InputStream in = socket.getInputStream()) {
                XMLInputFactory f = XMLInputFactory.newFactory();
                f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
                f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
                while (r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.END_ELEMENT) {
                        break; // </stream:stream>
                    }
                    if (ev != XMLStreamConstants.START_ELEMENT) {
                        continue;
                    }
                    if ("stream".equals(local(r.getLocalName()))) {
                        openStream(r.getAttributeValue(null, "to"));
                    } else {
                        handle(readNode(r));
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // socket closed or broken stream: the session ends
            } finally {
                close();
            }
        }

        private Node readNode(XMLStreamReader r) throws Exception {
            Node n = new Node(r.getLocalName());
            for (int i = 0; i < r.getAttributeCount(); i++) {
                n.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
            }
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    n.children.add(readNode(r));
                } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
                        || ev == XMLStreamConstants.SPACE) {
                    n.children.add(r.getText());
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    return n;
                }
            }
        }

        private void openStream(String to) throws IOException {
            if (to != null && !to.isEmpty()) {
                domain = to;
            }
            send("<?xml version='1.0' encoding='UTF-8'?>"
                    + "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " from='" + esc(domain) + "' id='" + randomId() + "' version='1.0'>"
                    + "<stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
        }

        private void handle(Node n) throws IOException {
            String kind = local(n.name);
            if ("message".equals(kind)) {
                route(n);
            } else if ("iq".equals(kind)) {
                String type = n.attr("type");
                if ("get".equals(type) || "set".equals(type)) {
                    answerIq(n, type);
                }
            }
            // presence and anything else: accepted and ignored
        }

        private void answerIq(Node iq, String type) throws IOException {
            String id = iq.attr("id") == null ? "" : iq.attr("id");
            String ns = iq.childXmlns();
            String reply = "<iq type='result' id='" + esc(id) + "' from='" + esc(domain) + "'";
            // Any iq:auth set logs in: the username and password are ignored, and each login gets
            // a new anonymous JID with the sent resource or a random one. A server would check the
            // credentials.
            if ("jabber:iq:auth".equals(ns) && "set".equals(type)) {
                Node query = iq.child("query");
                Node res = query == null ? null : query.child("resource");
                String resource = res == null || res.children.isEmpty()
                        ? randomId() : String.valueOf(res.children.get(0));
                jid = "anon-" + randomId() + "@" + domain + "/" + resource;
                send(reply + " to='" + esc(jid) + "'/>");
            } else if ("jabber:iq:auth".equals(ns)) {
                send(reply + "><query xmlns='jabber:iq:auth'><username/><resource/></query></iq>");
            } else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
                // The roster is always empty, where a server would return the account's stored
                // contacts.
                send(reply + toAttr() + "><query xmlns='jabber:iq:roster'/></iq>");
            } else if ("urn:xmpp:ping".equals(ns)) {
                // With answerPings false, a ping gets no reply at all, while a server always
                // answers one.
                if (answerPings) {
                    send(reply + toAttr() + "/>");
                }
            } else {
                // Any other get or set gets an empty result, where a server would answer a
                // namespace it does not support with an error.
                send(reply + toAttr() + "/>");
            }
        }

        private String toAttr() {
            return jid == null ? "" : " to='" + esc(jid) + "'";
        }

        private void route(Node message) throws IOException {
            String to = message.attr("to");
            if (to == null || jid == null) {
                return;
            }
            Session target = null;
            for (Session s : sessions) {
                if (to.equals(s.jid)) {
                    target = s;
                    break;
                }
                // An exact full-JID match wins. Otherwise the earliest connected session with that
                // bare JID gets the message, not one picked by presence priority as a server would
                // do.
                if (target == null && s.jid != null && to.equals(bare(s.jid))) {
                    target = s;
                }
            }
            // A message to a JID with no open session is dropped with no reply. A server would
            // return an error or keep it for later delivery.
            if (target != null) {
                message.attrs.put("from", jid);
                target.send(message.toString());
            }
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
