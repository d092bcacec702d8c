/*
 * Chat content kinds, returned in the "mediatype" extra by choice listeners.
 */
package us.privovo.Anonytext.chat;

public enum MediaType {
	message, image, audio, video, emoticon
}
