// Stand-in for the XMPP library's ping-failure listener (absent from Smack 3.2.1): told when a keep-alive ping goes unanswered.
package org.jivesoftware.smack.ping;

public interface PingFailedListener {
    void pingFailed();
}
