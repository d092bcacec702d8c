/*
 * Push message service. Registration changes go to the server on new threads, and each message's
 * JSON status picks a branch that updates the chat log, media files, broadcasts and notifications.
 * Media downloads run on separate threads, which call back into the receive helpers and
 * showNotification. The static ChatActivity.inForeground flag decides whether a notification is
 * shown and whether media files are cleared on end.
 */
package us.privovo.Anonytext;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.privovo.Anonytext.chat.ChatActivity;
import us.privovo.Anonytext.chat.MediaType;
import us.privovo.Anonytext.prefs.SettingsActivity;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    private void createChatLogFile() {
        // The path is the app's private files directory plus chatLog.txt, the same name that
        // deleteFile removes when a chat ends.
        File file = new File(this.getFilesDir() + File.separator + "chatLog.txt");
        try {
            // createNewFile returns false and leaves the file untouched if it already exists.
            file.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void vibrate(long[] pattern, Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once: 0 ms wait, a 100 ms buzz, then an off period.
        v.vibrate(pattern, -1);
    }

    final File receiveImage(Context context, String fileName) {
        // Each receive helper logs the event and saves a chat line only when the download is
        // non-null. Otherwise it returns the null to the calling thread.
        File imageFile = ServerApi.downloadImage(context, fileName);
        if (imageFile != null) {
            FlurryAgent.logEvent("Image_Received");
            ChatActivity.saveChatLine(context, MediaType.image, imageFile.getAbsolutePath(), false);
        }
        return imageFile;
    }

    final File receiveAudio(Context context, String fileName) {
        File audioFile = ServerApi.downloadRecording(context, fileName);
        if (audioFile != null) {
            FlurryAgent.logEvent("Audio_Received");
            ChatActivity.saveChatLine(context, MediaType.audio, audioFile.getAbsolutePath(), false);
        }
        return audioFile;
    }

    final File receiveVideo(Context context, String fileName) {
        File videoFile = ServerApi.downloadVideo(context, fileName);
        if (videoFile != null) {
            FlurryAgent.logEvent("Video_Received");
            ChatActivity.saveChatLine(context, MediaType.video, videoFile.getAbsolutePath(), false);
        }
        return videoFile;
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        // The flag is cleared before the server call. While it stays false, Main.registerGcm sends
        // the ID again on a later launch.
        SharedPreferences prefs = context.getSharedPreferences(Main.sharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GCMRegIdRegistered", false);
        editor.commit();

        // The server call runs on its own thread instead of inside this callback.
        Thread registerThread = new RegisterThread(this, context, registrationId);
        registerThread.start();
    }

    @Override
    public void onUnregistered(Context context, String registrationId) {
        Thread unregisterThread = new UnregisterThread(this, context, registrationId);
        unregisterThread.start();
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        Log.i("GCM Message", message);
        try {
            // A body that is not valid JSON, or that has no status key, throws JSONException, and
            // the message is dropped after a stack trace.
            JSONObject data = new JSONObject(message);
            // status is read again in each else-if, and a value that matches none of the six
            // branches is ignored.
            if (data.getString("status").equals("message_received")) {
                if (!ChatActivity.inForeground) {
                    showNotification(context, context.getString(R.string.notification_message_reveived_title), context.getString(R.string.notification_message_reveived_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
                }
                // The broadcast goes out whether or not a notification was shown, so an open chat
                // screen gets the text either way.
                Intent broadcast = new Intent();
                broadcast.setAction("us.privovo.chat_message");
                broadcast.setPackage(context.getPackageName());
                broadcast.putExtra("message", data.getString("message"));
                context.sendBroadcast(broadcast);
                FlurryAgent.logEvent("Message_Received");
                // The text is saved to the chat log after the broadcast is sent.
                ChatActivity.saveChatLine(context, MediaType.message, data.getString("message"), false);
            }
            else if(data.getString("status").equals("started")) {
                if (!ChatActivity.inForeground) {
                    showNotification(context, context.getString(R.string.notification_chat_started_title), context.getString(R.string.notification_chat_started_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
                }
                createChatLogFile();
                // The start pattern is 0 ms wait, a 100 ms buzz and then 500 ms off; the end
                // pattern uses 1000 ms.
                vibrate(new long[]{0, 100, 500}, context);
                Intent broadcast = new Intent();
                // The whole payload is forwarded as a JSON string under the key data.
                broadcast.putExtra("data", data.toString());
                broadcast.setAction("us.privovo.chat_start");
                broadcast.setPackage(context.getPackageName());
                context.sendBroadcast(broadcast);
            }
            else if (data.getString("status").equals("image_waiting")) {
                // Downloads leave this callback at once, and each thread reads its own file-name
                // key from the same payload.
                Thread imageDownloadThread = new ImageDownloadThread(this, context, data);
                imageDownloadThread.start();
            }
            else if (data.getString("status").equals("recording_waiting")) {
                Thread audioDownloadThread = new AudioDownloadThread(this, context, data);
                audioDownloadThread.start();
            }
            else if (data.getString("status").equals("video_waiting")) {
                Thread videoDownloadThread = new VideoDownloadThread(this, context, data);
                videoDownloadThread.start();
            }
            else if(data.getString("status").equals("ended")) {
                if (!ChatActivity.inForeground) {
                    // Media files are deleted here only when the chat screen is hidden.
                    ChatActivity.deleteRecursively(new File(this.getFilesDir() + File.separator + "media" + File.separator));
                    showNotification(context, context.getString(R.string.notification_chat_ended_title), context.getString(R.string.notification_chat_ended_content), "us.privovo.launched_from_notification", ChatActivity.class.getName());
                }
                vibrate(new long[]{0, 100, 1000}, context);
                Intent broadcast = new Intent();
                broadcast.setAction("us.privovo.chat_end");
                broadcast.setPackage(context.getPackageName());
                context.sendBroadcast(broadcast);
                // deleteFile works in this service's files directory, the same place that
                // createChatLogFile used.
                deleteFile("chatLog.txt");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showNotification(Context context, String contentTitle, String contentText, String action, String activityClassName) {
        // Same buzz timing as the chat-end vibration: 0 ms wait, 100 ms on, 1000 ms off.
        long[] pattern = {0, 100, 1000};

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.anonytext_icon))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setVibrate(pattern)
                .setLights(Color.GREEN, 800, 200)
                .setAutoCancel(true);

        //play the default sound only if the user enabled notification sound in the settings
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // A missing preference counts as sound enabled.
        if (sharedPreferences.getBoolean(SettingsActivity.notificationSoundKey, true)) {
            b.setDefaults(Notification.DEFAULT_SOUND);
        }

        Intent notificationIntent = null;
        try {
            // SINGLE_TOP reuses the target activity when it is already on top instead of starting
            // a second copy.
            notificationIntent = new Intent(context, Class.forName(activityClassName)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        notificationIntent.putExtra("fromNotification", true);
        if (action != null) {
            notificationIntent.setAction(action);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack declared for ChatActivity is added first, so Back from the opened
        // screen goes through its declared parents.
        stackBuilder.addParentStack(ChatActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent whose extras are
        // refreshed each time.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100000 means each new notification replaces the one before it instead of
        // adding another.
        nm.notify(100000, b.build());
    }
}
