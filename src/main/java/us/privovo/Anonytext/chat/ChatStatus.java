/*
 * Chat states; StartChatThread reports started, queued or banned to ChatStatusHandler.
 */
package us.privovo.Anonytext.chat;

public enum ChatStatus {
	started, queued, ended, banned
}
