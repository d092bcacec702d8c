/*
 * Holds a username and gender in memory for the chat screen. Both stay null until set, and a null
 * gender means none chosen.
 */
package us.privovo.Anonytext.chat;

class ChatPreferences {

	private String username;
	private Gender gender;
	final ChatActivity activity;
	
	public ChatPreferences(ChatActivity activity) {
		this.activity = activity;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	
	public Gender getGender() {
		return gender;
	}
}
