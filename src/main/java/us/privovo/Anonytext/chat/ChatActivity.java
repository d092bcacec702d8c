/*
 * Runs the anonymous chat screen: it renders text, emoticon, image, audio and video messages as
 * bubbles in a scrolling layout, and it sends outgoing text to a background messaging service by
 * broadcast. Incoming events arrive through a broadcast receiver and a set of Handlers, which call
 * back into the package-private methods here. Network work (start, stop, report, upload,
 * availability) runs on separate threads. Each chat line is appended as JSON to a private log file
 * that loadChatLog replays. A per-session chat counter decides when a new chat gets a countdown
 * and when an interstitial ad is shown to non-VIP users, and billing results toggle the VIP state
 * and the screen's look.
 */
package us.privovo.Anonytext.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import us.privovo.Anonytext.FlurrySessionActivity;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.ServerApi;
import us.privovo.Anonytext.billing.util.BillingHelper;
import us.privovo.Anonytext.billing.util.InventoryListener;
import us.privovo.Anonytext.billing.util.PurchaseListener;
import us.privovo.Anonytext.chat.emoticon.Emoticon;
import us.privovo.Anonytext.chat.xmpp.MessageService;
import us.privovo.Anonytext.config.BillingConfig;
import us.privovo.Anonytext.prefs.SettingsActivity;

/**
 * The lint suppression covers the newer-API calls made here; invalidateOptionsMenu and
 * getActionProvider are each guarded by a Build.VERSION.SDK_INT check at their call sites.
 */
@SuppressLint("NewApi")
public class ChatActivity extends FlurrySessionActivity {
	
	boolean connected;
	/**
	 * Set only by markChatEnded. checkChatLimit reads it to choose between resetting the chat
	 * cycle and starting another countdown.
	 */
	private boolean chatEnded;

	/**
	 * Holds the value last passed to setInputEnabled, even in debuggable builds where the widgets
	 * are forced on. onActivityResult uses it to refuse media choices outside a chat.
	 */
	private boolean inputEnabled;

	/**
	 * Chats counted since the last reset; checkChatLimit post-increments it on every call and
	 * compares it against maxChats.
	 */
	private int chatCount = 0;
	int maxChats = 1;
	/**
	 * Fixed part of the limit that checkChatLimit adds to a random 1 or 2 when it rerolls
	 * maxChats.
	 */
	int baseChatLimit = 0;
	
	private AdView adView;
	private InterstitialAd interstitial;
	
	ChatPreferences userProfile = new ChatPreferences(this);
	
	/**
	 * Static, so the VIP state is shared by every instance in the process and survives the
	 * activity being recreated.
	 */
	public static boolean vipEnabled = false;
	public static String priceLabel = "99 cents";
	
	SharedPreferences prefs;
	private final String prefsFileName = "preferences";
	private final String usernameKeyName = "usernameKey";
	private final String genderKeyName = "genderKey";
	
	private ShareActionProvider shareProvider;
	
	/**
	 * The request codes let onActivityResult tell apart the camera, recorders, media chooser, VIP
	 * screen and billing flow, so they must stay distinct.
	 */
	final int imageRequestCode = 1001;
	final int audioRequestCode = 1002;
	final int videoRequestCode = 1003;
	final int mediaRequestCode = 2000;
	final int vipRequestCode = 9000;
	final int billingRequestCode = 9001;
	
	MediaPlayer mediaPlayer;
	
	// Billing stuff
	BillingHelper billingClient;
	private final String vipProductId = "us.privovo.iap.vip";
	
	/**
	 * ARGB hex strings that addStatusMessage passes to Color.parseColor.
	 */
	private final String colorGreen = "#ff669900";
	private final String colorRed = "#ffff4444";
	private final String colorOrange = "#ffffbb33";
	private final String colorBlue = "#ff33b5e5";
	private final String colorPink = "#ffff44af";
	
	/**
	 * Set to true in onCreate right after the message service is started. While it is false,
	 * sendXmppMessage silently drops outgoing messages.
	 */
	private boolean xmppConnected;
	String androidId = "";
	
	/**
	 * 150 by 150 params built in onCreate and first applied to image bubbles.
	 */
	LinearLayout.LayoutParams imageLayoutParams;
	
	/**
	 * Files displayed in the current chat. deleteMediaFiles deletes them from storage and empties
	 * these lists on stop or restart.
	 */
	private ArrayList imageFiles = new ArrayList();
	private ArrayList audioFiles = new ArrayList();
	private ArrayList videoFiles = new ArrayList();
	
	/**
	 * Filled by loadWordSet with whitespace-separated tokens of at least five characters; the set
	 * drops duplicates.
	 */
	private Set wordSet = new HashSet();
	
	// Gui components
	ScrollView chatScrollView = null;
	LinearLayout messagesLayout = null;
	private ImageButton sendButton = null;
	private ImageButton mediaButton = null;
	private Button newStrangerButton = null;
	private Button stopButton = null;
	EditText messageInput = null;
	ProgressBar loadingBar = null;
	

	/**
	 * Registered in onCreate for the chat broadcast actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new ChatBroadcastReceiver(this);
	
	/**
	 * Returns an Editable copy of text in which every occurrence of every Emoticon's string form
	 * carries an ImageSpan of its drawable.
	 */
	Editable buildEmoticonText(String text)
    {
        Editable emoticonText = new Editable.Factory().newEditable(text);
        
        for (Emoticon emoticon : Emoticon.values())
        {

        	int indexOfEmoticon = text.indexOf(emoticon.toString());
	    	// indexOf returns -1 once no further occurrence exists, which ends the scan for this
	    	// emoticon and moves on to the next one.
	    	while (indexOfEmoticon < text.length() && indexOfEmoticon > -1)
	    	{
	            if (indexOfEmoticon > -1)
	            {
	            	// The replacement keeps the same characters and only adds a span, so the
	            	// length does not change and indices found in the plain text stay valid in
	            	// emoticonText.
	            	emoticonText.replace(indexOfEmoticon, indexOfEmoticon+emoticon.toString().length(), emoticonToSpannable(emoticon));
	            	// Searching from index+1 finds the next occurrence. For example, with ":):)"
	            	// and a two-character emoticon, it finds 0 and then 2.
	            	indexOfEmoticon = text.indexOf(emoticon.toString(), indexOfEmoticon+1);
	            	Log.i("Index value", String.valueOf(indexOfEmoticon));
	            }
	    	}
        }
        return emoticonText;
    }
	
	/**
	 * Builds a single-emoticon Editable whose text is the emoticon's string form, covered by an
	 * ImageSpan drawn at the drawable's intrinsic size. It is used both for rendering messages and
	 * for inserting emoticons into the input box.
	 */
	private Editable emoticonToSpannable(Emoticon emoticon)
    {
        Drawable emoticonDrawable = this.getResources().getDrawable(MediaChoiceActivity.getEmoticonDrawable(emoticon));
        // An ImageSpan draws nothing sensible without bounds, so they are set to the intrinsic
        // size before the span is made.
        emoticonDrawable.setBounds(0, 0, emoticonDrawable.getIntrinsicWidth(), emoticonDrawable.getIntrinsicHeight());
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(emoticon.toString());
        sb.setSpan(new ImageSpan(emoticonDrawable), sb.length() - emoticon.toString().length(), 
        		sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
	
	/**
	 * Each Handler is created during construction on the main thread, so callbacks posted from
	 * worker threads run on the UI thread, where views may be touched.
	 */
	Handler serviceHandler = new Handler(new ServiceMessageHandler(this));
	
	Handler availabilityHandler = new Handler(new AvailabilityHandler(this));

	Handler messageStatusHandler = new Handler(new MessageStatusHandler(this));
	
	Handler chatStatusHandler = new Handler(new ChatStatusHandler(this));
	
	Handler countdownTickHandler = new Handler(new CountdownTickHandler(this));
	
	Handler countdownEndHandler = new Handler(new CountdownEndHandler(this));
	
	/**
	 * Adds the countdown banner and number view before starting CountdownThread, so
	 * updateCountdown can find the tagged view when ticks arrive.
	 */
	private void startCountdown(int secondsLeft)
	{

		this.showCountdownMessage();
		
		final Thread  countdownThread = new CountdownThread(this);
        countdownThread.start();
		
	}
	
	
	/**
	 * Creates only the single "media" folder under the app's files directory. If the folder
	 * already exists, mkdir just returns false, and that is ignored.
	 */
	public static void createMediaDirectory(Context context)
	{
		String dirName = context.getFilesDir() + File.separator + "media";
		File dirFile = new File(dirName);
		dirFile.mkdir();
	}
	
	/**
	 * Appends one JSON object per line with keys mine, type and message to chatLog.txt;
	 * loadChatLog parses each line back with MediaType.valueOf. Write and JSON failures are
	 * printed and the line is lost.
	 */
	public static void saveChatLine(Context context, MediaType type, String line, boolean mine)
	{
		try {
			JSONObject chatMessage = new JSONObject();
			chatMessage.put("mine", mine);
			chatMessage.put("type", type.toString());
			chatMessage.put("message", line);
			
			// MODE_APPEND keeps earlier lines, so the log grows until deleteChatLog removes it.
			FileOutputStream chatLogFileStream = context.openFileOutput("chatLog.txt", Context.MODE_APPEND);
			OutputStreamWriter chatLogOutputStream = new OutputStreamWriter(chatLogFileStream);
			
			chatLogOutputStream.write(chatMessage.toString()+"\n");
			chatLogOutputStream.flush();
			chatLogOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every bubble and status line goes through here, so all messages share the same vertical
	 * padding and are followed by a scroll to the bottom.
	 */
	private void addMessageView(View message)
	{
		message.setPadding(0, 15, 0, 15);
		this.messagesLayout.addView(message);
		// Posting defers the scroll until after the current UI work, so the newly added view is
		// part of the layout when the scroll runs.
		this.chatScrollView.post(new ScrollToBottomRunnable(this));
	}
	

	
	private void addStatusMessage(TextView message, String color, int size)
	{
		message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		message.setTextSize(size);
		message.setTextColor(Color.parseColor(color));
		this.addMessageView(message);
	}
	
	/**
	 * Enables or disables the send button and the text box together and records the state in
	 * inputEnabled.
	 */
	void setInputEnabled(boolean value)
	{
		this.sendButton.setEnabled(value);
		this.messageInput.setEnabled(value);
		this.inputEnabled = value;
		
		// In debuggable builds the widgets are always left enabled, whatever value was requested,
		// while inputEnabled still holds the requested value.
		if( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ) {
			this.messageInput.setEnabled(true);
			this.sendButton.setEnabled(true);
		}
	}


	/**
	 * Deletes a file, or a directory and everything under it.
	 */
	public static void deleteRecursively(File element) {
		if (element.isDirectory())
		{

			for ( File file : element.listFiles() )
			{
				// A non-empty directory fails this delete, but the recursive call empties it and
				// then deletes it itself.
				file.delete();
				ChatActivity.deleteRecursively(file);
			}
		}
		element.delete();
	}
	
	// Asks the XMPP service to send a message to the stranger (nothing to do with local files)
	void sendXmppMessage(String messageType, String messageContent)
	{
		// Builds a JSON payload with action "messageAction" and broadcasts it on "sendXMPPMessage"
		// for the messaging service to deliver.
		if (this.xmppConnected == true)
		{
			try {
				Intent xmppMessageIntent = new Intent("sendXMPPMessage");
				
				
				JSONObject messageDictionary = new JSONObject();	
				messageDictionary.put("action", "messageAction");
				
				// Only the four known types are copied into messageType; any other value produces
				// a payload without that key.
				if (messageType.equals("textMessage"))
				{	
					messageDictionary.put("messageType", "textMessage");
				}
				else if (messageType.equals("audioMessage"))
				{
					messageDictionary.put("messageType", "audioMessage");
				}
				else if (messageType.equals("videoMessage"))
				{
					messageDictionary.put("messageType", "videoMessage");
				}
				else if (messageType.equals("imageMessage"))
				{
					messageDictionary.put("messageType", "imageMessage");
				}
				
				messageDictionary.put("messageContent", messageContent);
				
				
				xmppMessageIntent.putExtra("payloadKey", messageDictionary.toString());
				sendBroadcast(xmppMessageIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	void addTextMessage(String message, boolean mine)
	{
		TextView receivedMessage = new TextView(this);
		// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
		// message into tappable links.
		receivedMessage.setAutoLinkMask(Linkify.ALL);

		Editable messageBody = this.buildEmoticonText(message);
        receivedMessage.setText(messageBody);
		
		receivedMessage.setTextSize(20);
		receivedMessage.setPadding(15, 10, 15, 10);
		
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		receivedMessage.setLayoutParams(parms);
		// Own messages get the blue bubble and are aligned to the end; the stranger's messages get
		// the green bubble at the wrapper's default start position.
		if (mine == true)
		{

			receivedMessage.setBackgroundResource(R.drawable.chat_bubble_blue);
			receivedMessage.setGravity(Gravity.END);
			wrapper.setGravity(Gravity.END);
		}
		else
		{
			receivedMessage.setBackgroundResource(R.drawable.chat_bubble_green);
		}
	
		wrapper.addView(receivedMessage);
		this.addMessageView(wrapper);
	}

	/**
	 * Clears the log and announces the new partner. The username is shown when it is non-empty,
	 * and the color is blue for Male, pink for Female and green otherwise, including a null
	 * profile.
	 */
	void showChattingWith(ChatPreferences profile)
	{
		this.clearMessages();
		this.setInputEnabled(true); // a chat is on: nothing else turns the input on
		TextView message = new TextView(this);
		
		String messageColor = this.colorGreen;
		
		if (profile != null)
		{
			if (profile.getUsername() != null && profile.getUsername().isEmpty() == false)
			{
				message.setText( String.format(this.getString(R.string.activity_chat_chatting_with_new_user), profile.getUsername()) );
			}
			else
			{
				message.setText(this.getString(R.string.activity_chat_chatting_with_new_stranger));
			}
			
			if (profile.getGender() != null && profile.getGender().equals(Gender.Male))
			{
				messageColor = this.colorBlue;
			}
			else if (profile.getGender() != null && profile.getGender().equals(Gender.Female))
			{
				messageColor = this.colorPink;
			}
		}
		else
		{
			message.setText(this.getString(R.string.activity_chat_chatting_with_new_stranger));
		}
		
		this.addStatusMessage(message, messageColor, 25);
	}

	/**
	 * Tokenises on whitespace and keeps only words of five or more characters. For example, "hello
	 * hi world" adds "hello" and "world".
	 */
	private void loadWordSet(String words)
	{

		Scanner s = new Scanner(words);
		while( s.hasNext() )
		{
			String word = s.next();
			if( word.length() >= 5 ) {
				wordSet.add(word);
			}
		}
		s.close();
	}
	

	/**
	 * Writes the static flag, so the change is seen by every ChatActivity instance.
	 */
	void setVipEnabled(boolean value)
	{
		ChatActivity.vipEnabled = value;
	}
	
	final boolean isVip()
	{
		return ChatActivity.vipEnabled;
	}
	
	/**
	 * Counts a chat and decides what follows it. While under the limit, a good stranger gets a
	 * five-second countdown. Once over the limit, an ended chat resets the cycle and may show the
	 * interstitial, while a chat still running gets the countdown.
	 */
	void checkChatLimit(boolean goodStranger)
	{
		// Post-increment compares the old count. With maxChats 1, the first call sees 0 < 1 and
		// proceeds, and the second sees 1 < 1 and falls to the else branch with chatCount now 2.
		if( chatCount++ < maxChats ) {
			if( goodStranger == true ) {
				this.startCountdown(5);
			}
		} else {
			if( chatEnded == true ) {
				chatCount = 0;
				// nextInt(2) returns 0 or 1, so the new limit is baseChatLimit+1 or
				// baseChatLimit+2. For example, base 0 gives 1 or 2.
				maxChats = new Random().nextInt(2)+1+this.baseChatLimit;

				// The ad is skipped for VIPs and is never shown before it has finished loading.
				if( !this.isVip() && this.interstitial.isLoaded() ) {
					this.interstitial.show();
				}
			}
			else if( chatEnded == false && goodStranger == true )
			{
				this.startCountdown(5);
			}
		}
	}
	
	/**
	 * Shows an image bubble loaded through ImageLoader, and a tap opens the image viewer. The File
	 * is returned even when the path does not exist, but it is then neither shown nor tracked for
	 * deletion.
	 */
	final File addImageMessage(String imageFile, boolean mine){
		File messageFile = new File(imageFile);
		
		if (messageFile.exists())
		{
			imageFiles.add(messageFile);
			ImageView image = new ImageView(this);
			image.setLayoutParams(imageLayoutParams);
			Uri imageUri = Uri.fromFile(messageFile);
	        ImageLoader.getInstance().displayImage(imageUri.toString(), image);
	        image.setOnClickListener(new OpenImageViewerListener(this, imageUri));

	        // These 150 by 150 params replace the imageLayoutParams set a few lines earlier.
	        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(150, 150);
	        
			image.setLayoutParams(parms);
			
			LinearLayout wrapper = new LinearLayout(this);
			wrapper.setOrientation(LinearLayout.VERTICAL);
			
			if (mine == true)
			{
				image.setBackgroundResource(R.drawable.chat_bubble_blue);
				wrapper.setGravity(Gravity.END);
			}
			else
			{
				
				image.setBackgroundResource(R.drawable.chat_bubble_green);
				wrapper.setGravity(Gravity.START);
				
			}
			
			wrapper.addView(image);
			this.addMessageView(wrapper);
		}
		return messageFile;
	}
	
	/**
	 * Requires the tagged number view from showCountdownMessage to still be in messagesLayout.
	 * After clearMessages, findViewWithTag returns null and setText throws.
	 */
	void updateCountdown(final int secondsLeft)
	{

		TextView countdownTextView = (TextView)this.messagesLayout.findViewWithTag("countdownNumber");
		countdownTextView.setText(String.valueOf(secondsLeft));
		
	}
	
	
	/**
	 * Cancels the notification posted under the fixed id 100000, so it disappears whenever the
	 * chat screen comes back to the foreground.
	 */
	private void cancelNotification(Context context)
	{
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100000);
		
	}
	
	/**
	 * Reset first, so that the shared player accepts a new source whatever state the previous clip
	 * left it in. prepare() is synchronous and runs on the calling thread. Any failure is printed
	 * and nothing plays.
	 */
	void playAudio(File audioFile)
	{
		this.mediaPlayer.reset();

		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(audioFile);
			this.mediaPlayer.setDataSource(fileInputStream.getFD());
			fileInputStream.close();
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Shows a microphone bubble that plays or stops the recording when tapped. Unlike images, the
	 * file is tracked for deletion even when it does not exist.
	 */
	final File addAudioMessage(String audioFile, boolean mine)
	{

		File messageFile = new File(audioFile);
		audioFiles.add(messageFile);
		ImageView audioImage = new ImageView(this);
		audioImage.setImageResource(R.drawable.mic_graphic);
		audioImage.setAdjustViewBounds(true);
		audioImage.setMaxHeight(120);
		audioImage.setMaxWidth(150);
		audioImage.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT, 
	            LinearLayout.LayoutParams.WRAP_CONTENT));
		
		audioImage.setOnClickListener(new AudioPlayToggleListener(this, messageFile));
		
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.HORIZONTAL);
		wrapper.addView(audioImage);
		
		if (mine == true) {
			audioImage.setBackgroundResource(R.drawable.chat_bubble_blue);
			wrapper.setGravity(Gravity.END);
		}
		
		else {
			
			audioImage.setBackgroundResource(R.drawable.chat_bubble_green);
			// Only the stranger's recordings get a quick-reply button after a 30-pixel spacer; it
			// opens the audio recorder through OpenAudioListener.
			wrapper.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
			// Quick reply listener
			ImageView quickReply = new ImageView(this);
			quickReply.setBackgroundResource(R.drawable.quick_reply);
			quickReply.setOnClickListener(new OpenAudioListener(this));
			View space = new View(this);
			space.setLayoutParams(new LinearLayout.LayoutParams(30, 1));
			wrapper.addView(space);

			wrapper.addView(quickReply);			
		}
		
		this.addMessageView(wrapper);
		
		return messageFile;
	}
	
	/**
	 * Passes the file's absolute path and the VIP flag to VideoPlayerActivity.
	 */
	void openVideoPlayer(File videoFile)
	{
		Intent playIntent = new Intent(this, VideoPlayerActivity.class);
		playIntent.putExtra("fileName", videoFile.getAbsolutePath());
		playIntent.putExtra("isVip", this.isVip());
		ChatActivity.this.startActivity(playIntent);
	}
	
	/**
	 * Shows a video bubble that opens the file when tapped, and tracks the file for deletion.
	 */
	final File addVideoMessage(String videoFile, boolean mine)
	{

		File messageFile = new File(videoFile);
		videoFiles.add(messageFile);
		ImageView videoImage = new ImageView(this);
		videoImage.setImageResource(R.drawable.vid_graphic);
		videoImage.setAdjustViewBounds(true);
		videoImage.setMaxHeight(120);
		videoImage.setMaxWidth(150);
		videoImage.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT, 
	            LinearLayout.LayoutParams.WRAP_CONTENT));
		videoImage.setOnClickListener(new FileOpenListener(this, videoFile));

		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.HORIZONTAL);
		wrapper.addView(videoImage);
		
		if (mine == true)
		{
			videoImage.setBackgroundResource(R.drawable.chat_bubble_blue);
			wrapper.setGravity(Gravity.END);
		}
		else
		{
			
			videoImage.setBackgroundResource(R.drawable.chat_bubble_green);
			wrapper.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	
			// For video, the quick-reply button is added only for VIP users and only on the
			// stranger's messages.
			if (this.isVip() == true)
			{
				ImageView quickReply = new ImageView(this);
				quickReply.setBackgroundResource(R.drawable.quick_reply);

				quickReply.setOnClickListener(new QuickReplyClickListener(this));
				View space = new View(this);
				space.setLayoutParams(new LinearLayout.LayoutParams(30, 1));
				wrapper.addView(space);
				wrapper.addView(quickReply);
			}
			
		}
		
		this.addMessageView(wrapper);
		
		return messageFile;
	}
	
	/**
	 * Restores the saved username (null when unset) and gender into userProfile; onCreate calls it
	 * after prefs is assigned.
	 */
	private void loadUserProfile()
	{
		this.userProfile.setUsername(this.prefs.getString(this.usernameKeyName, null));
		// Gender.valueOf throws IllegalArgumentException if the stored string is not a constant's
		// name; an unset key falls back to Unspecified.
		this.userProfile.setGender(Gender.valueOf(this.prefs.getString(this.genderKeyName, Gender.Unspecified.toString())));
	}

	/**
	 * Uploads run on their own thread so the network call stays off the UI thread.
	 */
	private void uploadImage(File localFile)
	{
		final Thread  imageUploader = new ImageUploadThread(this, localFile);
        imageUploader.start();
	}
	

	/**
	 * Locks input, posts the red disconnect notice for whichever side left, marks the chat ended
	 * and adds the report button below the notice.
	 */
	void showDisconnected(boolean me)
	{
		this.setInputEnabled(false);
		TextView message = new TextView(this);
		if( me )
		{
			message.setText(this.getString(R.string.activity_chat_you_disconnected));
		}
		else
		{
			message.setText(this.getString(R.string.activity_chat_stranger_disconnected));
		}
		this.addStatusMessage(message, this.colorRed, 25);
		this.markChatEnded();
		
		this.addReportBar();
	}
	
	final void clearMessages()
	{
		this.messagesLayout.removeAllViews();

	}
	
	private void uploadAudio(File localFile)
	{
		Thread audioUploader = new AudioUploadThread(this, localFile);
		
        audioUploader.start();
	}
	
	/**
	 * Deletes every tracked media file and then the whole media folder. Running it twice is
	 * harmless because the lists are empty after the first pass.
	 */
	private void deleteMediaFiles()
	{
		
		for (int x =0; x < imageFiles.size(); x++) {
			((File) imageFiles.get(x)).delete();
		}
		imageFiles.clear();
		
		for (int y = 0; y < audioFiles.size(); y++)
		{
			((File)audioFiles.get(y)).delete();
		}
		audioFiles.clear();
		
		for (int z = 0; z < videoFiles.size(); z++)
		{
			((File)videoFiles.get(z)).delete();
		}
		videoFiles.clear();
		
		ChatActivity.deleteRecursively(new File(ChatActivity.this.getFilesDir() + File.separator + "media" + File.separator));
	}
	
	private void uploadVideo(File localFile)
	{
		Thread videoUploader = new VideoUploadThread(this, localFile);
		
        videoUploader.start();
	}
	
	/**
	 * Centres the report image by placing two spacers with zero width and equal weight on either
	 * side, so they share the leftover width evenly.
	 */
	private void addReportBar()
	{
		LinearLayout reportBar = new LinearLayout(this);
		reportBar.setOrientation(LinearLayout.HORIZONTAL);
		View leftSpacer = new View(this);
		View rightSpacer = new View(this);
		
		LinearLayout.LayoutParams spacerLayout = new LinearLayout.LayoutParams(
	            0, 
	            LinearLayout.LayoutParams.WRAP_CONTENT);
		spacerLayout.weight = 1;
		
		leftSpacer.setLayoutParams(spacerLayout);
		rightSpacer.setLayoutParams(spacerLayout);
		ImageView reportImage = new ImageView(this);
		reportImage.setOnClickListener(new ReportStrangerClickListener(this));
		
		reportImage.setImageResource(R.drawable.report_user);
		
		reportBar.addView(leftSpacer);
		reportBar.addView(reportImage);
		reportBar.addView(rightSpacer);
		
		this.addMessageView(reportBar);
	}
	
	
	final void showWaitingForStranger()
	{
		TextView message = new TextView(this);
		message.setText(this.getString(R.string.activity_chat_waiting_on_stranger));
		this.addStatusMessage(message, this.colorOrange, 25);
	}

	/**
	 * Wipes the old chat's files and views, disables input until showChattingWith turns it back
	 * on, shows the waiting notice and then starts the server request on a background thread.
	 */
	final void restartChat()
	{
		this.deleteMediaFiles();
		this.setInputEnabled(false);
		this.clearMessages();
		this.showWaitingForStranger();
		Thread startChatThread = new StartChatThread(this);
		startChatThread.start();
	}
	
	final void showBanned()
	{
		this.clearMessages();
		TextView message = new TextView(this);
		message.setText(this.getString(R.string.activity_chat_banned_message));
		this.addStatusMessage(message, this.colorRed, 25);
	}
	

	/**
	 * Counts the chat as a non-good stranger before the stop request is sent, so this call can
	 * show the interstitial but never starts a countdown.
	 */
	final void stopChat()
	{
		this.deleteMediaFiles();
		
		this.checkChatLimit(false);
		
		Thread stopChatThread = new StopChatThread(this);
		stopChatThread.start();
	}

	/**
	 * Reports "BUSY" or "AVAILABLE" for this device's ANDROID_ID on a throwaway thread.
	 */
	final void sendAvailabilityToServer(final boolean busy)
	{
		new Thread() {
			public void run() {
				ServerApi.setChatStatus(ChatActivity.this, busy ? "BUSY" : "AVAILABLE", androidId);
			}
		}.start();
	}

	// The "Stop" confirmation: ends the chat here, on the server and for the partner
	final void disconnect(boolean me)
	{
		// stopChat runs checkChatLimit before showDisconnected marks the chat ended, so the limit
		// check sees the earlier chatEnded value.
		this.stopChat();
		this.showDisconnected(me);
	}

	/**
	 * Used while still waiting for a partner, so there is no disconnect notice or report bar.
	 */
	final void stopWaiting()
	{
		this.stopChat();
		this.showClickNewStranger();
	}

	final void disableInput()
	{
		this.setInputEnabled(false);
	}

	final void markChatEnded()
	{
		this.chatEnded = true;
	}

	private void openCamera()
	{
		Intent openCameraIntent = new Intent(this, CameraActivity.class);

		this.startActivityForResult(openCameraIntent, this.imageRequestCode);
	}
	
	private void openAudioRecorder()
	{
		Intent openAudioIntent = new Intent(this, AudioActivity.class);
		this.startActivityForResult(openAudioIntent, this.audioRequestCode);
	}
	
	private void openVideoRecorder()	{
		Intent openVideoIntent = new Intent(this, VideoActivity.class);
		this.startActivityForResult(openVideoIntent, this.videoRequestCode);
	}

	/**
	 * Adds two blue status lines: the fixed countdown text, then an empty size-50 number view that
	 * updateCountdown fills in.
	 */
	private void showCountdownMessage()
	{
		TextView countingDown = new TextView(this);
		countingDown.setText(this.getString(R.string.activity_chat_countdown_message));
		this.addStatusMessage(countingDown, this.colorBlue, 25);
		
		TextView countdownNumber = new TextView(this);
		// updateCountdown finds the number view by this tag.
		countdownNumber.setTag("countdownNumber");
		this.addStatusMessage(countdownNumber, this.colorBlue, 50);
	}

	final void deleteChatLog()
	{
		deleteFile("chatLog.txt");
	}
	
	/**
	 * Rebuilds the chat view from chatLog.txt. showChattingWith clears the view and enables input
	 * before any lines are replayed. Lines with a media type go to the matching add method, and
	 * anything else is shown as text. A missing file leaves only the banner, and a malformed line
	 * stops the replay at that point.
	 */
	final void loadChatLog()
	{

		this.showChattingWith(null);
		try {
			
			FileInputStream chatLogFileStream = openFileInput("chatLog.txt");
			
			DataInputStream chatLogInputStream = new DataInputStream(chatLogFileStream);
			BufferedReader chatLogBufferedReader = new BufferedReader( new InputStreamReader(chatLogInputStream));

			this.showChattingWith(null);
			
			String line;
			while ((line = chatLogBufferedReader.readLine()) != null)   {
				JSONObject chatMessage = new JSONObject(line);
				if (chatMessage.has("type") && MediaType.valueOf(chatMessage.getString("type")) == MediaType.image)
				{
					this.addImageMessage(chatMessage.getString("message"), chatMessage.getBoolean("mine"));
				}
				else if (chatMessage.has("type") && MediaType.valueOf(chatMessage.getString("type")) == MediaType.audio)
				{
					this.addAudioMessage(chatMessage.getString("message"), chatMessage.getBoolean("mine"));
				}
				else if (chatMessage.has("type") && MediaType.valueOf(chatMessage.getString("type")) == MediaType.video)
				{
					this.addVideoMessage(chatMessage.getString("message"), chatMessage.getBoolean("mine"));
				}
				else
				{
					this.addTextMessage(chatMessage.getString("message"), chatMessage.getBoolean("mine"));
				}
			}
			chatLogBufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	final void showClickNewStranger()
	{
		TextView clickNew = new TextView(this);
		clickNew.setText(this.getString(R.string.activity_chat_click_new_stranger));
		this.addStatusMessage(clickNew, this.colorBlue, 25);
	}
	
	final void showNetworkError()
	{
		TextView networkError = new TextView(this);
		networkError.setText(this.getString(R.string.error_network_connection));
		this.addStatusMessage(networkError, this.colorRed, 25);
	}
	

	final void showMessageNotSent()
	{
		TextView notSent = new TextView(this);
		notSent.setText(this.getString(R.string.error_message_not_sent));
		this.addStatusMessage(notSent, this.colorRed, 25);
	}

	final boolean isConnected()
	{
		return this.connected;
	}
	
	/**
	 * getPackageInfo throws when the app is not installed, and the catch then opens the profile
	 * page in a browser instead.
	 */
	private void openTwitter()
	{
		try {
		    getPackageManager().getPackageInfo("com.twitter.android", 0);
		    Intent twit = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
		    twit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(twit);
		} catch (Exception e) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_chat")));
		}

	}
	
	/**
	 * Hides the banner ad, switches to the VIP background and rebuilds the options menu, so
	 * onCreateOptionsMenu runs again and hides the VIP item.
	 */
	final void showVipBackground() {
		this.adView.setVisibility(View.GONE);
		this.chatScrollView.setBackgroundResource(R.drawable.vip_background);
		// rebuild the menu so the VIP item is hidden
		if( Build.VERSION.SDK_INT >= 11 ) {
			this.invalidateOptionsMenu();
		}
	}
	
	/*
	* VIP Subscription
	*/
	InventoryListener inventoryListener = new InventoryQueryListener(this);

	PurchaseListener purchaseListener = new PurchaseFinishedListener(this);

	
	/**
	 * Asks for the inventory with product details for the VIP product; the result arrives
	 * asynchronously at InventoryQueryListener.
	 */
	final void queryPurchases() {

		List<String> productIds = new ArrayList<String>();
		productIds.add(this.vipProductId);
		this.billingClient.queryInventoryAsync(true, productIds, this.inventoryListener);
	}
	
	/**
	 * The billing screen's result comes back through onActivityResult with billingRequestCode and
	 * is forwarded to the helper, which then calls purchaseListener.
	 */
	private void launchPurchase()
	{
		try {
			this.billingClient.launchPurchaseFlow(this, this.vipProductId, this.billingRequestCode, this.purchaseListener);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the profile dialog with a name field and a gender spinner, both pre-filled from
	 * userProfile; OK hands the two widgets to UsernameGenderSaveListener.
	 */
	private void showProfileDialog()
	{
		AlertDialog.Builder profileDialogBuilder = new AlertDialog.Builder(this);
		TextView profileMessage = new TextView(this);
		TextView genderMessage = new TextView(this);
		profileMessage.setText(this.getString(R.string.alert_message_name));
		genderMessage.setText(this.getString(R.string.alert_message_gender));
		profileMessage.setPadding(20, 0, 0, 0);
		genderMessage.setPadding(20, 0, 0, 0);
		
		Spinner genderSpinner = new Spinner(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        
        if (userProfile.getGender() != null)
        {
        	// The spinner is matched by the gender's string form, so the entries in the gender
        	// array must match those strings.
        	genderSpinner.setSelection(adapter.getPosition(userProfile.getGender().toString()));
        }
        else
        {
        	genderSpinner.setSelection(adapter.getPosition(Gender.Unspecified.toString()));
        }
		
		
		// Name input
		EditText nameInput = new EditText(this);
		nameInput.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		// Limits typed names to 25 characters.
		nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.addView(profileMessage);
		dialogLayout.addView(nameInput);
		dialogLayout.addView(genderMessage);
		dialogLayout.addView(genderSpinner);
		
		nameInput.setText(this.userProfile.getUsername());
		profileDialogBuilder.setView(dialogLayout);
		profileDialogBuilder.setPositiveButton(this.getString(android.R.string.ok), new UsernameGenderSaveListener(this, nameInput, genderSpinner));
		
		profileDialogBuilder.setNegativeButton(this.getString(android.R.string.cancel), new NoOpDialogListener(this));
		
		profileDialogBuilder.show();
	}
	
	/**
	 * Yes goes to LeaveChatConfirmListener and No to CancelLeaveListener; if the dialog cannot be
	 * shown, the failure is printed and ignored.
	 */
	private void showExitDialog()
	{
		AlertDialog exitDialog = new AlertDialog.Builder(this).create();

		exitDialog.setTitle(this.getString(R.string.alert_exit_title));
		exitDialog.setMessage(this.getString(R.string.alert_exit_message));
		exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(android.R.string.yes), new LeaveChatConfirmListener(this));
		
		exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(android.R.string.no), new CancelLeaveListener(this));
		
		
		try   {
			exitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportStranger()
	{
		Thread reportThread = new ReportStrangerThread(this);
		reportThread.start();
	}
	
	/**
	 * Posts the toast to the UI thread, so worker threads can call this directly.
	 */
	public void showStatusOnUi(String message, int length)
	{
		this.runOnUiThread(new ToastRunnable(this, message, length));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		Log.i("Result received: "+String.valueOf(requestCode), String.valueOf(resultCode));
		
		if (requestCode == mediaRequestCode && resultCode == Activity.RESULT_OK)
		{
			
			// Media choices are accepted only during a chat (or in debuggable builds); otherwise
			// the user gets a toast saying they must be in a chat.
			if (this.inputEnabled == true || (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				MediaType mediaType = (MediaType) result.getSerializableExtra("mediatype");
				
				if (mediaType == MediaType.image)
				{
					this.openCamera();
				}
				else if (mediaType == MediaType.audio)
				{
					this.openAudioRecorder();
				}
				else if (mediaType == MediaType.video)
				{
					this.openVideoRecorder();
				}
				else if (mediaType == MediaType.emoticon)
				{
					Editable emoticonText = emoticonToSpannable((Emoticon)result.getSerializableExtra("emoticon"));
					
			        // The emoticon is inserted at the caret, and the caret is then moved just past
			        // it. For example, a caret at 3 with a two-character emoticon ends up at 5.
			        int index = messageInput.getSelectionStart();
			        Editable inputEditable = this.messageInput.getText();
			        inputEditable.insert(index, emoticonText);
			        this.messageInput.setText(inputEditable);
			        this.messageInput.setSelection(index+emoticonText.length());
				}
			}
			else
			{
				this.showStatusOnUi(this.getString(R.string.message_must_be_in_chat), Toast.LENGTH_LONG);
			}
			
		}
		else if (requestCode == this.imageRequestCode && resultCode == Activity.RESULT_OK )
		{
			// Each sent media item is shown locally, uploaded on a background thread, counted as
			// an analytics event and appended to the chat log as the user's own.
			File messageFile = this.addImageMessage(new File(result.getStringExtra("fileName")).getAbsolutePath(), true);
			this.uploadImage(messageFile);
			FlurryAgent.logEvent("Image_Sent");
			
			ChatActivity.saveChatLine(ChatActivity.this, MediaType.image, messageFile.getAbsolutePath(),  true);
		}
		else if (requestCode == this.audioRequestCode && resultCode == Activity.RESULT_OK)
		{
			File messageFile = this.addAudioMessage(result.getStringExtra("fileName"), true);
			this.uploadAudio(messageFile);
			FlurryAgent.logEvent("Audio_Sent");
			ChatActivity.saveChatLine(ChatActivity.this, MediaType.audio,  result.getStringExtra("fileName"), true);
		}
		else if (requestCode == this.videoRequestCode && resultCode == Activity.RESULT_OK )
		{
			File messageFile = this.addVideoMessage(result.getStringExtra("fileName"), true);
			this.uploadVideo(messageFile);
			FlurryAgent.logEvent("Video_Sent");
			ChatActivity.saveChatLine( ChatActivity.this, MediaType.video, result.getStringExtra("fileName"),  true );
		}
		// VIP subscription request
		else if (requestCode == this.vipRequestCode && resultCode == Activity.RESULT_OK)
		{
			this.launchPurchase();
		}
		else if( requestCode == this.billingRequestCode )
		{
			this.billingClient.handleActivityResult(requestCode, resultCode, result);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat);

		this.billingClient = new BillingHelper(this, BillingConfig.getBillingKey());

		// Billing setup is started first; ChatPurchaseListener receives the setup result.
		this.billingClient.startSetup( new ChatPurchaseListener(this) );

		this.adView = (AdView) this.findViewById(R.id.adView);
		this.adView.loadAd(new AdRequest.Builder().build());
		this.interstitial = new InterstitialAd(this);
		// The interstitial is loaded ahead of time, because checkChatLimit shows it only once
		// isLoaded() is true.
		this.interstitial.loadAd(new AdRequest.Builder().build());
		
		// The receiver is registered before the message service starts, so events the service
		// broadcasts after starting are not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("us.privovo.chat_message");
		filter.addAction("us.privovo.chat_start");
		filter.addAction("us.privovo.chat_end");
		filter.addAction("us.privovo.chat_image_received");
		filter.addAction("us.privovo.chat_recording_received");
		filter.addAction("us.privovo.chat_video_received");
		filter.addAction("messageReceivedAction");
		
		this.registerReceiver(this.messageReceiver, filter);
		
		this.prefs = getSharedPreferences(this.prefsFileName, Context.MODE_PRIVATE);
		
		// ANDROID_ID identifies this device in availability reports to the server.
		this.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		this.chatScrollView = (ScrollView)findViewById(R.id.chatScrollView);
		this.messagesLayout = (LinearLayout)findViewById(R.id.chatMessagesView);
		this.newStrangerButton = (Button)findViewById(R.id.newStrangerButton);
		this.sendButton = (ImageButton)findViewById(R.id.sendChatMessageButton);
		this.messageInput = (EditText)findViewById(R.id.chatMessage);
		this.stopButton = (Button)findViewById(R.id.stopChattingButton);
		this.mediaButton = (ImageButton)findViewById(R.id.sendMedia);
		this.mediaPlayer = new MediaPlayer();
		
		this.loadingBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
		this.loadingBar.setVisibility(View.VISIBLE);
		
		imageLayoutParams = new LinearLayout.LayoutParams(150, 150);
		
		this.sendButton.setOnClickListener(new ChatSendClickListener(this));
		this.newStrangerButton.setOnClickListener(new NewStrangerClickListener(this));
		this.stopButton.setOnClickListener(new QuitChatClickListener(this));
		this.mediaButton.setOnClickListener(new OpenMediaChoiceListener(this));

		// Input stays locked until a chat starts; sendButton and messageInput must be looked up
		// before this call.
		this.setInputEnabled(false);
		
		this.loadUserProfile();
		Thread checkUserStatusThread = new UserStatusFetcher(this);
		
		Intent messageServiceIntent = new Intent(this, MessageService.class);
		startService(messageServiceIntent);
		// xmppConnected is set right after startService, so sendXmppMessage starts forwarding from
		// here on.
		this.xmppConnected = true;

		// The user-status check starts last, after the profile, views and service are ready.
		checkUserStatusThread.start();

	}

	/**
	 * Inflates the menu, hides the VIP entry for VIP users, and on API 14 and later attaches a
	 * share provider with a plain-text share intent.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.chat_menu, menu);
		if (this.isVip())
		{
			MenuItem vipItem = menu.findItem(R.id.menuVip);
			vipItem.setVisible(false);
		}
		
        MenuItem shareItem = menu.findItem(R.id.menuShare);
        if( Build.VERSION.SDK_INT >= 14) {
        	shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, this.getString(R.string.message_share_text));
	        shareProvider.setShareIntent(shareIntent);
        }
		
        return true;
	}
	
	/**
	 * The share item fires its own intent only below API 14, where no share provider was attached
	 * in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.menuVip:
				startActivityForResult(new Intent(this, VIPPurchaseActivity.class), this.vipRequestCode);
				break;
				
			case R.id.menuId:
				showProfileDialog();
				break;
				
			case R.id.menuExit:
				showExitDialog();
				break;
			case R.id.menuShare:
		        if( Build.VERSION.SDK_INT < 14) {
		        	Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, this.getString(R.string.message_share_text));
					startActivity(shareIntent);
		        }
				break;
			case R.id.menuPreferences:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.menuHelp:
				this.openTwitter();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// inForeground is static, so it can be read without holding an instance; onResume sets it
		// back to true.
		inForeground = false;
		
	    // Pause all ads.
	    this.adView.pause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		this.cancelNotification(this);
		inForeground = true;
		// Resume all ads.
	    this.adView.resume();
	}
	
	/**
	 * Ads are destroyed before super.onDestroy. The player release, receiver removal and billing
	 * disposal are wrapped together, so a failure in one is printed and the steps after it are
	 * skipped.
	 */
	@Override
	public void onDestroy()
	{
		// Destroy the AdView.
	    this.adView.destroy();
		super.onDestroy();
		try 
		{
			this.mediaPlayer.release();
			this.unregisterReceiver(this.messageReceiver);
			if( this.billingClient != null ) {

				this.billingClient.dispose();
			}

			this.billingClient = null;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
    public static boolean inForeground;

}
