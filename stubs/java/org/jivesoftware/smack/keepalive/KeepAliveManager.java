// Stand-in for the XMPP library's keep-alive manager (absent from Smack 3.2.1): pings the server (XEP-0199) on an interval and tells the listeners when no reply comes in time.
package org.jivesoftware.smack.keepalive;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.ping.PingFailedListener;

public final class KeepAliveManager {

    private static final Map<Connection, KeepAliveManager> INSTANCES = new WeakHashMap<Connection, KeepAliveManager>();

    private static volatile long pingInterval = 60 * 1000;
    private static volatile long pingTimeout = SmackConfiguration.getPacketReplyTimeout();

    private final Connection connection;
    private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();

    /** The ping request: <iq type='get'><ping xmlns='urn:xmpp:ping'/></iq>. */
    static final class Ping extends IQ {
        @Override
        public String getChildElementXML() {
            return "<ping xmlns='urn:xmpp:ping'/>";
        }
    }

    private KeepAliveManager(Connection connection) {
        this.connection = connection;
        Thread pinger = new Thread(new Runnable() {
            public void run() {
                pingLoop();
            }
        }, "KeepAliveManager");
        pinger.setDaemon(true);
        pinger.start();
    }

    /** The one manager of this connection; its pinging starts when it is made. */
    public static synchronized KeepAliveManager getInstanceFor(Connection connection) {
        KeepAliveManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new KeepAliveManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** Time between pings, in ms, for all managers (taken up after the current wait). */
    public static void setPingInterval(long ms) {
        pingInterval = ms;
    }

    /** How long a ping waits for its reply, in ms, for all managers. */
    public static void setPingTimeout(long ms) {
        pingTimeout = ms;
    }

    public void addPingFailedListener(PingFailedListener listener) {
        listeners.add(listener);
    }

    private void pingLoop() {
        while (true) {
            try {
                Thread.sleep(pingInterval);
            } catch (InterruptedException e) {
                return;
            }
            // A connection that is not up is the connection listener's business, not a failed ping.
            if (connection.isConnected() && !ping()) {
                for (PingFailedListener listener : listeners) {
                    listener.pingFailed();
                }
            }
        }
    }

    /** Sends one ping; true when any reply (result or error) comes within the timeout. */
    private boolean ping() {
        Ping ping = new Ping();
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            connection.sendPacket(ping);
            Packet reply = collector.nextResult(pingTimeout);
            return reply != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            collector.cancel();
        }
    }
}
