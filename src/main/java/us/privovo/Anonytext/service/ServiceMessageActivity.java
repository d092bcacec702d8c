/*
 * Displays a service message passed in the launching Intent and keeps a persistent record of which
 * message ids the user has marked seen. The record is a serialized ArrayList of Integer in a
 * private app file. logMessageId reads that file, appends the id and rewrites the whole list. The
 * static isMessageLogged lets other code check an id without an activity instance. The seen button
 * triggers logging, then closes the screen.
 */
package us.privovo.Anonytext.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import us.privovo.Anonytext.R;

public class ServiceMessageActivity extends Activity {

    private static String logFileName = "serviceMessageLog";

    /**
     * A missing or unreadable file starts a fresh list. The id is appended without a duplicate
     * check, and the whole list is written back.
     */
    final void logMessageId(int newMessageId) {
        ArrayList<Integer> currentIds;

        try {
            FileInputStream fis = this.openFileInput(logFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            currentIds = (ArrayList<Integer>)ois.readObject();
            ois.close();

        } catch (Exception e) {
            // file doesn't exist, or inconsistent
            currentIds = new ArrayList<Integer>();
        }

        currentIds.add(newMessageId);
        try {
            FileOutputStream fos = this.openFileOutput(logFileName, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(currentIds);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the file is absent or unreadable, so an id counts as unseen until it is
     * logged.
     */
    public static boolean isMessageLogged(Context context, int newMessageId) {
        try {
            FileInputStream fis = context.openFileInput(logFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            ArrayList<Integer> currentIds = (ArrayList<Integer>) ois.readObject();
            ois.close();
            return currentIds.contains(newMessageId);
        } catch (Exception e) {
            return false;
        }
    }

    TextView messageView;
    Button seenButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_message);

        messageView = (TextView)findViewById(R.id.messageDisplay);
        seenButton = (Button)findViewById(R.id.seenMessageButton);
        // The launching Intent must carry a ServiceMessage under the serviceMessage key.
        ServiceMessage message = (ServiceMessage)getIntent().getSerializableExtra("serviceMessage");

        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(message.getMessageText());
        seenButton.setOnClickListener(new SeenButtonListener(this, message));
    }

}
