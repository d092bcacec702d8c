/*
 * Send outcome that MessageStatusHandler reads from a bundle's "status" entry.
 */
package us.privovo.Anonytext.chat;

public enum MessageSendStatus {
	sent, unsent
}
